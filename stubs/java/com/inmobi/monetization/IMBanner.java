/*
 * Stand-in for com.inmobi.monetization.IMBanner (InMobi banner, not served here). Only the members
 * the app calls. A plain view showing "Ad" on a plain light blue background; loadBanner asks no
 * network and checks no ids: it tells the listener the banner loaded, posted to the main looper as
 * a real load would arrive. The id, size and refresh settings are ignored.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class IMBanner extends TextView {
    public static final int INMOBI_AD_UNIT_320X50 = 15;

    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int adSize) {
        super(activity);
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFF81D4FA);
        setGravity(Gravity.CENTER);
    }

    public void setAppId(String appId) {
    }

    public void setAdSize(int adSize) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setIMBannerListener(IMBannerListener bannerListener) {
        listener = bannerListener;
    }

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerRequestSucceeded(IMBanner.this);
                }
            }
        });
    }
}
