/*
 * Shows a fixed list of wallpaper category names in a ListView and opens AcvCategory for the row
 * the user taps. initData fills the name array and computes scaled image sizes, then initView
 * binds the adapter, which reads that array, so the two must run in that order. A tap stores the
 * chosen name on the GlobalValue application object before starting the next screen. Keyboard or
 * trackball selection shows the selector image on the current row, if one is present, and hides it
 * on the previous row, which lastSelectedView tracks.
 */
package com.hd.desktop.beauty.stockings.girl.acv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.desktop.beauty.stockings.girl.GlobalValue;
import com.hd.desktop.beauty.stockings.girl.R;

public class AcvCategories extends AcvBase {
	int 	categoryImageWidth	;
	int 	categoryImageHeight	;
	View lastSelectedView = null	;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_categories)	;
		
		// Must run before initView, because the adapter's getCount and getView index
		// categoriesNames.
		initData()	;
		initView()	;
	}
	MyAdapter adapter	;
	ListView listView	;
	void initView(){
		listView = (ListView) findViewById(R.id.categoriesList)	;
		adapter = new MyAdapter()	;
		listView.setAdapter(adapter) ;
		listView.setSelector(R.drawable.list_press)	;
		listView.setOnItemClickListener(onItemClickListener)	;
		listView.setOnItemSelectedListener(onItemSelectedListener) ;
	}
	String[] categoriesNames	;
	int[] 	 categoriesImages	;
	
	void initData(){
		categoriesNames = new String[]{
				"3D Wallpapers"	,
				"Abstract Wallpapers"	,
				"Aircrafts & Planes Wallpapers",
				"Animals Wallpapers"	,
				"Anime & Animated Wallpapers"	,
				"Brands Wallpapers"	,
				"Cars Wallpapers"	,
				"Cities Wallpapers"	,
				"Computers Wallpapers"	,
				"Design Wallpapers"	,
				"Digital Art Wallpapers"	,
				"Fantasy Wallpapers"	,
				"Female Celebrities Wallpapers"	,
				"Food & Drink Wallpapers"	,
				"Funny Wallpapers"	,
				"Games Wallpapers"	,
				"Holidays Wallpapers"	,
				"iPhone & iPad Wallpapers"	,
				"Love Wallpapers"	,
				"Male Celebrities Wallpapers"	,
				"Minimalistic Wallpapers"	,
				"Motorcycles Wallpapers"	,
				"Movies Wallpapers"	,
				"Music Wallpapers"	,
				"Nature Wallpapers"	,
				"Others Wallpapers"	,
				"Sports Wallpapers"	,
				"Supermodel Girls Wallpapers"	,
				"World & Travel Wallpapers"	,
		} ;
		// sizes are scaled from a 640px-wide layout
		float rate = ((float)screenWidth) / CATEGORY_IMAGE_WIDTH	;
		categoryImageWidth = screenWidth	;
		// Height uses the same rate as width to keep the aspect ratio: a screen half as wide as
		// CATEGORY_IMAGE_WIDTH gives rate 0.5, which halves CATEGORY_IMAGE_HEIGHT, and the int
		// cast truncates the result.
		categoryImageHeight = (int) (CATEGORY_IMAGE_HEIGHT*rate)	;
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return categoriesNames.length;
		}

		@Override
		public Object getItem(int position) {
			return categoriesNames[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the array index, so ids and positions match.
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null	;
			// Only a newly inflated row looks up its TextView; a recycled row gets its holder back
			// from its tag.
			if(convertView == null){
				convertView = LayoutInflater.from(AcvCategories.this).inflate(R.layout.adp_categories, null);
				viewHolder = new ViewHolder()	;
				viewHolder.txt = (TextView) convertView.findViewById(R.id.categories_name)	;
			}else{
				viewHolder = (ViewHolder) convertView.getTag() ;
			}
			if(viewHolder != null){
				viewHolder.txt.setText(categoriesNames[position]) 	;
				// Storing the holder in the tag on every bind makes newly inflated rows carry it
				// for later reuse and for the selection listener.
				convertView.setTag(viewHolder) ;
			}
			return convertView;
		}
	}
	/**
	 * Caches a row's child views in the row's tag; selector is null unless something assigns it.
	 */
	class ViewHolder{
		TextView  txt	   ;
		ImageView selector ;
	}
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			String categoryName = categoriesNames[position]	;
			if(categoryName != null){
				Intent intent = new Intent(AcvCategories.this,AcvCategory.class)	;
				// The chosen name travels through the application object, not as an Intent extra;
				// the cast needs GlobalValue to be the app's Application class.
				GlobalValue globalValue = (GlobalValue ) getApplicationContext()	;
				globalValue.setCategoryName(categoryName)	;
				startActivity(intent) ;
			}
		}
	};
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> arg0, View view,
				int position, long id) {
			// Hides the old row's selector first, so at most one row shows it at a time.
			if(lastSelectedView != null){
				ViewHolder preViewHolder = (ViewHolder) lastSelectedView.getTag()	;
				if(preViewHolder != null && preViewHolder.selector != null)
					preViewHolder.selector.setVisibility(View.GONE)	;
			}
			lastSelectedView = view	;
			if(view != null){
				ViewHolder viewHolder = (ViewHolder) view.getTag()	;
				if(viewHolder != null && viewHolder.selector != null)
					viewHolder.selector.setVisibility(View.VISIBLE)	;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};
}
