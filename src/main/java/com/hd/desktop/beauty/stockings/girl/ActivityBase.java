/*
 * Base activity that sizes wallpaper images to the display, keeps the local wallpaper database in
 * step with a remote server, and drives the ad and analytics lifecycle. initApplicationData is the
 * entry point. It measures the screen, loads flags and the server ID from preferences into
 * MyDatas, and starts Chartboost with this class's delegate. Network calls go through the native
 * methods and run on throwaway threads, so their results never reach the UI directly. Screen
 * sizes, the big-image scale and the ad-shown flags are static, so every subclass in the process
 * shares them.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBase extends AppCompatActivity {
    static {
        // The native methods below have no Java body, so this library must be loaded before any of
        // them runs; the static block does that when the class is first used.
        System.loadLibrary("test");
    }



    public static final int REQUEST_CODE_TO_IMAGE = 1;
    public static final int RESULT_CODE_SET_FAVORITE = 2;
    public native String connectImageAppIcon(Context mContext,SimpleDraweeView simpleDraweeView,String iconURL);
    public native String connectImageThumb(Context mContext,SimpleDraweeView simpleDraweeView,String wpFileName,int serverID);
    public native String connectImageBig(Context mContext,PhotoDraweeView photoDraweeView,String wpFileName,int serverID);
    public native String iyp(Context mContext,String filename,int serverID);
    public native String connectRDB(Context mContext,String sqlString,int serverID);
    public native String connectAppsJson(Context mContext,String filename);

    /**
     * These defaults hold until getScreenInfo overwrites them. The thumb sizes below are computed
     * once from these defaults at class load, giving 160 by 120.
     */
    public static int screenWidthPIX = 320;
    public static int screenHeightPIX = 480;

    public static int thumbWidthPIX = screenWidthPIX/2;
    public static int thumbHeightPIX = screenHeightPIX/4;

    public static int bigDefaultWidthPIX = 1280;
    public static int bigDefaultHeightPIX = 800;

    public static float bigScale = 1;

    public static String ratingAlertMsg = "Rating us 5 Stars(★★★★★) on google play to unlock more wallpapers!";

    public static boolean fullADHasShowed = false;
    public static boolean fullFacebookADHasShowed = false;

    MyActivityBaseHandler myActivityBaseHandler = new MyActivityBaseHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the real display size and derives the thumbnail size from it. A thumbnail is half the
     * width and a quarter of the height left after 125 dp is taken off. For example, 1080x1920 at
     * density 3 gives 540 by (1920-375)/4 = 386.
     */
    void getScreenInfo(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPIX = dm.widthPixels;
        screenHeightPIX = dm.heightPixels;
        int contentScreenHeightPIX = screenHeightPIX - dip2px(ActivityBase.this, 125);
        thumbWidthPIX = (int)(screenWidthPIX/2f);
        thumbHeightPIX = (int)(contentScreenHeightPIX/4f);

        // The ratios of the default big image to the screen pick one of three formulas for
        // bigScale. For 1080x1920, scaleX is about 1.185 and scaleY about 0.417, so the mixed
        // branch gives 1/0.417 + 1.185 ≈ 3.585, which becomes 3.685 after the final 0.1.
        float scaleX = (float)bigDefaultWidthPIX/screenWidthPIX;
        float scaleY = (float)bigDefaultHeightPIX/screenHeightPIX;

        // Both ratios are at least 1, as on a 320x480 screen. There scaleX is 4 and scaleY about
        // 1.667, so scaleY drops to 0.667 and bigScale = 4 - 0.667 ≈ 3.333.
        if(scaleX >= 1 && scaleY >= 1) {
            if(scaleX > scaleY) {
                scaleY -= 1;
                bigScale = scaleX - scaleY;
            }
            else {
                scaleX -= 1;
                bigScale = scaleY - scaleX;
            }
        }
        else if(scaleX < 1 && scaleY < 1){
            if(scaleX < scaleY) {
                bigScale = 1/scaleX;
            }else {
                bigScale = 1/scaleY;
            }
        }
        else {
            if(scaleX < scaleY) {
                bigScale = 1/scaleX + scaleY;
            }else {
                bigScale = 1/scaleY + scaleX;
            }
        }

        Debug.v("screenWidth:" + screenWidthPIX + ",screenHeight:" + screenHeightPIX);
        Debug.v("scaleX:" + scaleX + ",scaleY:" + scaleY);

        //a little bit bigger
        bigScale += 0.1f;

        Debug.v("bigscale" + bigScale);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel; negative values
     * are truncated toward zero instead.
     */
    public static int dip2px(Context mContext,float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context mContext,float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Runs on its own thread so the native network call stays off the UI thread. Any failure,
     * including a missing JSON key, is caught and printed, and the local rows are left as they
     * were.
     */
    public void syncRemoteDBTask(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    MyDatabase mDB = new MyDatabase(ActivityBase.this);
                    int topID = mDB.getTopID();
                    Debug.v("top id:" + topID);

                    // Only rows past the local top ID are requested, so repeated syncs add just
                    // the new entries.
                    String param = "db_sync_new_remote.php?topid=" + topID;
                    String JSONResult = connectRDB(ActivityBase.this,param,MyDatas.mainServerID);

                    Debug.v("result+" + JSONResult);

                    if(JSONResult != null) {
                        JSONObject jObject = null;
                        // Rows are read only when the success field is the string "1"; any other
                        // reply is ignored without a log.
                        if((new JSONObject(JSONResult)).getString("success").equals("1")) {
                            jObject = new JSONObject(JSONResult);
                            JSONArray wpFiles = jObject.getJSONArray("wps");
                            for (int i = 0; i < wpFiles.length(); i++) {
                                JSONObject wpObject = wpFiles.getJSONObject(i);
                                MyWP tempWP = new MyWP();
                                tempWP._id = wpObject.getInt("_id");
                                tempWP.filename = wpObject.getString("filename");
                                tempWP.title = wpObject.getString("title");
                                tempWP.downloads = wpObject.getString("downloads");
                                tempWP.ratings = wpObject.getString("ratings");
                                tempWP.category = wpObject.getString("category");


                                Debug.v("_id" + tempWP._id + ",_Filename" + tempWP.filename);

                                // Each row is added as soon as it is parsed, so an exception
                                // midway keeps the rows already added.
                                mDB.addWps(tempWP);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * The server reply is only logged, so no caller learns whether the count was updated.
     */
    public void setRemoteDownloadsTask(String aFilename) {
        final String filename = aFilename;
        new Thread(){
            @Override
            public void run() {
                super.run();
                String dbParam = "db_set_downloads.php?filename=" + filename;
                String dbSetResult = connectRDB(ActivityBase.this, dbParam, MyDatas.mainServerID);
                Debug.v("Set Downloads Result:" + dbSetResult);
            }
        }.start();
    }

    /**
     * Like setRemoteDownloadsTask, this posts to a different script and only logs the reply.
     */
    public void setRemoteFavoriteTask(String aFilename) {
        final String filename = aFilename;
        new Thread(){
            @Override
            public void run() {
                super.run();
                String dbParam = "db_set_favorite.php?filename=" + filename;
                String dbSetResult = connectRDB(ActivityBase.this,dbParam, MyDatas.mainServerID);
                Debug.v("Set Fav Result:" + dbSetResult);
            }
        }.start();
    }



    public void initApplicationData(Activity context){
        getScreenInfo();

        MySharedPreferences mPreference = new MySharedPreferences(this);
        MyDatas.isShowAD4Check = mPreference.isShowAD4Check();

        MyDatas.isShowWPS4Check = mPreference.isShowWPSs4Check();

        MyDatas.isShowWPS4USCheck = mPreference.isShowWPSs4Check4USCountry();


        // A stored 0 means no server has been chosen yet. In that case 1 or 2 is picked at random
        // and saved, so later launches keep the same server. The sync and set tasks read this
        // value, so they need this method to run first.
        MyDatas.mainServerID = mPreference.getMainServerID();
        if(MyDatas.mainServerID == 0) {
            MyDatas.mainServerID = (new Random()).nextInt(2) + 1;
            mPreference.setMainServerID(MyDatas.mainServerID);
        }
        Debug.v("SERVER ID:" + MyDatas.mainServerID);

        MyDatas.isHasShowedRatingDialog = mPreference.getHasShowedRatingDialog();

        MyDatas.setDoneFolder();

        ActivityCategories.initCategoriesInfo();


        // Chartboost is started, told of the activity's creation, and then given the delegate, in
        // that order, so later ad callbacks reach the handlers below.
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(context);
        Chartboost.setDelegate(delegate);
    }





    /**
     * Copies the bundled asset into the app's database path once and records success in
     * preferences, so later calls return at once. On failure the flag is cleared and the method
     * calls itself again. Starting from 0, that allows up to four attempts, with retryTimes 1, 2
     * and 3.
     */
    public void initCopyDBFile(final Context aContext, int retryTimes){

        MySharedPreferences mySharedPreferences = new MySharedPreferences(aContext);

        if(mySharedPreferences.getIsInitCopyDBFile()) {
            return;
        }else {
            Debug.v("Never init copy db file");
        }

        try {
            File dbFile = aContext.getDatabasePath(MyDatabase.DB_FILENAME);

            File file = new File(dbFile.getParent());
            if (!file.exists()) {
                file.mkdirs();
            }

            dbFile.createNewFile();

            InputStream is = aContext.getAssets().open(MyDatabase.DB_FILENAME);

            if (is != null) {
                FileOutputStream dbFileFileOutputStream = new FileOutputStream(dbFile);

                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    dbFileFileOutputStream.write(buffer, 0, count);
                }

                is.close();
                dbFileFileOutputStream.close();

                Debug.v("init db file success");
                mySharedPreferences.setIsInitCopyDBFile(true);
            }
        }catch(Exception aE){
            mySharedPreferences.setIsInitCopyDBFile(false);

            if(retryTimes+1 <= 3){
                initCopyDBFile(aContext,retryTimes+1);
            }
        }
    }

    /**
     * Created as a field while the activity is built, so it is bound to that thread's looper and
     * shows its dialogs there. showRatingDialog only posts a delayed message to it.
     */
    class MyActivityBaseHandler extends Handler{

        public static final int MSG_SHOW_RATING_DIALOG = 0;
        public static final int MSG_SHOW_BUY_DIALOG = 1;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_RATING_DIALOG:
                    final MySharedPreferences mPreference = new MySharedPreferences(ActivityBase.this);
                    // The shown flag is saved before the dialog appears, so it counts as shown
                    // even if the user leaves without choosing.
                    mPreference.setHasShowedRatingDialog(true);

                    new AlertDialog.Builder(ActivityBase.this)
                            .setTitle("Rate us")
                            .setMessage(ratingAlertMsg)
                            .setPositiveButton("Rate us!", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        String packageName = getPackageName();
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + packageName)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The bonus flag is set even when opening the store fails,
                                    // because that exception is caught above.
                                    mPreference.setIsRatingBonus(true);
                                }
                            })
                            .setNegativeButton("No!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                // This message has no action.
                case MSG_SHOW_BUY_DIALOG:
                    break;
            }
        }

        public void showRatingDialog(long aDelayTime){
            sendEmptyMessageDelayed(MSG_SHOW_RATING_DIALOG,aDelayTime);
        }
    }

    public void afterBuyPremium(){
    }


    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);

        // fullADHasShowed is static, so only the first onStart in the process with a positive
        // fullADCB schedules the interstitial. The flag is set before the attempt, so a failure
        // here is not retried on later starts.
        if(!fullADHasShowed && MyDatas.fullADCB > 0) {
            //limit for fullAD
            fullADHasShowed = true;

            try {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                    MyADs fullAD = new MyADs(this);
                    Chartboost.cacheInterstitial("Default");
                    fullAD.showChartboostFullAD(MyDatas.fullADRefreshTime);
                }
            }catch (Exception aE) {
                aE.printStackTrace();
            }
        }

    }

    /**
     * Chartboost and the Umeng analytics agent are told of pause and resume; the other lifecycle
     * hooks forward only to Chartboost.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Chartboost.onPause(this);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Chartboost.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);

    }

    @Override
    public void onBackPressed() {
        // The activity's normal back behavior runs only when Chartboost reports that it did not
        // handle the back press itself.
        if (!Chartboost.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myActivityBaseHandler.removeCallbacksAndMessages(null);
        Chartboost.onDestroy(this);
    }


    /**
     * Keeps interstitials cycling. Each display or load failure re-caches the ad and schedules the
     * next full-screen ad: five minutes after a display, thirty seconds after a failure.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Debug.cb("SHOULD DISPLAY INTERSTITIAL '" + (location == null ? "null" : location));
            // Always allows the cached interstitial to show.
            return true;
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Debug.cb("DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name());
            Chartboost.cacheInterstitial("Default");
            MyADs fullAD = new MyADs(ActivityBase.this);
            fullAD.showChartboostFullAD(30*1000);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Debug.cb("DID DISPLAY INTERSTITIAL: " + (location == null ? "null" : location));
            Chartboost.cacheInterstitial("Default");
            MyADs fullAD = new MyADs(ActivityBase.this);
            fullAD.showChartboostFullAD(5*60*1000);
        }
    };

}
