/*
 * List fragment sorted by downloads, descending, that starts its database load when the activity
 * is created. Results are paged eight per page, while rows are fetched from the database in
 * 128-row windows.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class FragmentBonus extends FragmentBase {
	
	public static FragmentBonus newInstance() {
		FragmentBonus fragmentBonus = new FragmentBonus();
		fragmentBonus.setFacebookBannerID("");
		return fragmentBonus;
    }
	
	@Override
	public void onAttach(Context context) {
		orderBy = "downloads";
	    orderRule = "DESC";
	    
		super.onAttach(context);
	}

	/**
	 * The load starts before the base onActivityCreated runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		loadDBDatasTask();
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Names containing "S_" are searched with every "S_" removed. Page counts round up: 17 items
	 * give 17/8 + 1 = 3 pages, while 16 give exactly 2.
	 */
	protected void getTotalPages(String aCategoryName){
        MyDatabase mDB = new MyDatabase(getActivity());
        if (aCategoryName.contains("S_")){
            ArrayList<String> keywords = new ArrayList<String>();
            keywords.add(aCategoryName.replace("S_", ""));
            totalCounts = mDB.getSearchResultCounts(keywords);
        }else{
            totalCounts = mDB.getCountsByCategory(aCategoryName,true);
        }
        // 8 items per page
        if (totalCounts%MyDatas.PERPAGE_SHOW_NUM == 0)
            totalPages = totalCounts/MyDatas.PERPAGE_SHOW_NUM;
        else
            totalPages = totalCounts/MyDatas.PERPAGE_SHOW_NUM+1;
        
        Debug.v("TOTAL COUNTS:"+totalCounts+",PAGES"+totalPages);
    }
	
	/**
	 * Reads the 128-row window that holds the current page. pageIndex 20 gives 160/128 = 1, so the
	 * start is 128; pageIndex 15 gives 120/128 = 0, so the start is 0. DBBeginIndex records that
	 * window start.
	 */
	protected void getImagesFromDB(){
        MyDatabase mDB = new MyDatabase(getActivity());
        int startIndex = (pageIndex*MyDatas.PERPAGE_SHOW_NUM/MyDatas.EVERYTIME_GET_DB_NUM)*MyDatas.EVERYTIME_GET_DB_NUM;
        DBBeginIndex = startIndex;
        if (fragmentCategory.contains("S_")){
            ArrayList<String> keywords = new ArrayList<String>();
            keywords.add(fragmentCategory.replace("S_", ""));
            myThumbsList = mDB.getWpssBySearch(keywords, orderBy,orderRule, startIndex, MyDatas.EVERYTIME_GET_DB_NUM);
        }else{
            myThumbsList = mDB.getWpssByCategory(fragmentCategory, true, orderBy,orderRule, startIndex, MyDatas.EVERYTIME_GET_DB_NUM);
        }
        
        if (myThumbsList != null)
        	Debug.v("SIZE:"+myThumbsList.size());
        
        mDB.close();
    }

}
