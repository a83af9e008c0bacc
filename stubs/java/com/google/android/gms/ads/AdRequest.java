/*
 * Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads, not served
 * here). Only the members the app calls; the request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
