/*
 * Shows the wallpapers of one category or search term as paged thumbnails in a grid. It reads rows
 * from a local database in large chunks and slices one screen out of the current chunk. Loading
 * runs on worker threads that fill myThumbsList and the index fields, then post to
 * MyBaseViewHandler, whose messages run on the thread that built the fragment and refresh the grid
 * or show toasts, dialogs and search results. The first load waits until the fragment is visible
 * and its activity exists; a fragment visible when its activity is created also fetches a remote
 * config into MyDatas, retrying across servers. Prev and next move pageIndex, refetch a chunk only
 * at chunk edges, and may start remote rating or download syncs that rewrite local rows.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBase extends Fragment {
	Context mContext;
	protected int DBBeginIndex = 0;// offset of the currently fetched db chunk
	protected int pageIndex = 0;// the page index currently on show!
	protected int totalCounts = 0;// the total of the search results(by category name,etc..)
	protected int totalPages = 0;// the total pages
	protected int imageBeginIndex = 0;// begin index of the current screen of pictures
	protected int imageEndIndex = 0;// end index of the current screen of pictures
	
	View mRootView;
	GridView mThumbsGrid;
	ImageView mBtnPrev, mBtnNext, mBtnSearch;
	private MyADs myADs;
	private boolean isFragmentShowed = false;
	private boolean isAdInit = false;////to decide whether to init ADs

	/**
	 * The adapter reads myThumbsList, imageBeginIndex and imageEndIndex directly, so it shows
	 * whatever those fields hold at the next notifyDataSetChanged.
	 */
	MyThumbsGridAdapter myThumbsGridAdapter = new MyThumbsGridAdapter();
	ArrayList<MyWP> myThumbsList = new ArrayList<MyWP>();
	
	/**
	 * "RANDOM()" makes prev and next refetch a chunk instead of moving pages; "_id" starts a
	 * ratings sync on the first load; "downloads" and "ratings" start syncs while paging forward.
	 */
	String orderBy = "_id";
	String orderRule = "DESC";
	String fragmentCategory = "All";
	
	/**
	 * Built when the fragment is constructed, so it is bound to the Looper of the constructing
	 * thread; worker threads post through it to touch views.
	 */
	MyBaseViewHandler myBaseViewHandler = new MyBaseViewHandler();// for view update

	/** facebook ads*/
	private String mFacebookBannerID = "";
	
	int statusBarHeightDIP = 20;
	int toolbarHeightDIP = 40;
	int bottomBarDIP = 40;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate view
		getThumbPixInfo();
		View view = inflater.inflate(R.layout.cotent_fragment, container, false);

		// get UI instance
		mThumbsGrid = (GridView) view.findViewById(R.id.thumbs_grid);
		// Both index fields start at 0, so getCount is 0 and the grid stays empty until the first
		// load posts MSG_UPDATE_VIEWS.
		mThumbsGrid.setAdapter(myThumbsGridAdapter);
		mThumbsGrid.setOnItemClickListener(myThumbsOnItemClickListener);

		mBtnPrev = (ImageView) view.findViewById(R.id.btn_prev);
		mBtnPrev.setOnClickListener(myOnClickListener);

		mBtnNext = (ImageView) view.findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(myOnClickListener);

		mBtnSearch = (ImageView) view.findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(myOnClickListener);
		
		// Empty hook here, called after the three buttons are bound and before the root view is
		// stored.
		initSearchView(view);
		
		// Kept because onActivityCreated builds MyADs from it, and that callback runs after this
		// one.
		this.mRootView = view;
		return view;
	}

	/**
	 * Empty hook here, called before the layout is inflated.
	 */
	public void getThumbPixInfo() {
	}
	
	/**
	 * Takes effect on the next load; a name containing "S_" switches counting and fetching to
	 * keyword search.
	 */
	public void setFragmentCategory(String aCategoryName){
		fragmentCategory = aCategoryName;
	}
	
	public void initSearchView(View view){
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Debug.v("*******onActivityCreated");
		// If setIsAdInit(true) was called first, myADs stays null, and then hiddenAndShowADLayout
		// and onDestroy skip every ad call.
		if (!isAdInit) {
			isAdInit = true;// only init once
			myADs = new MyADs(getActivity(), mRootView);
			myADs.setFacebookBannerId(mFacebookBannerID);
			myADs.initAllADs();
		
		}
		if (isNeverSync && mIsVisibleToUser) {// the config sync runs from the page shown first only
			isNeverSync = false;
			syncTagsTask(0, myThumbsGridAdapter);
		}
		// Loads here only when setUserVisibleHint(true) already ran while getActivity() was null;
		// otherwise setUserVisibleHint loads, and isInitDatas keeps it to one load either way.
		if (!isInitDatas && mIsVisibleToUser) {
			loadDBDatasTask();
			if(orderBy == "_id"){
				syncRemoteRatingsUpdateLoacalTask(fragmentCategory);				
			}
			
			isInitDatas = true;
		}
	}

	@Override
	public void onDestroy() {
		if (myADs != null) {
			Debug.v("^^^^AD DESTROY");
			myADs.destroyADs();
		}
		super.onDestroy();
	}

	/**************************** 不刷新获取数据变量 ***************************/
	private boolean isNeverSync = true;// is never sync
	private boolean isInitDatas = false;
	private boolean mIsVisibleToUser = false;

	/**
	 * 不刷新获取数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			mIsVisibleToUser = true;
			// Before attachment getActivity() is null, so the first load waits for
			// onActivityCreated, which checks mIsVisibleToUser.
			if (!isInitDatas && getActivity() != null) {
				loadDBDatasTask();
				if(orderBy == "_id"){
					syncRemoteRatingsUpdateLoacalTask(fragmentCategory);				
				}
				isInitDatas = true;
			}
		}
	}

	/**************************** INIT DATAS ***************************/
	public void setIsAdInit(boolean aIsAdInit) {
		this.isAdInit = aIsAdInit;
	}

	public void setIsFragmentShowed(boolean aIsFragmentShowed) {
		this.isFragmentShowed = aIsFragmentShowed;
	}

	/**
	 * set facebook banner id
	 */
	public void setFacebookBannerID(String aFacebookBannerID) {
		this.mFacebookBannerID = aFacebookBannerID;
	}

	/**
	 * load local datas and update the views
	 */
	public void loadDBDatasTask() {
		// The worker writes the paging fields and myThumbsList, then posts MSG_UPDATE_VIEWS so the
		// adapter is notified on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Gives this worker thread its own Looper, which is quit at the end of run.
				Looper.prepare();
				// totalPages is 0 only before the first load or after reloadCategory, so the count
				// query runs once per category.
				if (totalPages <= 0) {
					getTotalPages(fragmentCategory);
				}
				getImagesFromDB();
				getDisplayImagesBeginAndEnd();// get the current screen's begin and end image index
				myBaseViewHandler.setMsgUpdateViews();
				Looper.myLooper().quit();
			}
		}.start();
	}

	/**
	 * read db file
	 */
	protected void initDBFile() {
		MyDatabase myDatabase = new MyDatabase(getActivity());
		myDatabase.readDBFile(true);
		myDatabase.close();
	}

	/**
	 * Returns to the first page and forces a recount, because loadDBDatasTask recounts when
	 * totalPages is 0.
	 */
	protected void reloadCategory() {
		DBBeginIndex = 0;
		pageIndex = 0;
		totalCounts = 0;
		totalPages = 0;
		imageBeginIndex = 0;// the current screen of pictures
		imageEndIndex = 0;// the currrent screen of pictures
		loadDBDatasTask();
	}
	protected void getTotalPages(String aCategoryName){
		MyDatabase myDatabase = new MyDatabase(getActivity());
		// For "S_lace" the search keyword is "lace"; replace removes every "S_" in the name, not
		// only a leading one.
		if(aCategoryName.contains("S_")){
			ArrayList<String> keywords = new ArrayList<String>();
			keywords.add(aCategoryName.replace("S_", ""));
			totalCounts = myDatabase.getSearchResultCounts(keywords);
		}else{
			totalCounts = myDatabase.getCountsByCategory(aCategoryName,false);
		}
		
		// 8 images per page
		if (totalCounts % MyDatas.PERPAGE_SHOW_NUM == 0) {
			totalPages = totalCounts / MyDatas.PERPAGE_SHOW_NUM;
		} else {
			totalPages = totalCounts / MyDatas.PERPAGE_SHOW_NUM + 1;
		}
		Debug.v("TOTAL COUNTS:"+totalCounts+",PAGES"+totalPages);
	}
	/**
	 * read images from local database, 128 rows per fetch
	 */
	protected void getImagesFromDB() {
		MyDatabase mDB = new MyDatabase(getActivity());
		// Integer division rounds down to the start of the chunk holding the page: with 8 per page
		// and 128 per fetch, page 17 gives 136/128*128 = 128.
		DBBeginIndex = pageIndex * MyDatas.PERPAGE_SHOW_NUM / MyDatas.EVERYTIME_GET_DB_NUM * MyDatas.EVERYTIME_GET_DB_NUM;
		if(fragmentCategory.contains("S_")){
			ArrayList<String> keywords = new ArrayList<String>();
			keywords.add(fragmentCategory.replace("S_", ""));
			myThumbsList = mDB.getWpssBySearch(keywords, orderBy, orderRule, DBBeginIndex, MyDatas.EVERYTIME_GET_DB_NUM);
		}else{
			myThumbsList = mDB.getWpssByCategory(fragmentCategory,false, orderBy, orderRule, DBBeginIndex, MyDatas.EVERYTIME_GET_DB_NUM);
		}
		// A null result leaves myThumbsList null, and getDisplayImagesBeginAndEnd then keeps the
		// old indexes.
		if (myThumbsList != null){
			Debug.v("SIZE:"+myThumbsList.size());
		}
		mDB.close();
	}

	protected void getDisplayImagesBeginAndEnd() {
		if (myThumbsList != null) {
			// Position of the page inside the fetched chunk: page 17 gives 136 % 128 = 8, so the
			// screen covers chunk rows 8 to 15.
			imageBeginIndex = pageIndex * MyDatas.PERPAGE_SHOW_NUM % MyDatas.EVERYTIME_GET_DB_NUM;
			int size = myThumbsList.size();
			imageEndIndex = imageBeginIndex + MyDatas.PERPAGE_SHOW_NUM;
			// A short last chunk cuts the page: with begin 8 and only 10 rows fetched, end becomes
			// 10 and the grid shows 2 thumbnails.
			if (imageEndIndex >= size) {
				imageEndIndex = size;
			}
		}
	}

	protected void updateViews() {
		if (myThumbsGridAdapter != null) {
			Debug.v("NOTIFY:"+this);
			myThumbsGridAdapter.notifyDataSetChanged();
		}
	}

	protected void initViews() {

	}
	/**************************** SHOW ADS ***************************/
	public void hiddenAndShowADLayout(){
		// Acts only when the check flag is off and ads exist and loaded; the layout is hidden now
		// and re-shown by a delayed handler message.
		if(!MyDatas.isShowAD4Check && myADs != null && myADs.isADSuccess()){
			myADs.hiddenADLayout();
			myBaseViewHandler.setMsgShowAdLayout();
		}
		
	}
	/**************************** Check Tags REQUEST***************************/
	public void updateViewAfterSyncTags(){
		reloadCategory();
	}
	

	/**************************** View Handler ***************************/
	protected class MyBaseViewHandler extends Handler {
		protected static final int MSG_UPDATE_VIEWS = 1;
		protected static final int MSG_GOTO_SEARCH_RESULT = 2;
		protected static final int MSG_SHOW_TOAST = 3;
		protected static final int MSG_DISMISS_PROGRESSDIALOG = 4;
		protected static final int MSG_UPDATE_ADAPTER = 5;
		protected static final int MSG_SHOW_UPDATE_DIALOG = 6;
		protected static final int MSG_SHOW_AD_LAYOUT = 7;

		ArrayList<String> mKeywords;
		int mResultCounts;
		String mToastMsg;
		MyProgressDialog mMyProgressDialog;
		View mSearchView;
		BaseAdapter mAdapter;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_VIEWS:
				updateViews();
				break;
			case MSG_GOTO_SEARCH_RESULT:
				gotoSearchResultActivity(mSearchView,mKeywords, mResultCounts);
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(getActivity(), mToastMsg, Toast.LENGTH_LONG).show();
				break;
			case MSG_DISMISS_PROGRESSDIALOG:
				try {
					// Dismissed only while showing; any exception from the dialog is printed, not
					// thrown.
					if ((mMyProgressDialog != null) && (mMyProgressDialog.isShowing())) {
						mMyProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_UPDATE_ADAPTER:
				if(mAdapter != null){
				      // Resets paging and reloads this fragment's category, then notifies the
				      // adapter passed to setMsgUpdateAdapter.
				      updateViewAfterSyncTags();
					  mAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_SHOW_UPDATE_DIALOG:
				new AlertDialog.Builder(getActivity()).setTitle("Notice").setMessage(MyDatas.updateMessage)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String pkgName = MyDatas.updatePkg;// the app's packageName
								// A package name made only of spaces, or empty, falls back to this
								// app's own package.
								if (pkgName != null && pkgName.replaceAll(" ", "").equals("")) {
									pkgName = getActivity().getPackageName();
								}
								try {
									// If no activity can open the market link, the exception is
									// printed and the dialog simply closes.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
											+ pkgName)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				break;
			case MSG_SHOW_AD_LAYOUT:
				// Only scheduled by hiddenAndShowADLayout after its null check, so myADs is set
				// here.
				myADs.showADLayout();
				break;
			default:
				break;
			}
		}

		public void setMsgUpdateViews() {
			sendEmptyMessage(MSG_UPDATE_VIEWS);
		}

		public void setMsgGotoSearchResult(View aSearchView,ArrayList<String> aKeywords, int aResultCount) {
			this.mKeywords = aKeywords;
			this.mResultCounts = aResultCount;
			this.mSearchView = aSearchView;
			sendEmptyMessage(MSG_GOTO_SEARCH_RESULT);
		}

		public void setMsgShowToast(String aToastMsg) {
			this.mToastMsg = aToastMsg;
			sendEmptyMessage(MSG_SHOW_TOAST);
		}

		public void setMsgDismissProgressdialog(MyProgressDialog aMyProgressDialog) {
			this.mMyProgressDialog = aMyProgressDialog;
			sendEmptyMessage(MSG_DISMISS_PROGRESSDIALOG);
		}
		public void setMsgUpdateAdapter(BaseAdapter aAdapter){
			this.mAdapter = aAdapter;
			sendEmptyMessage(MSG_UPDATE_ADAPTER);
		}
		public void setMsgShowUpdateDialog() {
			sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
		}
		public void setMsgShowAdLayout() {
			// show the ad layout again after a random delay of 500 to 3500 ms
			sendEmptyMessageDelayed(MSG_SHOW_AD_LAYOUT, (int)(Math.random()*3000)+500);
		}
	}

	/**************************** OnClicking ***************************/
	boolean onClicking = false;// to avoid press even for too much times

	AdapterView.OnItemClickListener myThumbsOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is the on-screen grid index; ActivityImage returns it so onActivityResult
			// can find the same row.
			MyWP wps = (MyWP)parent.getItemAtPosition(position);
			ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
					view.getWidth() / 2, view.getHeight() / 2, 0, 0);
			Intent intent = new Intent(getActivity(), ActivityImage.class);
			intent.putExtra("filename", wps.filename);
			intent.putExtra("position", position);
			intent.putExtra("favorite", wps.favorite);	
			// onActivityResult accepts only this request code.
			startActivityForResult(intent, ActivityBase.REQUEST_CODE_TO_IMAGE, options.toBundle());
		}
	};
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_prev:
				gotoPrevPage();
				break;
			case R.id.btn_next:
				gotoNextPage();
				break;
			case 	R.id.btn_search:
				final EditText et = new EditText(getActivity());
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.search_title))
						.setView(et)
						.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String keywords = et.getText().toString();
								if (keywords != null) {
									keywords = keywords.trim();
									//the input keywords must have at least 2 characters
									if (keywords.length() > 1) {
										// ActivitySearch gets the trimmed string as typed, while
										// searchTask splits it into separate keywords.
										Intent intent = new Intent(getActivity(), ActivitySearch.class);
										intent.putExtra("keywords", keywords);
										startActivity(intent);
									} else {
										Toast.makeText(getActivity(),
												getString(R.string.search_input_incorrect), Toast.LENGTH_LONG).show();
									}
								}
							}
						})
						.setNegativeButton(getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
			default:
				break;
			}
		};
	};

	private void gotoPrevPage() {
		// Set while a page change runs, so a click arriving meanwhile is dropped.
		if (onClicking) {
			return;
		}
	    // Random order keeps pageIndex, so the refetch reads the same offset and the database
	    // returns a new random set.
	    if(!("RANDOM()".equals(orderBy))){//not for random order
	    	if (pageIndex > 0){
	    		onClicking = true;
				int currentPage = pageIndex;
				pageIndex--;
				hiddenAndShowADLayout();
				// The page being left starts a chunk, so the target page lies in the previous one:
				// leaving page 16 (16*8 = 128, 128 % 128 = 0) reloads rows 0 to 127 for page 15.
				if (currentPage*MyDatas.PERPAGE_SHOW_NUM % MyDatas.EVERYTIME_GET_DB_NUM ==0){//target page is not in the currently fetched 128 rows
					getImagesFromDB();
				}
				getDisplayImagesBeginAndEnd();// get the current screen's begin and end image index
				updateViews();
				Debug.v("It's prev");
				onClicking = false;
				
			} 
		}else{//random order, get 128 datas directly!!!
			onClicking = true;
			hiddenAndShowADLayout();
			getImagesFromDB();
			getDisplayImagesBeginAndEnd();
			updateViews();
			onClicking = false;
		}
	}

	private void gotoNextPage() {
		if (onClicking) {
			return;
		}
		if(!("RANDOM()".equals(orderBy))){
			Debug.v("ONCLICK:"+pageIndex+",total:"+totalPages);
			// With 3 pages pageIndex can reach at most 2, so next does nothing on the last page.
			if (pageIndex < totalPages-1) {
			    onClicking = true;
			    
				pageIndex++;
				hiddenAndShowADLayout();//first hidden and then show again after a random delay
				//begin sync remote datas, 32 per fetch
				if ((orderBy == "downloads" || orderBy == "ratings") && (pageIndex+1)*MyDatas.PERPAGE_SHOW_NUM%MyDatas.EVERYTIME_SYNC_NUM == 0) {
					// Syncs when the page after this one starts a new sync block: with 8 per page
					// and 32 per sync, moving to page 3 gives 4*8 = 32, 32 % 32 = 0.
					if ("ratings" .equals(orderBy)){
						syncRemoteRatingsUpdateLoacalTask(fragmentCategory);
					} else if ("downloads" .equals(orderBy)){
						syncRemoteDownloadsUpdateLoacalTask(fragmentCategory);
					}
				}
				// The new page starts a chunk, so the next chunk is fetched: page 16 gives 128 %
				// 128 = 0 and DBBeginIndex 128.
				if (pageIndex*MyDatas.PERPAGE_SHOW_NUM % MyDatas.EVERYTIME_GET_DB_NUM ==0){
					getImagesFromDB();
				}
				getDisplayImagesBeginAndEnd();
				updateViews();  
				Debug.v("It's next");
				onClicking = false;
			} 
		}else{
			onClicking = true;
			hiddenAndShowADLayout();
			getImagesFromDB();//just get 128 datas directly
			getDisplayImagesBeginAndEnd();
			updateViews();
			onClicking = false;
		}
	}

	/**
	 * Splits the text into keywords, counts matches in the local database on a worker thread, then
	 * opens results or shows a toast through the handler.
	 */
	public void searchTask(View aSearchView,final String aKeywords) {
		final View searchView = aSearchView;
		new Thread() {
			final ArrayList<String> keywordsArray = new ArrayList<String>();
			int resultCounts = 0;

			@Override
			public void run() {
				super.run();
				Looper.prepare();
				if (aKeywords != null) {
					// Splits on single spaces or commas; "red, silk" gives "red", "" and "silk",
					// and the length check keeps only "red" and "silk".
					String[] keysSplitSpace = aKeywords.split(" |,");
					if (keysSplitSpace != null && keysSplitSpace.length > 0) {
						for (int i = 0; i < keysSplitSpace.length; i++) {
							String key = keysSplitSpace[i];
							if (key != null && key.length() > 1) {
								keywordsArray.add(key);
							}
						}
					}
					MyDatabase mDB = new MyDatabase(getActivity());
					resultCounts = mDB.getSearchResultCounts(keywordsArray);
					mDB.close();
					// Zero matches, including when no keyword had two or more characters, shows
					// the no-result toast instead.
					if (resultCounts > 0) {
						myBaseViewHandler.setMsgGotoSearchResult(searchView,keywordsArray, resultCounts);
					} else {
						myBaseViewHandler.setMsgShowToast(getString(R.string.search_no_result));
					}
				}
				Looper.myLooper().quit();
			}
		}.start();
	}

    /**
     * Each attempt, retries included, runs on a new thread; retryTimes counts earlier failed
     * attempts.
     */
    public void syncTagsTask(int retryTimes,final BaseAdapter aAdapter){
    	Debug.v("****SYNC TAGS"+this);
		final int finalRetryTimes = retryTimes;
		new Thread(){
			int mRetryTimes = finalRetryTimes;
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				ActivityBase ab = new ActivityBase();
				String result = ab.connectRDB(getActivity(), "config.json", MyDatas.mainServerID);
				if (result != null) {
					Debug.v("RESUTLLL:" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getInt and getString throw on a missing key, which skips the remaining
						// fields, the server switch and setNeed4Check.
						MyDatas.config_success = jsonObject.getInt("config_success");
						MyDatas.serverIDX = jsonObject.getString("serverIDX");
						MyDatas.isShowRatingDialog = jsonObject.getString("rating");

						MyDatas.needUpdateVersion = jsonObject.getString("needUpdateVersion");
						MyDatas.updatePkg = jsonObject.getString("pkg");
						MyDatas.updateMessage = jsonObject.getString("updateMessage");
						MyDatas.isShowAll = jsonObject.getString("isShowAll");
						MyDatas.isShowAD = jsonObject.getString("isShowAD");
						
						MyDatas.isShowOtherAD = jsonObject.getString("isShowOtherAD");
						MyDatas.bannerFB = jsonObject.getInt("bannerFB");
						MyDatas.bannerADMOB = jsonObject.getInt("bannerADMOB");
						MyDatas.bannerAMAZON = jsonObject.getInt("bannerAMAZON");
						
						MyDatas.fullADCB = jsonObject.getInt("fullADCB");
						MyDatas.fullADAMAZON = jsonObject.getInt("fullADAMAZON");
						MyDatas.fullADFB = jsonObject.getInt("fullADFB");
						MyDatas.fullADSort = jsonObject.getInt("fullADSort");
						MyDatas.isShowMyAD = jsonObject.getInt("myad");
						MyDatas.fullADRefreshTime = jsonObject.getInt("fullADRefreshTime");
						MyDatas.amazonADRefreshTime = jsonObject.getInt("amazonADRefreshTime");
						MyDatas.adSpaceLayout = jsonObject.getInt("adSpaceLayout");
						// Any serverIDX other than "0" becomes the server used by later requests
						// and thumbnail loads.
						if (!"0".equals(MyDatas.serverIDX)) {
							MyDatas.mainServerID = Integer.parseInt(MyDatas.serverIDX);
						}
						Debug.v(MyDatas.needUpdateVersion + "," + MyDatas.updatePkg + "," + MyDatas.updateMessage + ","
								+ MyDatas.isShowAll + "," + MyDatas.isShowAD+","+MyDatas.isShowOtherAD+"_FULLAD:"+MyDatas.fullADRefreshTime);
						MyDatas.setNeed4Check(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				// Failed attempts 0 and 1 swap mainServerID between 1 and 2, attempt 2 sets it to
				// -1, and after attempt 3 fails there are no more retries, so at most 4 requests
				// are made.
				if (result == null && mRetryTimes < 3) {
					if(mRetryTimes < 3){
						// switch between the two servers first, then fall back to no priority
						if(mRetryTimes < 2){
							if(MyDatas.mainServerID == 1){
								MyDatas.mainServerID = 2;
							}else{
								MyDatas.mainServerID = 1;
							}
						}else{
							MyDatas.mainServerID = -1;
						}
						
						mRetryTimes++;
						syncTagsTask(mRetryTimes,aAdapter);
					}
					Debug.v("RETRY:"+MyDatas.mainServerID);
				}else if (result!= null){
					try {
						// The flag is cleared before posting, so only one fragment's sync triggers
						// the full reload.
						if (MyDatas.needUpdateAllViews){
							MyDatas.needUpdateAllViews = false;
							Debug.v("**synctags need update ALL");
							if(aAdapter != null){
								myBaseViewHandler.setMsgUpdateAdapter(aAdapter);								
							}else{
								Debug.v("adapter is null");
							}
						}
						PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
								getActivity().getPackageName(),0);
						int versionCode = packageInfo.versionCode;
						// Shows the update dialog when the configured version is at or above this
						// app's versionCode, for example 12 against an installed 12; a non-numeric
						// value throws and is printed.
						if (Integer.parseInt(MyDatas.needUpdateVersion) >= versionCode) {
							myBaseViewHandler.setMsgShowUpdateDialog();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
			}
		}.start();
    }
	
    /**
     * Starts the results screen with a scale-up animation from the centre of aSearchView; the
     * extra keys come from string resources.
     */
    protected void gotoSearchResultActivity(View aSearchView,ArrayList<String> aKeywords, int aResultCount) {
		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeScaleUpAnimation(aSearchView,aSearchView.getWidth() / 2, aSearchView.getHeight() / 2, 0,0);
		Intent intent = new Intent(getActivity(), ActivitySearch.class);
		intent.putStringArrayListExtra(getString(R.string.search_keywords_array), aKeywords);
		intent.putExtra(getString(R.string.search_result_counts), aResultCount);
		ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
	}
    

	protected class MyThumbsGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Number of thumbnails on this screen: begin 8 and end 16 give 8 cells.
			return imageEndIndex - imageBeginIndex;
		}

		@Override
		public Object getItem(int position) {
			int realPosition = imageBeginIndex + position;
			// Positions outside the current screen or past the list give null, and getView then
			// leaves the cell's image unchanged.
			if (realPosition >= 0 && realPosition < imageEndIndex && realPosition < myThumbsList.size()) {
				return myThumbsList.get(realPosition);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New cells get the thumbnail size from ActivityBase once; recycled cells reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_thumbs_grid, null);
				viewHolder = new ViewHolder();
				viewHolder.thumbView = (SimpleDraweeView) convertView.findViewById(R.id.thumb);
				ViewGroup.LayoutParams layoutParams = viewHolder.thumbView.getLayoutParams();
				layoutParams.width = ActivityBase.thumbWidthPIX;
				layoutParams.height = ActivityBase.thumbHeightPIX;
				viewHolder.thumbView.setLayoutParams(layoutParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {
				MyWP myWP = (MyWP)getItem(position);
				if (myWP != null) {
					// Thumbnails are requested by the row's filename plus ".jpg" from the current
					// mainServerID.
					String thumbPath = myWP.filename + ".jpg";
					ActivityBase ab = new ActivityBase();
					ab.connectImageThumb(getActivity(), viewHolder.thumbView, thumbPath,MyDatas.mainServerID);
				}
			}

			return convertView;
		}

		protected class ViewHolder {
			SimpleDraweeView thumbView;
		}
	}
	
	public void syncRemoteRatingsUpdateLoacalTask(final String aCategory){
		new Thread(){
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				try {
					// The remote query starts at the first row of the current page, so page 3 with
					// 8 per page sends startIndex 24.
					int startIndex = pageIndex*MyDatas.PERPAGE_SHOW_NUM;
					String fileName = "db_sync_ratings_remote.php?startIndex=" + startIndex + "&category="
							+ aCategory+"&totalNums="+MyDatas.EVERYTIME_SYNC_NUM;
					ActivityBase ab = new ActivityBase();
					String result = ab.connectRDB(getActivity(), fileName, MyDatas.mainServerID);
					Debug.v(getClass() + ":" + result);
					if (result != null) {
						// Only a "success" value of "1" updates rows; each entry rewrites the
						// stored ratings of the row with that filename.
						if (new JSONObject(result).getString("success").equals("1")) {
							MyDatabase mDB = new MyDatabase(getActivity());
							JSONArray jsonArray = new JSONObject(result).getJSONArray("wps");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								MyWP wps = new MyWP();
								wps.filename = jsonObject.getString("filename");
								wps.ratings = jsonObject.getString("ratings");
								Debug.v("V"+wps.filename+",Ratings:"+wps.ratings);
								mDB.updateAwpsRatings(wps);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
			}
		}.start();
	}
	
	public void syncRemoteDownloadsUpdateLoacalTask(final String aCategory){
		new Thread(){
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				try {
					// Same offset rule as the ratings sync: pageIndex times the page size.
					int startIndex = pageIndex*MyDatas.PERPAGE_SHOW_NUM;
					String fileName = "db_sync_downloads_remote.php?startIndex=" + startIndex + "&category="
							+ aCategory+"&totalNums="+MyDatas.EVERYTIME_SYNC_NUM;
					ActivityBase ab = new ActivityBase();
					String result = ab.connectRDB(getActivity(), fileName, MyDatas.mainServerID);
					Debug.v(getClass() + ":" + result);
					if (result != null) {
						// Only a "success" value of "1" updates rows; each entry rewrites the
						// stored downloads of the row with that filename.
						if (new JSONObject(result).getString("success").equals("1")) {
							MyDatabase mDB = new MyDatabase(getActivity());
							JSONArray jsonArray = new JSONObject(result).getJSONArray("wps");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								MyWP wps = new MyWP();
								wps.filename = jsonObject.getString("filename");
								wps.downloads = jsonObject.getString("downloads");
								Debug.v("V"+wps.filename+",Downloads:"+wps.downloads);
								mDB.updateAwpsDownloads(wps);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
			}
		}.start();
	}

	// update the favorite state of the image returned from ActivityImage
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==ActivityBase.RESULT_CODE_SET_FAVORITE && requestCode==ActivityBase.REQUEST_CODE_TO_IMAGE && data != null){
			// The returned grid position maps into the chunk: begin 8 and position 3 update row
			// 11; out-of-screen or missing positions are ignored and the grid is not redrawn.
			int position = data.getIntExtra("position", -1);
			String favorite = data.getStringExtra("favorite");
			if((position != -1)
					&& ((imageBeginIndex+position)>= 0)
					&&((imageBeginIndex+position)<imageEndIndex)
					&&((imageBeginIndex+position)<myThumbsList.size())){
				MyWP myWP = myThumbsList.get(imageBeginIndex+position);
				if(myWP != null){
					myWP.favorite = favorite;
				}
			}
		}
	}
	
}
