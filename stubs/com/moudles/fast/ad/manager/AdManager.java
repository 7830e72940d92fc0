package com.moudles.fast.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad SDK's manager, which can't be had here: it shows no ad, records when a
 * native ad slot was last filled and opens apps.
 */
public class AdManager {

    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Shows no ad; stores the show time that the pages read on resume.
     */
    public void showNativeAd(Context context, RelativeLayout adLayout, int adId) {
        context.getSharedPreferences("native_ad", Context.MODE_PRIVATE).edit()
                .putLong("show_native_ad_time", System.currentTimeMillis()).apply();
    }

    public void showInterstitialAd(Activity activity, int adId) {
    }

    /**
     * Starts the package's launch intent, if it has one.
     */
    public void openApp(Context context, int adId, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
