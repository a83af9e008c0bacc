/*
 * Stand-in for com.millennialmedia.android.MMSDK (Millennial Media ad SDK, not served here). Only
 * the members the app calls: initialize does nothing; getDefaultAdId gives one view id.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMSDK {
    private static final int DEFAULT_AD_ID = View.generateViewId();

    public static void initialize(Context context) {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
