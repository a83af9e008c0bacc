/*
 * Shows one category of wallpapers as a paged grid of six thumbnails, with an ad banner and
 * previous, next and refresh buttons. Paging is in three tiers: SyncPagesDataTask fetches the page
 * list for a block of 18 screens, DownloadPage loads the wall list for a group of 6 screens, and
 * six DownloadThumbnailTask instances each fill one grid slot. The tasks share pageIndex,
 * pageList, mData, mImageData and the interrupt and pageChanging flags with the click handlers,
 * and each stage starts the next from onPostExecute. Thumbnails are cached as files in cache_dir
 * and fetched from the stored main server when the file is missing.
 */
package com.hd.desktop.beauty.stockings.girl.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hd.desktop.beauty.stockings.girl.GlobalValue;
import com.hd.desktop.beauty.stockings.girl.MySharedPreferences;
import com.hd.desktop.beauty.stockings.girl.R;
import com.hd.desktop.beauty.stockings.girl.ServerUnit;
import com.hd.desktop.beauty.stockings.girl.Wall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AcvCategory extends AcvBase {

	/**
	 * Reference width for scaling: rate = screenWidth / 320, so a 720 px screen gives rate 2.25.
	 */
	static final int NORMAL_SCREEN_WIDTH = 320;
	/**
	 * Height-to-width factor applied to THUMB_WIDTH to get thumbHeight.
	 */
	static final float h2w = 0.75f;
	static final int GRID_MARGIN_LEFT = 3;
	RelativeLayout rLayout;
	private AdView adView;
	MyAdapter mAdapter;
	DownloadThumbnailTask mDownloadTask;
	GridView mGrid;
	ImageButton mNext;
	ImageButton mPrev;
	ProgressBar mProgress;
	ImageButton mRefresh;
	int thumbWidth;
	int thumbHeight;
	int outletWidth;
	int outletHeight;

	ProgressDialog progressDialog;
	List<Wall> mData = new ArrayList<Wall>();
	/**
	 * One bitmap per grid slot; its length of 6 fixes both the page size and the adapter's item
	 * count.
	 */
	Bitmap[] mImageData = new Bitmap[6];
	String cateName = "";
	/**
	 * Set to the slot index plus one after each thumbnail attempt, and reset to 0 on every page
	 * change.
	 */
	int mStopPos = 0;
	int pageStatus = 1;
	int retry = 0;
	int pageIndex = 0;
	int totalPage = 0;
	boolean syncing = false;
	String totalNums = null;
	int retryTimes = 0;
	/**
	 * Set on page change; a thumbnail task drops its result, and getImageLocal stops reading,
	 * while it is true.
	 */
	boolean interrupt = false;
	/**
	 * Tells the first thumbnail task that runs after a page change to reset mStopPos.
	 */
	boolean pageChanging = false;
	boolean isOk = false;
	/**
	 * Buttons stay disabled until DownloadPage has loaded wall data for the current group.
	 */
	boolean clickable = false;
	boolean bitmapClear = true;
	int retryClear = 0;
	boolean thread1Running;
	boolean thread2Running;
	boolean thread3Running;
	boolean thread4Running;
	boolean thread5Running;
	boolean thread6Running;
	/**
	 * Filled with the current values of the six booleans; DownloadThumbnailTask writes this array
	 * directly, by slot index.
	 */
	boolean threadRunning[] = { thread1Running, thread2Running,
			thread3Running, thread4Running, thread5Running, thread6Running };
	ServerUnit serverUnit;
	static final int SHOW_ALERT_DIALOG = 22;
	static final int SHOW_PROGRESS_DIALOG = 21;
	static final int SHOW_DOWNLOAD_PROGRESS = 23;
	static final int SHOW_UPDATE_DIALOG = 24;
	MyHandler mHandler = new MyHandler();
	/**
	 * Handler created with the activity, so its messages run on the UI thread and can touch views.
	 */
	class MyHandler extends Handler {

		static final int MSG_UPDATEVIEW = 1;
		static final int MSG_SHOWAD = 2;
		static final int MSG_SHOWTOAST = 3;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_UPDATEVIEW:
				updateView();
				break;
			case MSG_SHOWAD:
				rLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOWTOAST:
				Bundle data = msg.getData();
				if (data != null) {
					String txt = data.getString("text");
					Toast.makeText(AcvCategory.this, txt, Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}
			// The base handleMessage is still called after each case is handled.
			super.handleMessage(msg);
		}

		void msg_updateView() {

			sendEmptyMessage(MSG_UPDATEVIEW);
		}

		/**
		 * Shows the ad container again after a random delay of 500 to 3500 ms, for example 500 +
		 * 3000 * 0.4 = 1700 ms.
		 */
		void msg_showAd() {

			sendEmptyMessageDelayed(MSG_SHOWAD,
					(int) (500 + 3000 * Math.random()));
		}

		/**
		 * The text travels in the message Bundle under "text", the key handleMessage reads it back
		 * from.
		 */
		void msg_showToast(String txt) {

			Message msg = new Message();
			msg.what = MSG_SHOWTOAST;
			Bundle data = new Bundle();
			data.putString("text", txt);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hiddenStatusbar();
		setContentView(R.layout.acv_sort_category);
		// initAD must run before initView, which fills in the mainLayout the banner is added to.
		// initData must also run before initView, because it creates mAdapter and the thumbnail
		// sizes that the grid uses.
		initAD();
		initData();
		initView();
		// Starts the load chain: page list, then wall data, then six thumbnail tasks.
		new SyncPagesDataTask().execute();
	}

	void initAD() {

		// Create the ad.
		adView = new AdView(this);
		// A smart banner sizes itself to the screen width; the listener below shows or hides
		// rLayout as loads succeed or fail.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("");
		adView.setAdListener(adListener);

		// Put adView on layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
		layout.addView(adView);

		// Create request.
		AdRequest adRequest = new AdRequest.Builder()
				// add test devices id
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		// Load ad.
		adView.loadAd(adRequest);
	}

	private void initData() {

		// Set cache directory
		cache_dir = CACHE_DIR + PACKAGE_NAME + "/";
		File fCache_dir = new File(cache_dir);
		if (!fCache_dir.exists()) {
			fCache_dir.mkdirs();
		}

		cateName = "";
		mAdapter = new MyAdapter();

		GlobalValue gValue = (GlobalValue) getApplicationContext();
		CATEGORY_NAME = gValue.getCategoryName();
		cateName = CATEGORY_NAME + cateName;

		// The title is set before spaces become %20, so the user sees plain spaces while server
		// paths get the encoded form.
		this.setTitle(cateName);
		cateName = cateName.replaceAll(" ", "%20");

		// Example: for screenWidth 720, rate is 2.25, thumbWidth is 360 and outletHeight is
		// OUTLET_HEIGHT * 2.25. Both thumbnail width and outlet width are half the screen, giving
		// two columns.
		float rate = (float) screenWidth / (float) NORMAL_SCREEN_WIDTH;
		thumbWidth = (int) (screenWidth / 2.0f);
		thumbHeight = (int) (THUMB_WIDTH * h2w * rate);
		outletWidth = thumbWidth;
		outletHeight = (int) (OUTLET_HEIGHT * rate);
	}

	private void initView() {

		mGrid = (GridView) findViewById(R.id.grid);
		mNext = (ImageButton) findViewById(R.id.next);
		mPrev = (ImageButton) findViewById(R.id.prev);
		mRefresh = (ImageButton) findViewById(R.id.main_refresh);
		rLayout = (RelativeLayout) findViewById(R.id.show);
		// The ad container starts hidden; onAdLoaded or msg_showAd reveals it.
		rLayout.setVisibility(View.GONE);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom);
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		Drawable btmDrawable = getResources().getDrawable(R.drawable.titlebar);
		// Scales the bottom bar so the title bar image keeps its aspect ratio at full screen
		// width, e.g. a 320x40 image on a 720 px screen gives a height of 90.
		float ratio = (float) screenWidth / (float) btmDrawable.getIntrinsicWidth();
		layoutParams.height = Math.round(btmDrawable.getIntrinsicHeight() * ratio);
		layout.setLayoutParams(layoutParams);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(mOnItemClickListener);
		mNext.setOnClickListener(mOnClickListener);
		mPrev.setOnClickListener(mOnClickListener);
		mRefresh.setOnClickListener(mOnClickListener);
		updateView();
	}

	/**
	 * Derives button state from pageIndex, totalPage and clickable. Before the page count is
	 * known, totalPage is 0, so the test 0 >= -1 hides next.
	 */
	private void updateView() {

		retry = 0;
		if (pageIndex == 0) {
			mPrev.setVisibility(View.GONE);
		} else {
			mPrev.setVisibility(View.VISIBLE);
		}
		if (pageIndex >= totalPage - 1) {
			mNext.setVisibility(View.GONE);
		} else {
			mNext.setVisibility(View.VISIBLE);
		}
		if (clickable) {
			mPrev.setClickable(true);
			mNext.setClickable(true);
		} else {
			mPrev.setClickable(false);
			mNext.setClickable(false);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The banner is paused and resumed with the activity.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {

		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		// Show progress dialog
		case SHOW_PROGRESS_DIALOG:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			dialog = loadingDialog;
			loadingDialog.setTitle("Loading");
			loadingDialog.setMessage("Please Wait");
			break;
		// Show update notice dialog
		case SHOW_UPDATE_DIALOG:
			dialog = new AlertDialog.Builder(AcvCategory.this)
					.setTitle("Update Notice")
					.setMessage(serverUnit.showInfo)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Update it new package
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ serverUnit.updatePKGName)));
								}
							})

					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// An updateLevel above 1 makes the update mandatory, so
									// declining it ends the process. Level 1 lets the user
									// continue.
									if (Integer
											.parseInt(serverUnit.updateLevel) > 1) {
										System.exit(0);
									}
								}
							}).create();
			break;
		// Show exit dialog
		case SHOW_ALERT_DIALOG:
			dialog = new AlertDialog.Builder(AcvCategory.this)
					.setTitle(R.string.app_name)
					.setMessage(
							"Do you want to exit " + getString(R.string.app_name) + "?")
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.exit(0);
								}
							})

					.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		// Show download progress
		case SHOW_DOWNLOAD_PROGRESS:
			ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setTitle("Loading");
			pDialog.setMessage("Please Wait");
			dialog = pDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.prev:
				// Going back clears the slots without recycling the bitmaps, then starts over with
				// the lower index.
				if (clickable && pageIndex != 0) {
					for (int i = 0; i < mImageData.length; i++) {
						mImageData[i] = null;
					}
					mAdapter.notifyDataSetChanged();
					pageIndex--;

					if (adRequestSuccess) {
						rLayout.setVisibility(View.GONE);
						mHandler.msg_showAd();
					}

					updateView();
					interrupt = true;
					mStopPos = 0;
					pageChanging = true;
					mRefresh.setVisibility(View.GONE);
					// Stepping back from a multiple of 18 lands on 17 mod 18, so the previous
					// block's page list is needed. Stepping back across a multiple of 6 lands on 5
					// mod 6, which needs new wall data. Any other step reuses mData.
					if (pageIndex % 18 == 17) {
						clickable = false;
						updateView();
						new SyncPagesDataTask().execute();
					} else {
						if (pageIndex % 6 == 5) {
							new DownloadPage().execute();
						} else {
							new DownloadThumbnailTask().execute(1);
							new DownloadThumbnailTask().execute(2);
							new DownloadThumbnailTask().execute(3);
							new DownloadThumbnailTask().execute(4);
							new DownloadThumbnailTask().execute(5);
							new DownloadThumbnailTask().execute(6);
						}
					}
				}
				break;
			case R.id.next:
				if (clickable) {
					for (int i = 0; i < mImageData.length; i++) {
						// Moving forward recycles each old bitmap before dropping it, then shows
						// the wait placeholder in every slot.
						if (mImageData[i] != null) {
							mImageData[i].recycle();
							mImageData[i] = null;
						}
					}
					mAdapter.notifyDataSetChanged();
					pageIndex++;

					if (adRequestSuccess) {
						rLayout.setVisibility(View.GONE);
						mHandler.msg_showAd();
					}

					updateView();
					interrupt = true;
					mStopPos = 0;
					pageChanging = true;
					mRefresh.setVisibility(View.GONE);
					// Example: going from page 17 to page 18 starts a new block, so the page list
					// is fetched again. Going from page 5 to page 6 reloads wall data. Going from
					// page 7 to page 8 only reloads thumbnails.
					if (pageIndex % 18 == 0) {
						clickable = false;
						updateView();
						new SyncPagesDataTask().execute();
					} else {
						if (pageIndex % 6 == 0) {
							new DownloadPage().execute();
						} else {
							new DownloadThumbnailTask().execute(1);
							new DownloadThumbnailTask().execute(2);
							new DownloadThumbnailTask().execute(3);
							new DownloadThumbnailTask().execute(4);
							new DownloadThumbnailTask().execute(5);
							new DownloadThumbnailTask().execute(6);
						}
					}
				}
				break;
			case R.id.main_refresh:
				// Refresh keeps pageIndex and fetches the page list again for the current block of
				// 18.
				interrupt = true;
				mStopPos = 0;
				pageChanging = true;
				updateView();
				new SyncPagesDataTask().execute();
				mRefresh.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}
	};
	List<String> pageList = new ArrayList<String>();
	boolean pageTheEnd = false;
	String cache_dir = CACHE_DIR;

	class SyncPagesDataTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(AcvCategory.this, "Loading",
					"Please wait...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A successful fetch uses the server data only when totalNums is set. An update value
			// above the installed versionCode triggers a server check that may save new server
			// addresses and offer the update.
			if (result) {
				if (totalNums != null) {
					int versionCode = 1;
					try {
						PackageInfo pInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						versionCode = pInfo.versionCode;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Integer.parseInt(update) > versionCode) {
						serverUnit = getAllServers(AcvCategory.this);
						if (serverUnit != null) {
							int nLevel = Integer.parseInt(serverUnit.updateLevel);
							if (nLevel != 0) {
								MySharedPreferences mSharedPreferences = new MySharedPreferences(
										AcvCategory.this);
								if (serverUnit.mainServer != null) {
									mSharedPreferences
											.setMainServer(serverUnit.mainServer);
								}
								if (serverUnit.appsServer != null) {
									mSharedPreferences
											.setAppsServer(serverUnit.appsServer);
								}
								if (nLevel > 0) {
									showDialog(SHOW_UPDATE_DIALOG);
								}
							}
						}
					}
					retryTimes = 0;
					// Ceiling division by 6: 20 walls give 20 / 6 = 3 with a remainder, so 4
					// pages, while 18 walls give exactly 3.
					int mTotalNums = Integer.parseInt(totalNums);
					if (mTotalNums % 6 == 0) {
						totalPage = mTotalNums / 6;
					} else {
						totalPage = mTotalNums / 6 + 1;
					}
					new DownloadPage().execute();
				}
			} else {
				// Up to 5 more fetches are made, 6 in all. After that the server list is fetched
				// instead, and the failure toast appears only when no update level is reported.
				if (retryTimes < 5) {
					retryTimes++;
					new SyncPagesDataTask().execute();
				}else{
					retryTimes = 0;
					boolean needUpdate = false;	
					serverUnit = getAllServers(AcvCategory.this);
					if (serverUnit != null) {
						int nLevel = Integer.parseInt(serverUnit.updateLevel);
						if (nLevel != 0) {
							needUpdate = true;
							MySharedPreferences mSharedPreferences = new MySharedPreferences(
									AcvCategory.this);
							if (serverUnit.mainServer != null) {
								mSharedPreferences
										.setMainServer(serverUnit.mainServer);
							}
							if (serverUnit.appsServer != null) {
								mSharedPreferences
										.setAppsServer(serverUnit.appsServer);
							}
							if (nLevel > 0) {
								showDialog(SHOW_UPDATE_DIALOG);
							}
						}
					}
					if(!needUpdate){
						Toast.makeText(
								AcvCategory.this,
								"Loading data failed.Please check the network is enable.",
								Toast.LENGTH_LONG).show();
						mRefresh.setVisibility(View.VISIBLE);
					}
				}
			}
			syncing = false;
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			syncing = true;
			// Each block of 18 screens has its own page list; for example, pageIndex 25 requests
			// block 1.
			int bigPage = pageIndex / 18;
			String sBigPage = Integer.toString(bigPage);
			MySharedPreferences mySharedPreferences = new MySharedPreferences(
					AcvCategory.this);
			String mainServer = mySharedPreferences.getMainServer();
			pageList = getAllPages(AcvCategory.this, mainServer, cateName
					+ "/", sBigPage, "AcvCategory");
			if (pageList != null) {
				return true;
			} else {
				return false;
			}
		}

	}

	class DownloadPage extends AsyncTask<Integer, Integer, Boolean> {

		boolean theLastPage = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				mAdapter.notifyDataSetChanged();
				// One task per grid slot; the argument 1 to 6 becomes the slot index 0 to 5.
				new DownloadThumbnailTask().execute(1);
				new DownloadThumbnailTask().execute(2);
				new DownloadThumbnailTask().execute(3);
				new DownloadThumbnailTask().execute(4);
				new DownloadThumbnailTask().execute(5);
				new DownloadThumbnailTask().execute(6);

				// Paging is enabled only after wall data for the group has arrived.
				clickable = true;
				updateView();
			} else {

				Toast.makeText(
						AcvCategory.this,
						"Loading data failed.Please check the network is enable.",
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Each page list entry covers 6 screens. For pageIndex 25, 25 % 18 = 7 and 7 / 6 = 1,
			// so entry 1 is loaded.
			int pageListIndex = pageIndex % 18 / 6;
			if (pageList != null && pageList.size() > 0
					&& pageList.size() > pageListIndex) {
				String page = pageList.get(pageListIndex);
				mData = getPageData(AcvCategory.this, page);
				// An empty or missing wall list counts as a failure and leaves the buttons
				// disabled.
				if (mData != null && mData.size() > 0) {
					return true;
				}
			}
			return false;
		}

	}

	class DownloadThumbnailTask extends
			AsyncTask<Integer, Bitmap, Boolean> {

		int curPos = 0;
		int threadID = 0;

		@Override
		protected void onProgressUpdate(Bitmap... values) {

			// Each published bitmap refreshes the whole grid; getView picks up the slot from
			// mImageData.
			mAdapter.notifyDataSetChanged();

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			threadRunning[threadID] = false;
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			int position = params[0];
			threadID = position - 1;
			threadRunning[threadID] = true;
			int beginPos = threadID;
			// Each task clears interrupt when it starts, so an interrupt set by an earlier page
			// change only affects tasks already past this point.
			interrupt = false;
			if (mData == null || beginPos > 5) {
				return true;
			} else {
				if (pageChanging) {
					pageChanging = false;
					mStopPos = 0;
				}
				// A wall list holds 6 screens of 6 walls: pageIndex 25 gives 25 % 6 * 6 = 6, so
				// slot 2 shows wall 8.
				indexNum = pageIndex % 6 * 6;
				int i = beginPos;
				if (!interrupt) {
					if (indexNum + i < mData.size()) {
						Wall wall = mData.get(indexNum + i);
						String thumbURL = wall.big;
						String name = thumbURL;

						// Example: "a/b/pic.jpg" becomes name "pic.jpg", thumbURL "pic.jpg.jpg"
						// and then name "pic", so the cache file is pic_thumb.dat.
						int start = name.lastIndexOf("/");
						if (start != -1) {
							name = name.substring(start + 1);
						}
						thumbURL = name + ".jpg";
						int end = name.lastIndexOf(".jpg");
						if (end != -1) {
							name = name.substring(0, end);
						}
						Bitmap bitmap = null;
						if (name != null) {
							try {
								if (checkFileExist(name)) {
									bitmap = getImageLocal(thumbURL, name);
								} else {
									bitmap = download(thumbURL, name, cateName,
											0);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							mStopPos = i + 1;
							// A failed load still fills the slot, using the error thumbnail.
							if (bitmap == null) {
								bitmap = BitmapFactory.decodeResource(
										getResources(), R.drawable.error_thumb);
							}
							// The slot is written only if no page change happened during the load.
							if (!interrupt) {

								curPos = i;
								mImageData[curPos] = bitmap;
								publishProgress(bitmap);
							}
						}
					}
				}
			}
			return true;
		}
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Grid position is relative to the current screen, so indexNum is added to reach the
			// wall in mData before its full image URL is passed to AcvImage.
			if (mData != null) {
				int size = mData.size();
				if (mData != null && size > 0 && size > indexNum + position) {
					Wall wall = mData.get(indexNum + position);
					String bigURL = wall.big;
					if (bigURL != null) {
						Intent intent = new Intent();
						intent.setClass(AcvCategory.this, AcvImage.class);
						intent.putExtra("bigURL", bigURL);
						startActivity(intent);
					}
				}
			}
		}

	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always 6, the length of mImageData, so the grid shows six cells even on a short last
			// page.
			return getSize();
		}

		@Override
		public Object getItem(int position) {
			return getBitmap(position);
		}

		@Override
		public long getItemId(int id) {

			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// New cells get their sizes from initData once; recycled cells reuse the holder stored
			// in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(AcvCategory.this).inflate(
						R.layout.adp_sort_category, null);
				viewHolder = new ViewHolder();
				viewHolder.mImage = (ImageView) convertView
						.findViewById(R.id.thumb_img);
				viewHolder.mText = (TextView) convertView
						.findViewById(R.id.thumb_title);
				viewHolder.mThumbOutlet = (ImageView) convertView
						.findViewById(R.id.thumb_outLet);

				ViewGroup.LayoutParams outletParams = viewHolder.mThumbOutlet
						.getLayoutParams();
				outletParams.width = outletWidth;
				outletParams.height = outletHeight;
				viewHolder.mThumbOutlet.setLayoutParams(outletParams);

				ViewGroup.LayoutParams imageParams = viewHolder.mImage
						.getLayoutParams();
				imageParams.width = thumbWidth;
				imageParams.height = thumbHeight;
				viewHolder.mImage.setLayoutParams(imageParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {
				Bitmap bitmap = getBitmap(position);
				// A slot with a bitmap shows the image and a title built from its URL. An empty
				// slot shows the wait image and the loading text.
				if (bitmap != null) {
					viewHolder.mImage.setImageBitmap(bitmap);
					Wall wall = mData.get(indexNum + position);
					if (wall != null && wall.big != null) {
						String title = wall.big;
						int start = title.lastIndexOf("/");
						if (start != -1) {
							title = title.substring(start + 1);
						}
						// Example: ".../red-dress-1280x800.jpg" becomes "red dress". A URL without
						// that marker keeps its file name as the title.
						int end = title.lastIndexOf("-1280x800");
						if (end != -1) {
							title = title.substring(0, end).replace("-", " ");
						}					
						viewHolder.mText.setText(title);
					}
				} else {
					viewHolder.mImage.setImageResource(R.drawable.wait);
					viewHolder.mText.setText(getString(R.string.loading));
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView mImage;
			TextView mText;
			ImageView mThumbOutlet;
		}

	}

	/**
	 * The cache key is the stripped file name plus "_thumb.dat" inside cache_dir.
	 */
	boolean checkFileExist(String name) {
		String fileName = cache_dir + name + "_thumb.dat";
		File file = new File(fileName);
		return file.exists();
	}

	Bitmap getImageLocal(String thumbURL, String name) {

		Bitmap bitmap = null;
		try {
			String fileName = cache_dir + name + "_thumb.dat";
			File file = new File(fileName);
			FileInputStream is = new FileInputStream(file);
			byte[] buffer = new byte[1024];

			// A zero-length cache file is treated as missing and fetched again. A read stopped by
			// interrupt decodes only the bytes read so far.
			int length = (int) file.length();
			if (length > 0) {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int k = -1;
				while ((k = is.read(buffer)) != -1) {
					if (interrupt) {
						break;
					}
					outStream.write(buffer, 0, k);
				}
				byte[] data = outStream.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
				outStream.close();
			} else {
				bitmap = download(thumbURL, name, TYPE_WALLPAPER, 0);
			}
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Fetches the bytes through mTConnect from the stored main server, caches them, then decodes
	 * them. Any failure retries recursively: a call starting at 0 makes up to 4 attempts, then
	 * returns null.
	 */
	Bitmap download(String thumbURL, String name, String type, int retryTimes) {

		try {
			// The ".jpeg" extension is requested as ".jpg".
			thumbURL = thumbURL.replace(".jpeg", ".jpg");
			MySharedPreferences mySharedPreferences = new MySharedPreferences(
					AcvCategory.this);
			String mainServer = mySharedPreferences.getMainServer();
			byte[] data = mTConnect(AcvCategory.this, mainServer, thumbURL,
					type);
			if (data != null) {
				String fileName = cache_dir + name + "_thumb.dat";
				File file = new File(fileName);
				try {
					// If writing the cache file fails, the downloaded bitmap is still returned.
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data, 0, data.length);
					fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];
				return BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
			}
		} catch (Exception ex) {
		}
		if (retryTimes < 3) {
			return download(thumbURL, name, type, retryTimes + 1);
		} else {
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private int getSize() {
		// mImageData is never reassigned, so this is always 6.
		return mImageData != null ? mImageData.length : 0;
	}

	/**
	 * Out-of-range positions return null, which getView shows as the wait placeholder.
	 */
	private Bitmap getBitmap(int pos) {
		if (mImageData != null && (pos >= 0) && (pos < mImageData.length)) {
			return mImageData[pos];
		} else {
			return null;
		}
	}

	@Override
	protected void onDestroy() {

		// The banner is destroyed before the activity is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Read by the page buttons: the ad container is hidden and shown again after a delay only when
	 * an ad has loaded.
	 */
	boolean adRequestSuccess = false;

	AdListener adListener = new AdListener() {

		@Override
		public void onAdLoaded() {

			adRequestSuccess = true;
			rLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

			// On a failed load the container stays hidden, and later page changes do not reveal
			// it.
			adRequestSuccess = false;
			rLayout.setVisibility(View.GONE);
		}

	};

}
