/*
 * Shows a fixed grid of categories from the static arrays in ActivityCategories, three square
 * image cells per row with a title under each. Tapping a cell stores that category in
 * MyDatas.global_current_category and opens ActivityTabMainCategory, whose tab pages read that
 * value when built. No database is read; loadDBDatasTask only asks the handler to refresh the
 * grid.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentCategories extends FragmentBase {
	
	public static FragmentCategories newInstance() {
		FragmentCategories fragmentCategories = new FragmentCategories();
    	fragmentCategories.setFacebookBannerID("");
		return fragmentCategories;
    }
	
	@Override
	public void onAttach(Context context) {
		orderBy = "ratings";
	    orderRule = "DESC";
	    
		super.onAttach(context);
	}
	
	GridView mCategoriesGrid;
	MyGridAdapter myGridAdapter = new MyGridAdapter();
	
	/**
	 * getLayoutInfo must run before the adapter makes cells, because getView sizes each new cell
	 * from the fields it sets.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		getLayoutInfo();
		mRootView = inflater.inflate(R.layout.cotent_fragment_categories, container, false);
		mCategoriesGrid= (GridView) mRootView.findViewById(R.id.categories_grid);
		mCategoriesGrid.setAdapter(myGridAdapter);
		mCategoriesGrid.setOnItemClickListener(mOnItemClickListener);
		return mRootView;
	}
	/**
	 * Cell size in pixels. Width is the screen width less 32 dip of spacing, split three ways, and
	 * height adds 25 dip for the title. If dip2px gave 96 and 75 on a 1080-pixel screen, width
	 * would be (1080-96)/3 = 328 and height 403.
	 */
	int relativeLayoutWidth,relativeLayoutHeight;
	// Three square cells per row, plus room for the title below each image
	public void getLayoutInfo(){
		float totalSpaceDIP = 32;
		float categoryTitleHeightDIP = 25;
		relativeLayoutWidth = (ActivityBase.screenWidthPIX - ActivityBase.dip2px(getActivity(), totalSpaceDIP))/3;
		relativeLayoutHeight = relativeLayoutWidth+ActivityBase.dip2px(getActivity(), categoryTitleHeightDIP);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Overrides the base loader so no query runs; it only posts an update-views message through
	 * the handler.
	 */
	@Override
	public void loadDBDatasTask() {
		myBaseViewHandler.setMsgUpdateViews();
	}

	@Override
	protected void updateViews() {
		if (myGridAdapter != null)
			myGridAdapter.notifyDataSetChanged();;
	}
	
	/**
	 * Looks the name up in categoryTitles while the grid is sized by categoryTitlesIDs, so those
	 * arrays are expected to be parallel. Out-of-range positions and null names are ignored.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= 0 && position < ActivityCategories.categoryTitles.length){
				String categoryName = ActivityCategories.categoryTitles[position];
				if (categoryName != null){
					MyDatas.global_current_category = categoryName;
					Intent intent = new Intent(getActivity(), ActivityTabMainCategory.class);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Items are the title resource ids, and getItemId is the position itself.
	 */
	class MyGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ActivityCategories.categoryTitlesIDs.length;
		}

		@Override
		public Object getItem(int position) {
			Object ret = null;
			if (position >= 0 && position < ActivityCategories.categoryTitlesIDs.length){
				ret = ActivityCategories.categoryTitlesIDs[position];
			}
			return ret;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only freshly inflated cells get their size set, with the image forced square at the cell
		 * width; recycled views keep theirs through the ViewHolder tag. categoryIcons is indexed
		 * by the same position, so it must be at least as long as categoryTitlesIDs.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_fragment_categories_grid, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.category_layout_fragment);
		          android.view.ViewGroup.LayoutParams lpRL = viewHolder.categoryLayout.getLayoutParams();
		          lpRL.width = relativeLayoutWidth;
		          lpRL.height = relativeLayoutHeight;
		          viewHolder.categoryLayout.setLayoutParams(lpRL);
		
				viewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
		          android.view.ViewGroup.LayoutParams lpImage = viewHolder.categoryImage.getLayoutParams();
		          lpImage.width = relativeLayoutWidth;
		          lpImage.height = relativeLayoutWidth;
		          viewHolder.categoryImage.setLayoutParams(lpImage);
				viewHolder.categoryTxt = (TextView) convertView.findViewById(R.id.category_title);
				
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if(viewHolder != null){
				int categoryImageID = ActivityCategories.categoryIcons[position];
				int categoryTitleID = ActivityCategories.categoryTitlesIDs[position];
				viewHolder.categoryImage.setImageResource(categoryImageID);
				viewHolder.categoryTxt.setText(getString(categoryTitleID));
			}
			return convertView;
		}
		
		class ViewHolder {		
			RelativeLayout categoryLayout;
			ImageView categoryImage;
			TextView categoryTxt;
		}
	}
}
