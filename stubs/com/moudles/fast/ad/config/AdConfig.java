package com.moudles.fast.ad.config;

/**
 * Stand-in for the ad SDK's configuration, which can't be had here.
 */
public class AdConfig {

    /**
     * Seconds between two native ads.
     */
    public static String getNativeAdInterval() {
        return "30";
    }
}
