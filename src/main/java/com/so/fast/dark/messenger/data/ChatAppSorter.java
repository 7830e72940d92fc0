/*
 * Keeps the apps that have been opened at least once, in their natural sort order, with click
 * counts read from the "click_app" preferences. recordClick is what writes those counts and the
 * last-click times.
 */
package com.so.fast.dark.messenger.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.so.fast.dark.messenger.util.ChatAppBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatAppSorter {

    private List<ChatAppBean> sortedApps;
    private List<ChatAppBean> sourceApps;

    /**
     * Remembers the input list for refresh and returns a new list filled by updateClickCounts; an
     * empty result means no app in the input has a recorded click.
     */
    public List<ChatAppBean> sortApps(Context context, List<ChatAppBean> apps) {
        this.sourceApps = apps;
        sortedApps = new LinkedList<>();

        updateClickCounts(context);

        return sortedApps;
    }

    private void updateClickCounts(Context context) {
        // Clearing instead of replacing keeps the list object returned by sortApps, so refresh
        // updates the list callers already hold.
        sortedApps.clear();

        for (ChatAppBean app : sourceApps) {
            long clickCount = getClickCount(context, app.getPackageName());
            // A count of 0 is the preference default, meaning no click was recorded, so that app
            // is dropped and its bean's clickCount is left as it was.
            if (clickCount != 0) {
                app.setClickCount(clickCount);
                sortedApps.add(app);
            }
        }

        Collections.sort(sortedApps);
    }

    public void refresh(Context context) {
        if (sourceApps != null) {
            updateClickCounts(context);
        }
    }

    public static void recordClick(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        // Count and time use separate keys: a package with 2 stored clicks gets 3, and the same
        // name plus "time" gets the current epoch milliseconds.
        sp.edit().putLong(packageName, getClickCount(context, packageName) + 1).apply();
        sp.edit().putLong(packageName + "time", System.currentTimeMillis()).apply();
    }

    private static long getClickCount(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        return sp.getLong(packageName, 0);
    }
}
