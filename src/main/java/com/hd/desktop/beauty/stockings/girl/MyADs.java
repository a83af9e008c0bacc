/*
 * The ads of one screen: a banner in the screen's ad area and the Chartboost interstitial. A
 * fragment hands over its root view, an activity only itself; the ad area is the LinearLayout
 * ad_layout found in that view (or in the activity). Where there is none, as for ActivityBase,
 * which uses this class only for the interstitial, no banner is made. The AdMob banner is the only
 * banner kind here (MyDatas.bannerADMOB), so the Facebook banner id is only kept.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyADs {
	private Activity mActivity;
	private View mRootView;
	private LinearLayout mADLayout;
	private AdView mAdView;
	private String mFacebookBannerID = "";
	private boolean mIsADSuccess = false;

	public MyADs(Activity aActivity) {
		this(aActivity, null);
	}

	public MyADs(Activity aActivity, View aRootView) {
		mActivity = aActivity;
		mRootView = aRootView;
	}

	public void setFacebookBannerId(String aFacebookBannerID) {
		mFacebookBannerID = aFacebookBannerID;
	}

	public void initAllADs() {
		View view = mRootView != null ? mRootView.findViewById(R.id.ad_layout) : mActivity.findViewById(R.id.ad_layout);
		mADLayout = (LinearLayout) view;
		if (mADLayout == null || MyDatas.bannerADMOB <= 0) {
			return;
		}
		mAdView = new AdView(mActivity);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId("");
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Debug.v("^^^^AD LOADED");
				mIsADSuccess = true;
				mADLayout.setVisibility(View.VISIBLE);
			}
		});
		mADLayout.addView(mAdView);
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	public void destroyADs() {
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	public boolean isADSuccess() {
		return mIsADSuccess;
	}

	public void hiddenADLayout() {
		mADLayout.setVisibility(View.GONE);
	}

	public void showADLayout() {
		mADLayout.setVisibility(View.VISIBLE);
	}

	/** Shows the cached Chartboost interstitial after aDelay ms; the delegate hears how it went. */
	public void showChartboostFullAD(int aDelay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Chartboost.showInterstitial("Default");
			}
		}, aDelay);
	}
}
