package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyDatas
{
    public static final int THUMB_COLUMN_NUMS = 2;
    public static final int THUMB_ROW_NUMS = 4;
    public static final int PERPAGE_SHOW_NUM = THUMB_COLUMN_NUMS * THUMB_ROW_NUMS;
    public static boolean QUERY_DB_BY_ICHECK = true;
    public static boolean IS_FIRSTLOGIN_NEW = true;
    public static String global_current_category = "All";
    public static final String DONE_FOLDER = "/DONE/";
    public static final String DONE_4US_FOLDER = "/DONE_4US/";
    public static final String DONE_PRE_FOLDER = "/DONE_PRE/";
    public static String myDoneFolder = DONE_4US_FOLDER;
    public static boolean in4usCountry = true;
    public static boolean isShowWPS4Check = true;
    public static boolean isShowWPS4USCheck = true;
    public static boolean isShowAD4Check = true;
    public static boolean isShow4CheckDefault = true;
    public static int mainServerID = 0;
    public static boolean isHasShowedRatingDialog = true;
    public static boolean isBonusTooOver = true;

    public static void setDoneFolder()
    {
        if (isShowWPS4Check)
        {
            myDoneFolder = MyDatas.DONE_PRE_FOLDER;
        }
        else if (isShowWPS4USCheck)
        {
            myDoneFolder = MyDatas.DONE_4US_FOLDER;
        }
        else
        {
            myDoneFolder = MyDatas.DONE_FOLDER;
        }
        Debug.v("DONE_FOLDER:" + myDoneFolder);
    }

    public static final String BLOCKED_CATEGORY = "1";
    public static final String DB_SELECT_BONUS_4ALL = "icheck < 0";
    public static final String DB_SELECT_BONUS_4US = "icheck = -1";
    public static final String DB_SELECT_4US = "icheck > 0";
    public static final String DB_SELECT_4CEHECK = "icheck = 1";
    public static final String DB_SELECT_4DONE = "icheck >= 0";
    public static final int DEFAULT = 0;
    public static final int EVERYTIME_GET_DB_NUM = 128;
    public static final int EVERYTIME_SYNC_NUM = 32;
    public static final String RENEW_DATE = "2018-10-2 19:30:00";
    public static final int WAIT_WPS4CHECK_HOUR = 4;
    public static final int WAIT_AD4CHECK_HOUR = 24;

    public static String inputStream2String (InputStream in_st)
    {
        String s = null;
        try
        {
            BufferedReader buff = new BufferedReader(new InputStreamReader(in_st, "UTF-8"));
            StringBuilder data = new StringBuilder();
            while (true)
            {
                String line = buff.readLine();
                if (line == null)
                {
                    break;
                }
                data.append(line);
            }
            s = data.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static final int FORCE_NOT_4CHECK = 1;
    public static final int FORCE_4US_CHECK = -2;
    public static final int FORCE_4CHECK = -1;

    public static final String SERIES_NUMBER = "";
    public static boolean isEmulator(Context mContext)
    {
        return false;
    }

    public static void setNeed4Check(Context mContext)
    {
        try
        {
            MySharedPreferences mPreferences = new MySharedPreferences(mContext);
            in4usCountry = false;
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String countryName = tm.getSimCountryIso().toUpperCase().trim();
            if(countryName==null || countryName.equals("US") || countryName.equals("SG") || countryName.equals("CN") || countryName.equals(""))
            {
                in4usCountry = true;
                ActivityBase.ratingAlertMsg = "Rating us on google play!";
            }
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dataFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

            String currentDateStr = dataFormat.format(new Date());
            Date renewDate = dataFormat.parse(MyDatas.RENEW_DATE);
            Date currentDate = dataFormat.parse(currentDateStr);

            Long currentTime = currentDate.getTime();
            Long renewTime = renewDate.getTime();

            if(mPreferences.getFirstTimeOpenThisApp()<=0)//first
            {
                mPreferences.saveFirstTimeOpenThisApp(currentTime);
            }

            Long firstOpenTime = mPreferences.getFirstTimeOpenThisApp();
            Long spaceRenewTime = currentTime-renewTime;
            Long spaceOpenTime = currentTime-firstOpenTime;

            float spaceRenewHour = spaceRenewTime/(float)(1*60*60*1000);
            float spaceOpenHour = spaceOpenTime/(float)(1*60*60*1000);
            int intIsShowAll = Integer.parseInt(isShowAll);
            int intIsShowAd = Integer.parseInt(isShowAD);
            Debug.v("**** S ALL" + intIsShowAll + ",S AD:" + intIsShowAd + "isIn4USCountry:" + in4usCountry);
            switch (intIsShowAll)
            {
                case FORCE_NOT_4CHECK:{
                    isShowWPS4Check = false;
                    isShowWPS4USCheck = false;
                    break;}
                case FORCE_4US_CHECK:{
                    isShowWPS4Check = false;
                    isShowWPS4USCheck = false;
                    if(in4usCountry && spaceOpenHour < 24)
                    {
                        isShowWPS4USCheck = true;
                    }
                    break;}
                case FORCE_4CHECK:{
                    isShowWPS4Check = true;
                    isShowWPS4USCheck = true;
                    break;}
                default:{
                    if(isEmulator(mContext))
                    {
                        isShowWPS4Check = true;
                        isShowWPS4USCheck = true;
                    }
                    else
                    {
                        isShowWPS4Check = false;
                        isShowWPS4USCheck = false;
                        if(spaceRenewHour < WAIT_WPS4CHECK_HOUR)
                        {
                            isShowWPS4Check = true;
                            isShowWPS4USCheck = true;
                        }
                        else if(in4usCountry && spaceOpenHour < WAIT_WPS4CHECK_HOUR)
                        {
                            isShowWPS4Check = false;
                            isShowWPS4USCheck = true;
                        }
                    }
                }
            }

            switch (intIsShowAd)
            {
                case FORCE_NOT_4CHECK:{
                    isShowAD4Check = false;
                    break;}
                case FORCE_4US_CHECK:{
                    isShowAD4Check = false;
                    if(in4usCountry)
                    {
                        isShowAD4Check = true;
                    }
                    break;}
                case FORCE_4CHECK:{
                    isShowAD4Check = true;
                    break;}
                default:
                {
                    if(isEmulator(mContext))
                    {
                        isShowAD4Check = true;
                    }
                    else
                    {
                        if(in4usCountry)
                        {
                            isShowAD4Check = false;
                            if(spaceOpenHour < WAIT_AD4CHECK_HOUR)
                            {
                                isShowAD4Check = true;
                            }
                        }
                        else
                        {
                            isShowAD4Check = false;
                        }
                    }
                }
            }

            setDoneFolder();
            mPreferences.setShowAD4Check(isShowAD4Check);
            mPreferences.setShowWPSs4Check(isShowWPS4Check);
            mPreferences.setShowWPSs4Check4USCountry(isShowWPS4USCheck);
        }
        catch (Exception e){e.printStackTrace();}
    }

    public static  String serverIDX = "0";
    public static  String isShowRatingDialog = "0";
    public static  String needUpdateVersion = "0";
    public static String updatePkg = "";
    public static String updateMessage = "";
    public static String isShowAll = "0";
    public static  String isShowAD = "0";
    public static  String isShowOtherAD = "0";
    public static  int bannerFB = 1;
    public static  int bannerADMOB = 1;
    public static  int bannerAMAZON = 1;
    public static  int fullADCB = -1;
    public static  int fullADAMAZON = -1;
    public static  int fullADFB = -1;
    public static  int fullADSort = -1;
    public static  int isShowMyAD =  -1;
    public static  int fullADRefreshTime =  60000;
    public static  int amazonADRefreshTime =  30000;
    public static int adSpaceLayout = -1;
    public static boolean  needUpdateAllViews = false;
    public static int config_success = 0;

}
