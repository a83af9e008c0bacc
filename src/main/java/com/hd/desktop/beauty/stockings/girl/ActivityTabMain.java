/*
 * Hosts the main screen: a toolbar with an options menu, a three-tab radio group tied to a
 * ViewPager of wallpaper list fragments, and dialogs for searching, rating and exiting. onCreate
 * runs the inherited setup calls, then initViews wires the tabs and pager, and setupViewPager
 * builds the fragments, each reading the category in MyDatas.global_current_category. Toolbar
 * items and search open other activities with a scale-up animation centred on the tapped view.
 * Work that must reach the UI is posted through MyBaseViewHandler, whose setMsg methods store
 * their arguments in fields and then send an empty message.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ActivityTabMain extends ActivityBase {
    
    /**
     * Page fragments in pager order. Index 0, 1 and 2 must match the tab buttons in the radio
     * group, because the page and tab listeners map one to the other by position.
     */
    protected final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Titles kept parallel to mFragmentList and read by the adapter's getPageTitle, so both lists
     * must always grow together.
     */
    protected final ArrayList<String> mFragmentTitleList = new ArrayList<String>();
    MyBaseViewHandler myBaseViewHandler = new MyBaseViewHandler();
    
    /**
     * Of these, only mFragmentNew and mFragmentHot are assigned, in setupViewPager;
     * mFragmentRandom below is the third page.
     */
    FragmentBase mFragmentFeature,mFragmentNew,mFragmentHot,mFragmentTop,mFragmentBonus,mFragmentCategories;
    FragmentBase mFragmentRandom;
    ViewPager mFragmentsViewPager;
    FragmentViewPagerAdapter mFragmentViewPagerAdapter;
    RadioGroup mTabsRadioGroup;
    RadioButton mTabNewRadioButton,mTabHotRadioButton,mTabBestRadioButton;
    
    DrawerLayout drawer;
    Toolbar mToolbar;
    TextView mToolbarTitle;
    ImageView mBtnSearch,mBtnBack;
    
    /**
     * Built on the thread that constructs the activity, so its messages run there. Data travels in
     * fields rather than in the Message, so each setMsg method stores its values before sending.
     */
    protected class MyBaseViewHandler extends Handler{
        protected static final int MSG_UPDATE_VIEWS = 1;
        protected static final int MSG_GOTO_SEARCH_RESULT = 2;
        protected static final int MSG_SHOW_TOAST = 3;
        protected static final int MSG_SHOW_EXIT_DIALOG = 4;
        /**
         * Arguments for the pending search-result message. A second call before the first message
         * is handled overwrites them, so both messages then use the latest values.
         */
        ArrayList<String> mKeywords;
        int mResultCounts;
        View mSearchView;
        String mToastMsg;
        /**
         * MSG_UPDATE_VIEWS has no action here; the other cases read the fields set by the matching
         * setMsg method.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_UPDATE_VIEWS:
                  break;
                case MSG_GOTO_SEARCH_RESULT:
                  gotoSearchResultActivity(mSearchView,mKeywords,mResultCounts);
                  break;
                case MSG_SHOW_TOAST:
                  Toast.makeText(ActivityTabMain.this, mToastMsg, Toast.LENGTH_LONG).show();
                  break;
                case MSG_SHOW_EXIT_DIALOG:
                	new AlertDialog.Builder(ActivityTabMain.this)
        			.setTitle(getString(R.string.dialog_exit_title))
        			.setMessage(getString(R.string.dialog_exit_message))
        			.setPositiveButton(getString(R.string.dialog_ok_button),
        					new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog, int which) {
        							// Confirming ends the whole process at once, rather than only
        							// finishing this activity.
        							System.exit(0);
        						}
        					})
        			.setNegativeButton(getString(R.string.dialog_cancel_button),
        					new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog, int which) {
        							dialog.dismiss();
        						}
        					}).show();
                	break;
            }
        }
        /**
         * The view is kept as the origin of the scale-up animation in gotoSearchResultActivity.
         */
        public void setMsgGotoSearchResult(View aSearchView, ArrayList<String> aKeywords,int aResultCount){
            mKeywords = aKeywords;
            mResultCounts = aResultCount;
            mSearchView = aSearchView;
            sendEmptyMessage(MSG_GOTO_SEARCH_RESULT);
        }
        public void setMsgShowToast(String aToastMsg){
            mToastMsg = aToastMsg;
            sendEmptyMessage(MSG_SHOW_TOAST);
        }
        /**
         * Called from onKeyDown, so the back key asks for confirmation before exiting.
         */
        public void setMsgShowExitDialog(){
        	sendEmptyMessage(MSG_SHOW_EXIT_DIALOG);
        }
    }
    
    /**
     * The inherited setup calls come first, then initViews, which needs the layout from
     * setContentView to find its views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        initApplicationData(this);
        initCopyDBFile(this,0);
        syncRemoteDBTask();
        initViews();
        
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        boolean hasShowRatingDialog = mySharedPreferences.getHasShowedRatingDialog();
        if(!hasShowRatingDialog){
        	// If the rating dialog has never been shown, it is scheduled 60000 ms, one minute,
        	// after creation.
        	myActivityBaseHandler.showRatingDialog(60000L);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * Uses reflection to call the hidden setOptionalIconsVisible on the support MenuBuilder, so
     * overflow items show their icons. The class is matched by simple name, and any failure is
     * only logged, leaving the menu without icons.
     */
    @Override
	    public boolean onPrepareOptionsMenu (Menu menu){ 
    	    // Show icons in the overflow menu via the hidden MenuBuilder method
    	    if(menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")){
	        try{ 
	            Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class); 
	            m.setAccessible(true); 
	            m.invoke(menu, true); 
	        } 
	        catch(Exception e){ 
	        	 Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e); 
	        } 
    	    }
    	    return super.onPrepareOptionsMenu(menu); 
    	} 
    
    /**
     * The toolbar serves as the animation origin for every target. The call to super still runs
     * after the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_more_apps:
                gotoMoreAppsActivity(mToolbar);
                break;
            case R.id.action_more_wallpapers:
                // More wallpapers acts only when MyDatas.myDoneFolder is not "/DONE_PRE/";
                // otherwise the item does nothing.
                if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)){
                    gotoMoreWallpapersActivity(mToolbar);
                }
                break;
            case R.id.action_favorite:
                gotoMyFavoriteActivity(mToolbar);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    protected void gotoMyFavoriteActivity(View aFavoriteView){
    	Intent intent = new Intent (ActivityTabMain.this,ActivityFavorite.class);
		startActivity(intent);
    }
    
    /**
     * The new activity grows from a zero-size rectangle at the centre of the given view.
     */
    protected void gotoMoreAppsActivity(View aMoreAppsView){
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeScaleUpAnimation(aMoreAppsView, aMoreAppsView.getWidth()/2, aMoreAppsView.getHeight()/2, 0, 0);
        Intent intent = new Intent (ActivityTabMain.this,ActivityMoreApps.class);
        ActivityCompat.startActivity(ActivityTabMain.this, intent,  options.toBundle());
    }
    /**
     * With the rating bonus flag set, this opens ActivityBonus. Without it, the rating dialog is
     * shown at once with delay 0, again only when myDoneFolder is not "/DONE_PRE/".
     */
    protected void gotoMoreWallpapersActivity(View aMoreWallpapersView){
        
        MySharedPreferences mPreference = new MySharedPreferences(ActivityTabMain.this);
        boolean hasBonusWallpapers = mPreference.getIsRatingBonus();
        if (hasBonusWallpapers){
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeScaleUpAnimation(aMoreWallpapersView, aMoreWallpapersView.getWidth()/2, aMoreWallpapersView.getHeight()/2, 0, 0);
            Intent intent = new Intent (ActivityTabMain.this,ActivityBonus.class);
            ActivityCompat.startActivity(ActivityTabMain.this, intent,  options.toBundle());
        }else{
            if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)){
                myActivityBaseHandler.showRatingDialog(0L);
            }
        }
    }
    
    /**
     * Drawer list click: the item at the position is taken as a category name and reloaded into
     * the tabs, and the start-side drawer is closed if visible. A null item is ignored.
     */
    AdapterView.OnItemClickListener myCategoryOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            String categoryName = (String)parent.getItemAtPosition(position);
            Debug.v("on Category Select"+categoryName);
            if (categoryName != null){
                    reloadCategory(categoryName);
                if (drawer != null && drawer.isDrawerVisible(Gravity.START))
                    drawer.closeDrawer(Gravity.START);
            }
        }
    };
    
    /**
     * Stores the category globally, then updates the three pages. New is reloaded at once, while
     * Hot and Random only receive the category and have their shown flag cleared, with no reload
     * call here. Ad-init flags are reset on all three.
     */
    protected void reloadCategory(String aCategoryName) {
        Debug.v("RELOAD CATEGORY"+this);
        MyDatas.global_current_category = aCategoryName;
        mFragmentNew.setIsAdInit(false);
        mFragmentNew.setFragmentCategory(MyDatas.global_current_category);
        mFragmentNew.reloadCategory();
        
        mFragmentHot.setIsAdInit(false);
        mFragmentHot.setIsFragmentShowed(false);
        mFragmentHot.setFragmentCategory(MyDatas.global_current_category);
        
        mFragmentRandom.setIsAdInit(false);
        mFragmentRandom.setIsFragmentShowed(false);
        mFragmentRandom.setFragmentCategory(MyDatas.global_current_category);
        
        // Checking the New tab fires the radio listener, which moves the pager back to page 0.
        mTabNewRadioButton.setChecked(true);
    }
    
    protected void initViews(){
        
        /**
         * Toolbar
         */
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        
        int drawableSize = 20;
        int paddingSize = 6;
        drawableSize = dip2px(ActivityTabMain.this, drawableSize);
        paddingSize = dip2px(ActivityTabMain.this, paddingSize);
        
        /**
         * Tabs
         */
        mTabNewRadioButton = (RadioButton)findViewById(R.id.tab_new);
        mTabHotRadioButton = (RadioButton)findViewById(R.id.tab_hot);
        mTabBestRadioButton = (RadioButton)findViewById(R.id.tab_best);
        mTabsRadioGroup = (RadioGroup)findViewById(R.id.tab_radioGroup);
        mTabsRadioGroup.setFocusable(false);
        // Tab ids map to fixed page indexes 0, 1 and 2. The null check covers a check change
        // before the pager is looked up below.
        mTabsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
            	  case R.id.tab_new:
            		  if (mFragmentsViewPager != null)
            			  mFragmentsViewPager.setCurrentItem(0);
            		  break;
            	  case R.id.tab_hot:
            		  if (mFragmentsViewPager != null)
            			  mFragmentsViewPager.setCurrentItem(1);
                	  break;
            	  case R.id.tab_best:
            		  if (mFragmentsViewPager != null)
            			  mFragmentsViewPager.setCurrentItem(2);
                	  break;
            	}
			}
		});

        /**
         * Fragments
         */
        mFragmentsViewPager = (ViewPager)findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page attached, so switching tabs does not
        // destroy and rebuild fragments.
        mFragmentsViewPager.setOffscreenPageLimit(2);// keep fragments alive
        mFragmentsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Checks the tab at the same index as the page, so the radio group's children must
                // be RadioButtons in page order or the cast fails. With the tab listener, this
                // keeps tab and page in step; the echoed setCurrentItem lands on the page already
                // shown.
                if (mTabsRadioGroup != null)
                    ((RadioButton)mTabsRadioGroup.getChildAt(position)).setChecked(true);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        
        setupViewPager(mFragmentsViewPager);
        mFragmentsViewPager.setCurrentItem(0);
    }
    
    /**
     * Add order fixes the page order: New at 0, Hot at 1, Random at 2. Each fragment and its title
     * are appended together, and each fragment starts with the current global category.
     */
    protected void setupViewPager(ViewPager viewPager) {
        mFragmentNew = FragmentNew.newInstance();
        mFragmentNew.setFragmentCategory(MyDatas.global_current_category);
        mFragmentList.add(mFragmentNew);
        mFragmentTitleList.add(getString(R.string.tab_new));
        
        mFragmentHot = FragmentHot.newInstance();
        mFragmentHot.setFragmentCategory(MyDatas.global_current_category);
        mFragmentList.add(mFragmentHot);
        mFragmentTitleList.add(getString(R.string.tab_hot));
        
        mFragmentRandom = FragmentRandom.newInstance();
        mFragmentRandom.setFragmentCategory(MyDatas.global_current_category);
        mFragmentList.add(mFragmentRandom);
        mFragmentTitleList.add(getString(R.string.tab_random));
        
        // The adapter hands out these prebuilt instances rather than creating fragments on demand.
        mFragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mFragmentViewPagerAdapter);
    }

    /**
     * getItem returns the stored instance for a position. getItemPosition returns POSITION_NONE,
     * so every notifyDataSetChanged makes the pager drop and re-add all pages.
     */
    class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

        public FragmentViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
             return mFragmentList.get(position);
        }
        
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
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
        
    /**
     * Keywords and count travel as extras whose keys are string resources, so ActivitySearch must
     * read them with the same resource keys.
     */
    protected void gotoSearchResultActivity(View aSearchView, ArrayList<String> aKeywords, int aResultCounts) {
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeScaleUpAnimation(aSearchView, aSearchView.getWidth()/2, aSearchView.getHeight()/2, 0, 0);
        Intent intent = new Intent (ActivityTabMain.this,ActivitySearch.class);
        intent.putStringArrayListExtra(getString(R.string.search_keywords_array), aKeywords);
        intent.putExtra(getString(R.string.search_result_counts), aResultCounts);
        ActivityCompat.startActivity(ActivityTabMain.this, intent,  options.toBundle());
        
    }
    
    /**
     * Back is always consumed here and shows the exit dialog; every other key goes to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	myBaseViewHandler.setMsgShowExitDialog();
            	ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
    
    /**
     * Asks for search text in a dialog. Input is trimmed and must be at least two characters, so "
     * a " becomes "a" and shows the incorrect-input toast. Valid text goes to ActivitySearch under
     * the literal "keywords" extra, not the resource keys used by gotoSearchResultActivity. Cancel
     * does nothing.
     */
    public void gotoSearch(){
    	
    	final EditText et = new EditText(ActivityTabMain.this);
    	new AlertDialog.Builder(ActivityTabMain.this).setTitle(getString(R.string.search_title)).setView(et)
    	.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		String input = et.getText().toString();
    		if (input != null){
    			input = input.trim();
    			if (input.length() > 1){
	    			Intent intent = new Intent(ActivityTabMain.this, ActivitySearch.class);
	    			intent.putExtra("keywords", input);
					startActivity(intent);
    			}else{
    				Toast.makeText(ActivityTabMain.this, getString(R.string.search_input_incorrect), Toast.LENGTH_LONG).show();
    			}
    		}
    	}})
    	.setNegativeButton(getString(R.string.dialog_cancel_button),new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {}})
    	.show();
	
	}
}
