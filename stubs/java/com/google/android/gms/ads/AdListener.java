/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, not served here): the
 * banner callbacks the app overrides, with empty bodies.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
