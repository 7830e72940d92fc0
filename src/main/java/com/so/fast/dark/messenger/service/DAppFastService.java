/*
 * Started service that loads the installed chat apps once in onCreate, hands them to a
 * ChatAppSorter for click counts, and gives bound clients in the same process direct access
 * through LocalBinder. getChatApps re-reads the clicks and fills each app's last time used from
 * daily usage stats, then returns the shared list. Clients must wait for loading, because the list
 * is swapped in whole only when the loader calls back.
 */
package com.so.fast.dark.messenger.service;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.so.fast.dark.messenger.data.ChatAppCallbacks;
import com.so.fast.dark.messenger.data.ChatAppSorter;
import com.so.fast.dark.messenger.data.InstalledAppLoader;
import com.so.fast.dark.messenger.util.ChatAppBean;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the installed chat apps, loaded once when the service is created, with their click counts
 * and last times used.
 */
public class DAppFastService extends Service {

    private LocalBinder binder = new LocalBinder();
    private ChatAppSorter chatAppSorter = new ChatAppSorter();
    /**
     * Replaced, not filled, when loading ends, so a list reference fetched before then stays
     * empty.
     */
    private List<ChatAppBean> chatApps = new LinkedList<>();

    /**
     * Works only in-process: the client casts the IBinder back and calls getService directly.
     */
    public class LocalBinder extends Binder {
        public DAppFastService getService() {
            return DAppFastService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new InstalledAppLoader().loadInstalledApps(this, new ChatAppCallbacks.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(LinkedList<ChatAppBean> apps) {
                // The loader calls back on the main thread, as ChatAppsTest checks, so this swap
                // happens there.
                chatApps = apps;
                // The sorted list this returns is dropped, so chatApps keeps the loader's order.
                // The sorter keeps the beans, so later refresh calls update their click counts in
                // place.
                chatAppSorter.sortApps(DAppFastService.this, apps);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Every installed chat app in the loader's order, with the clicks recorded so far and the
     * newest last time used of the past year's daily usage stats. Empty until loading ends.
     */
    public List<ChatAppBean> getChatApps() {
        // Writes the current click counts into the same beans, so clicks made since loading show
        // up in the result.
        chatAppSorter.refresh(this);

        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        final Calendar calendar = Calendar.getInstance();
        final long endTime = calendar.getTimeInMillis();
        // The window is the past year up to now. INTERVAL_DAILY can return several buckets per
        // package, hence the max below: buckets with last uses 3 days ago and yesterday give
        // yesterday's time.
        calendar.add(Calendar.YEAR, -1);
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, calendar.getTimeInMillis(), endTime);

        // Scans every bucket for every app. An app with no matching bucket keeps 0, which the
        // statistics page shows as a blank or click-based time.
        for (ChatAppBean app : chatApps) {
            long lastTimeUsed = 0;
            for (UsageStats stats : usageStats) {
                if (app.getPackageName().equals(stats.getPackageName())) {
                    lastTimeUsed = Math.max(lastTimeUsed, stats.getLastTimeUsed());
                }
            }
            app.setLastTimeUsed(lastTimeUsed);
        }
        // This is the service's own list, not a copy, and its beans are changed on every call, so
        // all callers share them.
        return chatApps;
    }
}
