/*
 * List fragment sorted by downloads, descending. The sort fields are set in onAttach, before the
 * base class attaches.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;

public class FragmentHot extends FragmentBase {
	
	public static FragmentHot newInstance() {
		FragmentHot fragmentHot = new FragmentHot();
		fragmentHot.setFacebookBannerID("");
		return fragmentHot;
    }
	
	@Override
	public void onAttach(Context context) {
		orderBy = "downloads";
	    orderRule = "DESC";
	    
		super.onAttach(context);
	}

}
