/*
 * Stand-in for com.chartboost.sdk.Model.CBError (Chartboost ad SDK, not served here): only the
 * impression error the stand-in reports when no interstitial is cached.
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
