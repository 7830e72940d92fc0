package com.moudles.fast.ad.manager;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad SDK's native ad loader, which can't be had here: it fills the slot as
 * AdManager.showNativeAd does.
 */
public class NativeAdLoader {

    private static NativeAdLoader instance = new NativeAdLoader();

    public static NativeAdLoader getInstance() {
        return instance;
    }

    public void loadAd(Context context, RelativeLayout adLayout) {
        AdManager.getInstance().showNativeAd(context, adLayout, 0);
    }
}
