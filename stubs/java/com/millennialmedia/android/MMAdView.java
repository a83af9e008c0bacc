/*
 * Stand-in for com.millennialmedia.android.MMAdView (Millennial Media banner, not served here).
 * Only the members the app calls (setWidth/setHeight are TextView's own). A plain view showing
 * "Ad" on a plain light green background; getAd asks no network and checks no ids: it tells the
 * listener the request completed, posted to the main looper as a real load would arrive.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MMAdView extends TextView implements MMAd {
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFA5D6A7);
        setGravity(Gravity.CENTER);
    }

    public void setApid(String apid) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener requestListener) {
        listener = requestListener;
    }

    public void getAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.requestCompleted(MMAdView.this);
                }
            }
        });
    }
}
