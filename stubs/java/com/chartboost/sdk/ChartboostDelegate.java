/*
 * Stand-in for com.chartboost.sdk.ChartboostDelegate (Chartboost ad SDK, not served here): the
 * interstitial callbacks the app overrides, with default bodies.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayInterstitial(String location) {
    }
}
