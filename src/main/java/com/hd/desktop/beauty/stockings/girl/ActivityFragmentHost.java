/*
 * A Toolbar screen with back that shows one list fragment under the toolbar: the base of
 * ActivitySearch, ActivityFavorite and ActivityBonus.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ActivityFragmentHost extends ActivityBase {

	protected void showFragment(String aTitle, Fragment aFragment) {
		setContentView(R.layout.screen_fragment_host);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(aTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, aFragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
