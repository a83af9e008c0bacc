/*
 * List fragment sorted by _id (newest first). The sort fields are set in onAttach, before the
 * base class attaches.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;

public class FragmentNew extends FragmentBase {
	
	public static FragmentNew newInstance() {
		FragmentNew fragmentNew = new FragmentNew();
		fragmentNew.setFacebookBannerID("");
		return fragmentNew;
    }
	
	@Override
	public void onAttach(Context context) {
		orderBy = "_id";
	    orderRule = "DESC";
	    
		super.onAttach(context);
	}

}
