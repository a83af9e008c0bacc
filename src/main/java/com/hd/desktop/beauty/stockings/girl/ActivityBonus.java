/*
 * Lists the bonus rows of the current category (FragmentBonus) under a toolbar with back.
 * FragmentBonus starts its own load when the activity is created.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.os.Bundle;

public class ActivityBonus extends ActivityFragmentHost {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentBonus fragment = FragmentBonus.newInstance();
		fragment.setFragmentCategory(MyDatas.global_current_category);
		showFragment(getString(R.string.more_wallpapers), fragment);
	}
}
