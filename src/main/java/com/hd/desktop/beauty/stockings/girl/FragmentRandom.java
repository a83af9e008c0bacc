/*
 * List fragment sorted in random order. The sort fields are set in onAttach, before the
 * base class attaches.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;

public class FragmentRandom extends FragmentBase {
	
	public static FragmentRandom newInstance() {
		FragmentRandom fragmentRandom = new FragmentRandom();
		fragmentRandom.setFacebookBannerID("");
		return fragmentRandom;
    }
	
	@Override
	public void onAttach(Context context) {
		orderBy = "RANDOM()";
	    orderRule = "DESC";
	    
		super.onAttach(context);
	}

}
