/*
 * List fragment sorted by ratings, descending. The sort fields are set in onAttach, before the
 * base class attaches.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;

public class FragmentBest extends FragmentBase {
	
	public static FragmentBest newInstance() {
		FragmentBest fragmentBest = new FragmentBest();
		fragmentBest.setFacebookBannerID("");
		return fragmentBest;
    }
	
	@Override
	public void onAttach(Context context) {
		orderBy = "ratings";
	    orderRule = "DESC";
	    
		super.onAttach(context);
	}

}
