/*
 * Robolectric tests of the statistics page, with two chat apps installed and three clicks recorded
 * for Chat A before each test. They check the total and per-app counts, that the row time falls
 * back to the last click time when there are no usage stats, that tapping a row opens the app and
 * counts the click, and that a usage-stats last time used is shown when one exists.
 */
package com.so.fast.dark.messenger.fragment;

import static com.so.fast.dark.messenger.MainActivityTest.install;
import static com.so.fast.dark.messenger.MainActivityTest.rowText;
import static com.so.fast.dark.messenger.MainActivityTest.startService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.so.fast.dark.messenger.MainActivity;
import com.so.fast.dark.messenger.R;
import com.so.fast.dark.messenger.data.ChatAppSorter;
import com.so.fast.dark.messenger.util.TimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void installApps() {
        install("com.whatsapp", "Chat A");
        install("org.telegram.messenger", "Chat B");
        for (int i = 0; i < 3; i++) {
            // Written to click_app before the service starts, so its first refresh reads 3.
            ChatAppSorter.recordClick(app, "com.whatsapp");
        }
    }

    private RecyclerView openStatistics() throws Exception {
        // Both apps must be loaded before the activity binds to the service.
        startService(2);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_statistics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.rv_click_apps);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void showsClickCountsAndOpensTappedApp() throws Exception {
        RecyclerView list = openStatistics();
        // Time of the last of the three clicks, stored under the package name plus "time".
        long clickTime = app.getSharedPreferences("click_app", Context.MODE_PRIVATE).getLong("com.whatsapptime", 0);
        assertEquals("3", text(R.id.tv_click_count));
        assertEquals("Chat A", rowText(list, 0, R.id.tv_name));
        // Counts are shown as " x" followed by the number.
        assertEquals(" x3", rowText(list, 0, R.id.tv_count));
        // No usage stats were added in this test, so the row shows the last click time.
        assertEquals(TimeFormatter.formatTime(clickTime), rowText(list, 0, R.id.tv_times));
        assertEquals("Chat B", rowText(list, 1, R.id.tv_name));
        assertEquals(" x0", rowText(list, 1, R.id.tv_count));

        // Chat B's row launches that app through the launch intent that install registered.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("org.telegram.messenger", opened.getComponent().getPackageName());

        // After a pause and resume, the tap shows up: Chat B reads 1 and the total is 3 + 1 = 4.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        list = controller.get().findViewById(R.id.rv_click_apps);
        assertEquals(" x1", rowText(list, 1, R.id.tv_count));
        assertEquals("4", text(R.id.tv_click_count));
    }

    @Test
    public void rowTimeIsUsageStatsLastTimeUsed() throws Exception {
        // Three days ago, well inside the one-year window that getChatApps queries.
        long lastTimeUsed = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L;
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Adds a daily bucket for Chat A only. Chat B has no entry, so its last time used stays 0.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.whatsapp").setFirstTimeStamp(lastTimeUsed - 1000)
                .setLastTimeStamp(lastTimeUsed).setLastTimeUsed(lastTimeUsed).build());

        RecyclerView list = openStatistics();
        assertEquals(TimeFormatter.formatTime(lastTimeUsed), rowText(list, 0, R.id.tv_times));
        // Chat B has neither usage nor clicks, so its time is blank.
        assertEquals("", rowText(list, 1, R.id.tv_times));
    }
}
