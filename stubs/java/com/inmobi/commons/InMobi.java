/*
 * Stand-in for com.inmobi.commons.InMobi (InMobi ad SDK, not served here). Only the member the app
 * calls; it does nothing (no network, no ids checked).
 */
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
    public static void initialize(Activity activity, String appId) {
    }
}
