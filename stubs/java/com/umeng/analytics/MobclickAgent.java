/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK, not served here). Only the
 * members the app calls; each does nothing (no analytics are collected or sent).
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
