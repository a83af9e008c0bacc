/*
 * Lists the rows that match the keywords under a toolbar with back, through FragmentBase's "S_"
 * search path. The keywords come as the "keywords" extra, or as the keyword list of the
 * gotoSearchResultActivity methods, joined with spaces.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class ActivitySearch extends ActivityFragmentHost {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String keywords = getIntent().getStringExtra("keywords");
		ArrayList<String> keywordsArray = getIntent().getStringArrayListExtra(getString(R.string.search_keywords_array));
		if (keywords == null && keywordsArray != null) {
			keywords = TextUtils.join(" ", keywordsArray);
		}

		FragmentBase fragment = FragmentNew.newInstance();
		fragment.setFragmentCategory("S_" + keywords);
		// Not in a ViewPager: marked visible so that FragmentBase loads in onActivityCreated.
		fragment.setUserVisibleHint(true);
		showFragment(getString(R.string.action_search), fragment);
	}
}
