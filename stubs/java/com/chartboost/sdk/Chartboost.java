/*
 * Stand-in for com.chartboost.sdk.Chartboost (Chartboost ad SDK, not served here). Only the members
 * the app calls. No network, no ids checked: the lifecycle calls do nothing; an interstitial cached
 * with cacheInterstitial is "shown" by showInterstitial, which asks the delegate whether to show and
 * reports it displayed, or reports NO_AD_FOUND when nothing is cached.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
    private static ChartboostDelegate delegate;
    private static boolean cached = false;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Nothing is ever on screen to dismiss. */
    public static boolean onBackPressed() {
        return false;
    }

    public static void setDelegate(ChartboostDelegate aDelegate) {
        delegate = aDelegate;
    }

    public static void cacheInterstitial(String location) {
        cached = true;
    }

    public static void showInterstitial(String location) {
        if (delegate == null) {
            return;
        }
        if (!cached) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        cached = false;
        if (delegate.shouldDisplayInterstitial(location)) {
            delegate.didDisplayInterstitial(location);
        }
    }
}
