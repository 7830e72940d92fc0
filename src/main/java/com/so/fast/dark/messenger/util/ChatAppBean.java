/*
 * Holds one app's package name, label and icon, read once by create, plus two numbers that
 * ChatAppSorter and DAppFastService overwrite on each refresh. The order defined by compareTo is
 * what the sorter's click ranking relies on.
 */
package com.so.fast.dark.messenger.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One installed chat app with its click count and last time used. The natural order puts the app
 * with more clicks first.
 */
public class ChatAppBean implements Comparable<ChatAppBean> {
    private String packageName;
    private String name;
    private Drawable icon;
    /**
     * Stays 0 until set from outside; the bean never counts clicks itself.
     */
    private long clickCount;
    /**
     * Epoch milliseconds as UsageStats reports them; 0 means no usage was found.
     */
    private long lastTimeUsed;

    /**
     * Reads the application's label and icon from the PackageManager.
     */
    public static ChatAppBean create(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ChatAppBean app = new ChatAppBean();
        app.packageName = packageName;
        try {
            // Flags 0 are enough, because only the label and icon are read from the
            // ApplicationInfo.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            app.name = pm.getApplicationLabel(info).toString();
            app.icon = pm.getApplicationIcon(info);
        } catch (PackageManager.NameNotFoundException e) {
            // For a package that is not installed, the label falls back to the package name and
            // the icon stays null, so views must handle a null icon. ChatAppsTest builds beans for
            // names such as "a" this way.
            app.name = packageName;
        }
        return app;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getClickCount() {
        return clickCount;
    }

    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    @Override
    public int compareTo(ChatAppBean other) {
        // The arguments are swapped to sort in descending order. For counts 5 and 2, the 5-click
        // bean gets compare(2, 5) = -1 and comes first. Equal counts give 0, so a stable sort
        // keeps their earlier order.
        return Long.compare(other.clickCount, clickCount);
    }
}
