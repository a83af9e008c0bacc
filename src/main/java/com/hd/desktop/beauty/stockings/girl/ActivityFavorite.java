/*
 * Lists the favourite rows under a toolbar with back. FragmentFavorite counts and reads the
 * favourites instead of a category, in the same 128-row windows as FragmentBase.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ActivityFavorite extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_fragment_host);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.action_favorite));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentFavorite fragment = new FragmentFavorite();
		// Not in a ViewPager: marked visible so that FragmentBase loads in onActivityCreated.
		fragment.setUserVisibleHint(true);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public static class FragmentFavorite extends FragmentBase {

		@Override
		protected void getTotalPages(String aCategoryName) {
			MyDatabase mDB = new MyDatabase(getActivity());
			totalCounts = mDB.getCountsFavorite();
			// 8 images per page
			totalPages = (totalCounts + 7) / 8;
		}

		@Override
		protected void getImagesFromDB() {
			MyDatabase mDB = new MyDatabase(getActivity());
			DBBeginIndex = pageIndex * 8 / 128 * 128;
			myThumbsList = mDB.getWpssByFavorite(orderBy, orderRule, DBBeginIndex, 128);
			mDB.close();
		}
	}
}
