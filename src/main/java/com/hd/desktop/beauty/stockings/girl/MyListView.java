/*
 * The category list of ActivityCategories (R.id.categories_list).
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	/**
	 * Only the attribute constructor exists, the one the layout inflater calls for this list.
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
