/*
 * Stand-in for com.inmobi.monetization.IMBannerListener (InMobi ad SDK, not served here): the
 * callbacks the app implements. The stand-in banner only ever calls onBannerRequestSucceeded.
 */
package com.inmobi.monetization;

import java.util.Map;

public interface IMBannerListener {
    void onBannerInteraction(IMBanner banner, Map<String, String> params);

    void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);

    void onBannerRequestSucceeded(IMBanner banner);

    void onDismissBannerScreen(IMBanner banner);

    void onLeaveApplication(IMBanner banner);

    void onShowBannerScreen(IMBanner banner);
}
