/*
 * Lists the bonus rows of the current category (FragmentBonus) under a toolbar with back.
 * FragmentBonus starts its own load when the activity is created.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ActivityBonus extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_fragment_host);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.more_wallpapers));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentBonus fragment = FragmentBonus.newInstance();
		fragment.setFragmentCategory(MyDatas.global_current_category);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
