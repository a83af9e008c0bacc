/*
 * Lists the favourite rows under a toolbar with back. FragmentFavorite counts and reads the
 * favourites instead of a category, in the same 128-row windows as FragmentBase.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.os.Bundle;

public class ActivityFavorite extends ActivityFragmentHost {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentFavorite fragment = new FragmentFavorite();
		// Not in a ViewPager: marked visible so that FragmentBase loads in onActivityCreated.
		fragment.setUserVisibleHint(true);
		showFragment(getString(R.string.action_favorite), fragment);
	}

	public static class FragmentFavorite extends FragmentBase {

		@Override
		protected void getTotalPages(String aCategoryName) {
			MyDatabase mDB = new MyDatabase(getActivity());
			totalCounts = mDB.getCountsFavorite();
			// 8 images per page
			totalPages = (totalCounts + MyDatas.PERPAGE_SHOW_NUM - 1) / MyDatas.PERPAGE_SHOW_NUM;
		}

		@Override
		protected void getImagesFromDB() {
			MyDatabase mDB = new MyDatabase(getActivity());
			DBBeginIndex = pageIndex * MyDatas.PERPAGE_SHOW_NUM / MyDatas.EVERYTIME_GET_DB_NUM * MyDatas.EVERYTIME_GET_DB_NUM;
			myThumbsList = mDB.getWpssByFavorite(orderBy, orderRule, DBBeginIndex, MyDatas.EVERYTIME_GET_DB_NUM);
			mDB.close();
		}
	}
}
