/*
 * Formats epoch milliseconds as a minute-precision local date and time, building a new
 * SimpleDateFormat per call because that class is not thread-safe.
 */
package com.so.fast.dark.messenger.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * Date and time in the default time zone, such as "2026-12-16 08:30".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
