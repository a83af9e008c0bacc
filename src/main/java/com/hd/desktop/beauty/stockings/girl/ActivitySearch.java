/*
 * Lists the rows that match the keywords under a toolbar with back, through FragmentBase's "S_"
 * search path. The keywords come as the "keywords" extra, or as the keyword list of the
 * gotoSearchResultActivity methods, joined with spaces.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.ArrayList;

public class ActivitySearch extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_fragment_host);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.action_search));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String keywords = getIntent().getStringExtra("keywords");
		ArrayList<String> keywordsArray = getIntent().getStringArrayListExtra(getString(R.string.search_keywords_array));
		if (keywords == null && keywordsArray != null) {
			keywords = TextUtils.join(" ", keywordsArray);
		}

		FragmentBase fragment = FragmentNew.newInstance();
		fragment.setFragmentCategory("S_" + keywords);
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
}
