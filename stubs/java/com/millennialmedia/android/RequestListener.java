/*
 * Stand-in for com.millennialmedia.android.RequestListener (Millennial Media ad SDK, not served
 * here): the callbacks the app implements. The stand-in banner only ever calls requestCompleted.
 */
package com.millennialmedia.android;

public interface RequestListener {
    void MMAdOverlayClosed(MMAd ad);

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void onSingleTap(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException exception);
}
