/*
 * Shows a category list built from static arrays, opens a tabbed screen for the chosen category,
 * and at start fetches a remote JSON config on a worker thread. The worker stores config values in
 * static MyDatas fields and switches server ids between retries. It never touches views itself; it
 * posts messages to MyBaseViewHandler, which runs on the thread that built the activity and there
 * dismisses the progress dialog, refreshes the list and shows the update dialog. The back key uses
 * the same handler to ask before exiting.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.AlertDialog;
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityCategories extends ActivityBase {
	/**
	 * Starts empty, so getCount is 0 until filled. getView reads categoryTitlesIDs and
	 * categoryIcons at the same position as categoryTitles, so all three arrays must have the same
	 * length.
	 */
	public static int[] categoryIcons = new int[0];
	MyProgressDialog myProgressDialog;
	public static String[] categoryTitles = new String[0];
	public static int[] categoryTitlesIDs = new int[0];
	MyListView mCategoriesList;
	Toolbar mToolbar;

	MyCategoriesListAdapter myCategoriesListAdapter = new MyCategoriesListAdapter();
	/**
	 * Built during construction with the no-argument Handler constructor, so it binds to the
	 * constructing thread's looper (the main thread). Messages sent from the worker thread are
	 * therefore handled where views can be changed.
	 */
	MyBaseViewHandler myBaseViewHandler = new MyBaseViewHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

		initApplicationData(this);

		initCopyDBFile(this, 0);

		// Views are set up before the sync starts, so the adapter is already attached when the
		// worker asks for a refresh.
		initViews();

		initCategoriesInfo();

		// Counts failed attempts; syncTagsTask retries while it is below 3.
		int tryTimes = 0;
		syncTagsTask(tryTimes, myCategoriesListAdapter);

		syncRemoteDBTask();
	}

	public static void initCategoriesInfo() {
		categoryTitles = new String[] { "All", "Stockings", "Legs", "Heels", "Fashion" };
		categoryTitlesIDs = new int[] { R.string.category_all, R.string.category_stockings,
				R.string.category_legs, R.string.category_heels, R.string.category_fashion };
		categoryIcons = new int[] { R.drawable.category_all, R.drawable.category_stockings,
				R.drawable.category_legs, R.drawable.category_heels, R.drawable.category_fashion };
	}

	/**
	 * Runs on the handler's thread for MSG_UPDATE_ADAPTER. It reloads category info, then notifies
	 * the adapter so the list asks getCount and getView again.
	 */
	public void updateViewAfterSyncTags() {
		initCategoriesInfo();

		if (myCategoriesListAdapter != null) {
			Debug.vsp("####update categories list adapter");
			myCategoriesListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Make icons visible in the overflow menu via the hidden MenuBuilder API
		if (menu != null
				&& menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Method m = menu.getClass().getDeclaredMethod(
						"setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(),
						"onMenuOpened...unable to set icons for overflow menu",
						e);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_favorite:
			// mToolbar is never set on this screen; gotoMyFavoriteActivity does not use its view argument.
			gotoMyFavoriteActivity(mToolbar);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void gotoMyFavoriteActivity(View aFavoriteView) {
		Intent intent = new Intent(ActivityCategories.this,
				ActivityFavorite.class);

		startActivity(intent);
	}

	protected void initViews() {
		mCategoriesList = (MyListView) findViewById(R.id.categories_list);
		mCategoriesList.setAdapter(myCategoriesListAdapter);
		mCategoriesList.setOnItemClickListener(myCategoryOnItemClickListener);
		mCategoriesList.setFocusable(false);
	}

	AdapterView.OnItemClickListener myCategoryOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// getItem returns the title from categoryTitles, or null for a position out of range;
			// a null title starts nothing.
			String categoryName = (String) parent.getItemAtPosition(position);
			Debug.v("on Category Select" + categoryName);

			if (categoryName != null) {
				// Stored in a static field before the activity starts, because the intent carries
				// no category extra.
				MyDatas.global_current_category = categoryName;

				Intent intent = new Intent(ActivityCategories.this,
						ActivityTabMain.class);

				startActivity(intent);
			}
		}
	};

	protected void gotoSearchResultActivity(View aSearchView,
			ArrayList<String> aKeywords, int aResultCount) {
		// Scales the new screen up from the centre of aSearchView, starting at size 0x0; a 200x80
		// view starts the animation at (100, 40).
		ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
				.makeScaleUpAnimation(aSearchView, aSearchView.getWidth() / 2,
						aSearchView.getHeight() / 2, 0, 0);

		Intent intent = new Intent(ActivityCategories.this,
				ActivitySearch.class);

		// Extra keys come from string resources, so the receiving activity must read them with the
		// same resources.
		intent.putStringArrayListExtra(
				getString(R.string.search_keywords_array), aKeywords);
		intent.putExtra(getString(R.string.search_result_counts), aResultCount);

		ActivityCompat.startActivity(ActivityCategories.this, intent,
				optionsCompat.toBundle());
	}

	protected class MyCategoriesListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryTitles.length;
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < categoryTitles.length) {
				return categoryTitles[position];
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// New rows get a ViewHolder stored as the tag; recycled rows reuse it and skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityCategories.this)
						.inflate(R.layout.adapter_categories_list, null);

				viewHolder = new ViewHolder();
				viewHolder.categoryTitle = (TextView) convertView
						.findViewById(R.id.list_category_name);

				viewHolder.categoryIcon = (ImageView) convertView
						.findViewById(R.id.list_category_icon);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {
				// The shown text comes from categoryTitlesIDs, while getItem, and so the click
				// handler, uses categoryTitles at the same position.
				String categoryTitle = getString(categoryTitlesIDs[position]);
				int resID = categoryIcons[position];

				if (categoryTitle != null) {
					viewHolder.categoryTitle.setText(categoryTitle);
					viewHolder.categoryIcon.setImageResource(resID);
				}
			}

			return convertView;
		}

		protected class ViewHolder {
			TextView categoryTitle;
			ImageView categoryIcon;
		}
	}

	/**
	 * Each call shows its own progress dialog and starts a new thread; a retry calls this method
	 * again with a higher count.
	 */
	public void syncTagsTask(final int aRetryTimes, final BaseAdapter aAdapter) {
		Debug.v("****SYNC TAGS");

		myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog);
		myProgressDialog.show();

		new java.lang.Thread() {
			int mRetryTimes = aRetryTimes;

			@Override
			public void run() {
				super.run();
				// Prepares a looper for this worker thread; it is quit at the end.
				Looper.prepare();

				String result = connectRDB(ActivityCategories.this,
						"config_pro.json", MyDatas.mainServerID);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject != null) {
							MyDatas.serverIDX = jsonObject.getString("serverIDX");
							// A serverIDX of "0" keeps the current server id. Any other value must
							// parse as an int, or the exception is caught below.
							if (!"0".equals(MyDatas.serverIDX)) {
								MyDatas.mainServerID = Integer.parseInt(MyDatas.serverIDX);
							}

							MyDatas.isShowRatingDialog = jsonObject.getString("rating");

							MyDatas.needUpdateVersion = jsonObject.getString("needUpdateVersion");

							MyDatas.updatePkg = jsonObject.getString("pkg");
							MyDatas.updateMessage = jsonObject.getString("updateMessage");
							MyDatas.isShowAll = jsonObject.getString("isShowAll");
							MyDatas.isShowAD = jsonObject.getString("isShowAD");
							MyDatas.isShowOtherAD = jsonObject.getString("isShowOtherAD");

							Debug.v(MyDatas.needUpdateVersion + ","
									+ MyDatas.updatePkg + ","
									+ MyDatas.updateMessage + ","
									+ MyDatas.isShowAll + ","
									+ MyDatas.isShowAD + ","
									+ MyDatas.isShowOtherAD);
							// getString throws when a key is missing. Fields assigned before that
							// key keep their new values, and the catch block dismisses the dialog.
							MyDatas.setNeed4Check(ActivityCategories.this);
						}
					} catch (Exception e) {
						myBaseViewHandler.setMsgDismissProgressdialog(myProgressDialog);
						e.printStackTrace();
					}
				}

				// Dismissal is requested whatever the outcome. The handler checks isShowing, so a
				// second request after the catch block does nothing.
				myBaseViewHandler.setMsgDismissProgressdialog(myProgressDialog);

				// Retries only when no response came back; a response that fails to parse is not
				// retried. With mainServerID 1, the tries run on 1, 2, 1 and then -1, and the
				// fourth call, with count 3, stops.
				if (result == null && mRetryTimes < 3) {
					if (mRetryTimes < 3) {
						// switch between servers 1 and 2, then fall back to -1
						if (mRetryTimes < 2) {
							if (MyDatas.mainServerID == 1) {
								MyDatas.mainServerID = 2;
							} else {
								MyDatas.mainServerID = 1;
							}
						} else {
							MyDatas.mainServerID = -1;
						}

						mRetryTimes++;

						// The retry, and the dialog it shows, start on the activity's thread, so this
						// thread can quit its looper.
						final int retryTimes = mRetryTimes;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								syncTagsTask(retryTimes, aAdapter);
							}
						});
					}
				} else {
					if (result != null) {
						try {
							if (MyDatas.needUpdateAllViews) {
								Debug.v("**synctags need update ALL");
								if (aAdapter != null) {
									// Posted, not called here, because the adapter refresh must
									// run on the handler's thread.
									myBaseViewHandler.setMsgUpdateAdapter(aAdapter);
								}
							}

							PackageInfo packageInfo = getPackageManager()
									.getPackageInfo(getPackageName(), 0);
							int versionCode = packageInfo.versionCode;

							// Shows the update dialog when the remote value is at least the
							// installed versionCode: with "12", version 12 sees it and version 13
							// does not. A value that is not a number throws, which is caught, and
							// no dialog appears.
							if (Integer.parseInt(MyDatas.needUpdateVersion) >= versionCode) {
								myBaseViewHandler.setMsgShowUpdateDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				Looper.myLooper().quit();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and opens the exit dialog, so the activity is not finished
		// directly.
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			myBaseViewHandler.setMsgShowExitDialog();
			result = true;
		}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Messages carry no payload but the dialog to dismiss; the other set methods store arguments in
	 * fields first. A second call made before the first message is handled overwrites the stored
	 * values.
	 */
	protected class MyBaseViewHandler extends Handler {
		protected static final int MSG_UPDATE_VIEWS = 1;
		protected static final int MSG_GOTO_SEARCH_RESULT = 2;
		protected static final int MSG_SHOW_TOAST = 3;
		protected static final int MSG_SHOW_EXIT_DIALOG = 4;
		protected static final int MSG_UPDATE_ADAPTER = 5;
		protected static final int MSG_SHOW_UPDATE_DIALOG = 6;
		protected static final int MSG_DISMISS_PROGRESSDIALOG = 7;

		ArrayList<String> mKeywords;
		int mResultCounts;
		View mSearchView;
		String mToastMsg;
		BaseAdapter mAdapter;
		MyProgressDialog mMyProgressDialog;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GOTO_SEARCH_RESULT: {
				gotoSearchResultActivity(mSearchView, mKeywords, mResultCounts);
			}
				break;

			case MSG_SHOW_TOAST: {
				Toast.makeText(ActivityCategories.this, mToastMsg,
						Toast.LENGTH_LONG).show();
			}
				break;

			case MSG_SHOW_UPDATE_DIALOG: {
				new AlertDialog.Builder(
						ActivityCategories.this)
						.setTitle("Notice")
						.setMessage(MyDatas.updateMessage)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String pkg = MyDatas.updatePkg;

										// A package name made only of spaces, or empty, is
										// replaced with this app's own package.
										if (pkg != null
												&& pkg.replaceAll(" ", "")
														.equals("")) {
											pkg = getPackageName();
										}

										try {
											// Opens the store details page. The catch covers
											// devices with no app that handles market URIs.
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("CANCEL",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
				break;

			case MSG_SHOW_EXIT_DIALOG: {
				new AlertDialog.Builder(
						ActivityCategories.this)
						.setTitle(getString(R.string.dialog_exit_title))
						.setMessage(getString(R.string.dialog_exit_message))
						.setPositiveButton(getString(R.string.dialog_ok_button),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Ends the whole process, not just this activity.
										System.exit(0);
									}
								})
						.setNegativeButton(
								getString(R.string.dialog_cancel_button),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
				break;

			case MSG_UPDATE_ADAPTER: {
				updateViewAfterSyncTags();
			}
				break;

			case MSG_DISMISS_PROGRESSDIALOG:
				mMyProgressDialog = (MyProgressDialog) msg.obj;
				try {
					// The null and isShowing checks make repeated dismiss messages harmless. The
					// catch covers a dialog whose window is already gone.
					if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
						mMyProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Stores the search view, keywords and count, which handleMessage later passes to
		 * gotoSearchResultActivity on the handler's thread.
		 */
		public void setMsgGotoSearchResult(View aSearchView,
				ArrayList<String> aKeywords, int aResultCount) {
			mKeywords = aKeywords;
			mResultCounts = aResultCount;
			mSearchView = aSearchView;

			sendEmptyMessage(MSG_GOTO_SEARCH_RESULT);
		}

		public void setMsgShowToast(String aToastMsg) {
			mToastMsg = aToastMsg;

			sendEmptyMessage(MSG_SHOW_TOAST);
		}

		public void setMsgShowExitDialog() {
			sendEmptyMessage(MSG_SHOW_EXIT_DIALOG);
		}

		public void setMsgUpdateAdapter(BaseAdapter aAdapter) {
			// The message leads to updateViewAfterSyncTags, which refreshes
			// myCategoriesListAdapter.
			mAdapter = aAdapter;
			sendEmptyMessage(MSG_UPDATE_ADAPTER);
		}

		public void setMsgShowUpdateDialog() {
			sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
		}

		public void setMsgDismissProgressdialog(MyProgressDialog aMyProgressDialog) {
			// The dialog travels with the message, so each try's dialog is the one dismissed.
			sendMessage(obtainMessage(MSG_DISMISS_PROGRESSDIALOG, aMyProgressDialog));
		}

	}
}
