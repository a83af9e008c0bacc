/*
 * Main screen: a toolbar with search and overflow actions above a three-page ViewPager of new, hot
 * and best fragments. onCreate runs setup in a fixed order: base data, the local database copy and
 * remote sync, then the pager, then the tabs. The tabs come last because their custom views depend
 * on the pages already existing. Work that must reach the UI, such as search results, toasts and
 * the exit dialog, goes through MyBaseViewHandler, which holds the arguments in fields and posts
 * an empty message. Navigation to other screens uses a scale-up animation starting at the center
 * of the toolbar.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ActivityTab extends ActivityBase
{
	/**
	 * Static reference set in onCreate so other code can reach the running tab activity; it always
	 * holds the most recently created instance.
	 */
	public static Activity mTabActivity;
    /**
     * Pages and titles are kept in two parallel lists, and index i of each describes the same tab.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
	Toolbar mToolbar;
	TabLayout mTabLayout;
    ViewPager mViewPager;
	MyBaseViewHandler myBaseViewHandler = new MyBaseViewHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
        // Runs before the database copy and sync steps below.
        initApplicationData(this);
        // SAVE THIS ACTIVITY
        mTabActivity = this;
		// ToolBar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setTitle(getString(R.string.toolbar_name));
		// Start to check Folder an local DB file
		initCopyDBFile(ActivityTab.this, 0);
            // Sync the remote db file with Server
		syncRemoteDBTask();
        // Set ViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps both non-visible pages alive, so switching tabs
        // never destroys a page's view.
        mViewPager.setOffscreenPageLimit(2);
        setupViewPager(mViewPager);
        // Set Tabs inside of the ViewPager
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are created from the adapter here, so setupViewPager must run first and
        // setupTabIcons after.
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabIcons();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tab, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager sm = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Assumes current activity is the searchable activity
        searchView.setQueryHint(getString(R.string.search_hint));
        // Links the view to the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // The raw query is passed under "keywords" without splitting, unlike searchTask,
                // which passes a filtered word list and a result count.
                Intent intent = new Intent(ActivityTab.this, ActivitySearch.class);
                intent.putExtra("keywords", query);
                ActivityTab.this.startActivity(intent);;
                // Returning false leaves the SearchView free to run its own submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// this is required to show the icons in the overflow menu, yes, a hack
		if(menu != null)
		{
			// Matched by simple class name, so only a menu whose class is named MenuBuilder gets
			// the reflective call; other menus are left as they are.
			if(menu.getClass().getSimpleName().equals("MenuBuilder"))
			{
				try
				{
					// setOptionalIconsVisible is not public, so it is found by reflection and made
					// accessible; any failure is only logged, and the menu still shows without
					// icons.
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
	                m.setAccessible(true);
	                m.invoke(menu, true);
				}
				catch(Exception e)
				{
					Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId())
		{
			case R.id.action_more_apps:
				// The toolbar is the animation anchor for every action handled here.
				gotoMoreAppsActivity(mToolbar);
				break;
			case R.id.action_my_favorite:
				gotoMyFavoriteActivity(mToolbar);
				break;
			case R.id.action_more_wallpapers:
				// The more-wallpapers entry does nothing while MyDatas.myDoneFolder equals this
				// value; the same test guards the rating dialog in gotoMoreWallpapersActivity.
				if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER))
					gotoMoreWallpapersActivity(mToolbar);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Entry for Favorite page to check local DB
	 *
	 * @param aFavoriteView
	 */
	protected void gotoMyFavoriteActivity(View aFavoriteView)
	{
		// Counting first means an empty favorites table shows a toast instead of opening the
		// favorites screen.
		MyDatabase mDB = new MyDatabase(ActivityTab.this);
		// Get count first
		int aFavoritesCount = mDB.getCountsFavorite();
		if (aFavoritesCount > 0)
		{
			// The animation grows from a zero-size rectangle at the view's center, so a 720 by 112
			// toolbar starts it at (360, 56).
			ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(aFavoriteView, aFavoriteView.getWidth() / 2, aFavoriteView.getHeight() / 2, 0, 0);
			Intent intent = new Intent(ActivityTab.this, ActivityFavorite.class);
			// The count travels under a key taken from a string resource, not a literal.
			intent.putExtra(getString(R.string.favorites_counts), aFavoritesCount);
			ActivityCompat.startActivity(ActivityTab.this, intent, optionsCompat.toBundle());
		}
		else
            myBaseViewHandler.setMsgShowToast(getString(R.string.favorites_not_found));
	}

	protected void gotoMoreAppsActivity(View aMoreAppsView)
	{
		ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(aMoreAppsView, aMoreAppsView.getWidth() / 2, aMoreAppsView.getHeight() / 2, 0, 0);
		Intent intent = new Intent(ActivityTab.this, ActivityMoreApps.class);
		ActivityCompat.startActivity(ActivityTab.this, intent, optionsCompat.toBundle());
	}

	protected void gotoMoreWallpapersActivity(View aMoreWallpapersView)
	{
		MySharedPreferences mPreference = new MySharedPreferences(this);
		// The bonus screen opens only once the rating bonus preference is set; otherwise the base
		// handler's rating dialog is requested.
		if (mPreference.getIsRatingBonus())
		{
			ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(aMoreWallpapersView, aMoreWallpapersView.getWidth() / 2, aMoreWallpapersView.getHeight() / 2, 0, 0);
			Intent intent = new Intent(ActivityTab.this, ActivityBonus.class);
			ActivityCompat.startActivity(ActivityTab.this, intent, optionsCompat.toBundle());
		}
		else
		{
			if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER))
				myActivityBaseHandler.showRatingDialog(0L);
		}
	}

	/**
	 * Entry for search keywords
	 * @param aSearchView
	 * @param aKeywords
	 */
	public void searchTask(final View aSearchView, final String aKeywords)
	{
		// Runs the database query off the UI thread and hands results back through
		// myBaseViewHandler, which was created on the activity's thread.
		new Thread()
		{
			int resultCounts = 0;
			final String keywords = aKeywords;
			final ArrayList<String> keywordsArray = new ArrayList<>();
			final View searchView = aSearchView;
			@Override
			public void run()
			{
				super.run();
				Looper.prepare();
				if (keywords != null)
				{
					// Splits on single spaces or commas, so "red, dress" gives "red", "" and
					// "dress"; the empty piece and any one-character word are dropped, leaving
					// ["red", "dress"].
					String keysSplitSpace[] = keywords.split(" |,");
					if (keysSplitSpace != null && keysSplitSpace.length > 0)
					{
						for (int i = 0; i < keysSplitSpace.length; i++)
						{
							String key = keysSplitSpace[i];
							if (key != null && key.length() > 1) // Length > 1, Ignore short char
							{
								keywordsArray.add(key);
							}
						}
					}
					MyDatabase mDB = new MyDatabase(ActivityTab.this);
					// The list can be empty when every word was too short; whatever count the
					// database returns for it decides the branch below.
					resultCounts = mDB.getSearchResultCounts(keywordsArray);
					mDB.close();
					// Exactly one of the two messages is sent: a positive count opens the search
					// screen, and zero or a negative count shows a toast.
					if (resultCounts > 0)
						myBaseViewHandler.setMsgGotoSearchResult(searchView, keywordsArray, resultCounts); ;
					if (resultCounts <= 0)
                        myBaseViewHandler.setMsgShowToast(getString(R.string.search_no_result));
				}
				Looper.myLooper().quit();
			}
		}.start();
	}

	protected void gotoSearchResultActivity(View aSearchView, ArrayList<String> aKeywords, int aResultCount)
	{
		ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(aSearchView, aSearchView.getWidth() / 2, aSearchView.getHeight() / 2, 0, 0);
		Intent intent = new Intent(ActivityTab.this, ActivitySearch.class);
		// Extras are keyed by string resources rather than literals, unlike the "keywords" extra
		// sent from the search view.
		intent.putStringArrayListExtra(getString(R.string.search_keywords_array), aKeywords);
		intent.putExtra(getString(R.string.search_result_counts), aResultCount);
		ActivityCompat.startActivity(ActivityTab.this, intent, optionsCompat.toBundle());
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	private void setupTabIcons() {
		//////////////////// Tab One ///////////////////
        View layoutViewOne = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTxtOne = (TextView) layoutViewOne.findViewById(R.id.tab_txt);
        tabTxtOne.setText(getString(R.string.tab_new));
        // getTabAt(0) through getTabAt(2) exist only because setupViewPager added exactly three
        // fragments; changing the fragment count means changing this method too.
        mTabLayout.getTabAt(0).setCustomView(layoutViewOne);
        //////////////////// Tab Two ///////////////////
		View layoutViewTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView tabTxtTwo = (TextView) layoutViewTwo.findViewById(R.id.tab_txt);
		tabTxtTwo.setText(getString(R.string.tab_hot));
		mTabLayout.getTabAt(1).setCustomView(layoutViewTwo);
        //////////////////// Tab Three ///////////////////
		View layoutViewThree = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView tabTxtThree = (TextView) layoutViewThree.findViewById(R.id.tab_txt);
		tabTxtThree.setText(getString(R.string.tab_best));
		mTabLayout.getTabAt(2).setCustomView(layoutViewThree);
    }

    /**
     * The order of the adds fixes the tab order: 0 new, 1 hot, 2 best, matching the labels set in
     * setupTabIcons.
     */
    private void setupViewPager(ViewPager viewPager)
	{
        Fragment fragmentNew = new FragmentNew();
		mFragmentList.add(fragmentNew);
		mFragmentTitleList.add(getString(R.string.tab_new));
        Fragment fragmentHot = new FragmentHot();
		mFragmentList.add(fragmentHot);
		mFragmentTitleList.add(getString(R.string.tab_hot));
        Fragment fragmentBest = new FragmentBest();
		mFragmentList.add(fragmentBest);
		mFragmentTitleList.add(getString(R.string.tab_best));

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

	//////////////////////////////////////////////////////////////////////////////////////////////////
	class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

        @Override
        public Fragment getItem(int position) {
			// Always hands back the instance built in setupViewPager; position must be 0 to 2 or
			// the list throws.
			return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
			return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
        }
    }
	///////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		switch (keyCode)
		{
			// Back never leaves directly: the key is consumed and a confirmation dialog is
			// requested, while all other keys keep their default handling.
			case KeyEvent.KEYCODE_BACK:
				myBaseViewHandler.setMsgShowExitDialog();
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies MobclickAgent that the process is being killed; confirming the exit dialog ends
        // the process through System.exit(0).
        MobclickAgent.onKillProcess(this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
	protected class MyBaseViewHandler extends Handler
	{
		protected static final int MSG_UPDATE_VIEWS = 1;
		protected static final int MSG_GOTO_SEARCH_RESULT = 2;
		protected static final int MSG_SHOW_TOAST = 3;
		protected static final int MSG_SHOW_EXIT_DIALOG = 4;
		/**
		 * Arguments for the pending message live in these fields, not in the Message, so a second
		 * call before the first is handled overwrites them and the latest values win.
		 */
		String mToastMsg;
		ArrayList<String> mKeywords;
		int mResultCounts;
		View mSearchView;
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Nothing is done for this message.
				case MSG_UPDATE_VIEWS:
					break;
				case MSG_GOTO_SEARCH_RESULT:
					gotoSearchResultActivity(mSearchView, mKeywords, mResultCounts);
					break;
				case MSG_SHOW_TOAST:
					Toast.makeText(ActivityTab.this, mToastMsg, Toast.LENGTH_LONG).show();
					break;
				case MSG_SHOW_EXIT_DIALOG:
					new AlertDialog.Builder(ActivityTab.this).setTitle(getString(R.string.dialog_exit_title)).setMessage(getString(R.string.dialog_exit_message)).setPositiveButton(getString(R.string.dialog_ok_button),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									// Ends the whole process rather than only finishing this
									// activity.
									System.exit(0);
								}
							}).setNegativeButton(getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).show();
					break;
			}
		}
		public void setMsgGotoSearchResult(View aSearchView, ArrayList<String> aKeywords, int aResultCount)
		{
			mKeywords = aKeywords;
			mResultCounts = aResultCount;
			mSearchView = aSearchView;
			// Posting from the search thread is what moves navigation onto the handler's thread,
			// where the stored fields are read.
			sendEmptyMessage(MSG_GOTO_SEARCH_RESULT);
		}

		public void setMsgShowToast(String aToastMsg)
		{
			mToastMsg = aToastMsg;
			sendEmptyMessage(MSG_SHOW_TOAST);
		}

		public void setMsgShowExitDialog()
		{
			sendEmptyMessage(MSG_SHOW_EXIT_DIALOG);
		}
	}
}
