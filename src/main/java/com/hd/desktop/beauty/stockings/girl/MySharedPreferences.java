package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;
import android.content.SharedPreferences;

import com.hd.desktop.beauty.stockings.girl.acv.AcvBase;

public class MySharedPreferences
{
    Context mContext;
    SharedPreferences mPreferences;

    public MySharedPreferences(Context context)
    {
        mContext = context;
        mPreferences = mContext.getSharedPreferences("shared",Context.MODE_PRIVATE );
    }

    private String fistTimeUseApp = "fistTimeUseApp";
    private String showWPSs4Check = "showWPSs4Check";
    private String showWPSs4Check4USCountry = "showWPSs4Check4USCountry";
    private String showAD4Check = "showAD4Check";

    public void setShowWPSs4Check(boolean aShowWPSs4Check)
    {
        Debug.v("OLD:"+isShowWPSs4Check()+",NEW:"+aShowWPSs4Check);
        if((isShowWPSs4Check()||aShowWPSs4Check)&&(!isShowWPSs4Check()||!aShowWPSs4Check))
        {
            Debug.v("***NEED UPDATE:setShowWPSs4Check");
            MyDatas.needUpdateAllViews = true;
            MyDatas.isShowWPS4Check = aShowWPSs4Check;
        }
        mPreferences.edit().putBoolean(showWPSs4Check, aShowWPSs4Check).commit();
    }

    public boolean isShowWPSs4Check()
    {
        return mPreferences.getBoolean(showWPSs4Check, MyDatas.isShow4CheckDefault);
    }

    public void setShowWPSs4Check4USCountry(boolean aShowWPSs4Check4USCountry)
    {

        Debug.v("OLD 4US:"+isShowWPSs4Check4USCountry()+",NEW 4US:"+aShowWPSs4Check4USCountry);
        if((isShowWPSs4Check4USCountry()||aShowWPSs4Check4USCountry)&&(!isShowWPSs4Check4USCountry()||!aShowWPSs4Check4USCountry))
        {
            Debug.v("***NEED UPDATE:setShowWPSs4Check4USCountry");
            MyDatas.needUpdateAllViews = true;
            MyDatas.isShowWPS4USCheck = aShowWPSs4Check4USCountry;
        }
        mPreferences.edit().putBoolean(showWPSs4Check4USCountry, aShowWPSs4Check4USCountry).commit();
    }

    public boolean isShowWPSs4Check4USCountry()
    {
        return mPreferences.getBoolean(showWPSs4Check4USCountry, MyDatas.isShow4CheckDefault);
    }

    public void setShowAD4Check(boolean aShowAD4Check)
    {
        if((isShowAD4Check()||aShowAD4Check)&&(!isShowAD4Check()||!aShowAD4Check))
        {
            MyDatas.isShowAD4Check = aShowAD4Check;
        }
        mPreferences.edit().putBoolean(showAD4Check, aShowAD4Check).commit();
    }

    public boolean isShowAD4Check()
    {
        return mPreferences.getBoolean(showAD4Check, MyDatas.isShow4CheckDefault);
    }

    private String currentTime = "currentTime";
    public void saveFirstTimeOpenThisApp( long currentTimeLong)
    {
        try
        {
            SharedPreferences.Editor editor= mPreferences.edit();
            editor.putLong(currentTime, currentTimeLong);
            editor.commit();
        }
        catch (Exception e){e.printStackTrace();}
    }

    public long getFirstTimeOpenThisApp()
    {
        return mPreferences.getLong(currentTime,0);
    }

    private String premium = "premium";
    public void setIsPremium(boolean aIsPremium)
    {
        try
        {
            SharedPreferences.Editor editor= mPreferences.edit();
            editor.putBoolean(premium, aIsPremium);
            editor.commit();
        }
        catch (Exception e){e.printStackTrace();}
    }

    public boolean getIsPremium()
    {
        return mPreferences.getBoolean(premium,false);
    }

    private String mainServer = "mainServer";
    public void setMainServerID(int aMainServerID)
    {
        try
        {
            SharedPreferences.Editor editor= mPreferences.edit();
            editor.putInt(mainServer, aMainServerID);
            editor.commit();
        }
        catch (Exception e){e.printStackTrace();}
    }

    public int getMainServerID()
    {
        return mPreferences.getInt(mainServer,0);
    }

    private String mainServerName = "mainServerName";
    public void setMainServer(String aMainServer)
    {
        try
        {
            SharedPreferences.Editor editor= mPreferences.edit();
            editor.putString(mainServerName, aMainServer);
            editor.commit();
        }
        catch (Exception e){e.printStackTrace();}
    }

    public String getMainServer()
    {
        return mPreferences.getString(mainServerName,AcvBase.DEFAULT_MAINSERVER);
    }

    private String appsServerName = "appsServerName";
    public void setAppsServer(String aAppsServer)
    {
        try
        {
            SharedPreferences.Editor editor= mPreferences.edit();
            editor.putString(appsServerName, aAppsServer);
            editor.commit();
        }
        catch (Exception e){e.printStackTrace();}
    }

    public String getAppsServer()
    {
        return mPreferences.getString(appsServerName,AcvBase.DEFAULT_APPSSERVER);
    }

    private String hasShowedRatingDialog = "hasShowedRatingDialog";
    public void setHasShowedRatingDialog(boolean aHasShowedRatingDialog)
    {
        try
        {
            SharedPreferences.Editor editor= mPreferences.edit();
            editor.putBoolean(hasShowedRatingDialog, aHasShowedRatingDialog);
            editor.commit();
        }
        catch (Exception e){e.printStackTrace();}
    }

    public boolean getHasShowedRatingDialog()
    {
        return mPreferences.getBoolean(hasShowedRatingDialog,false);
    }


    private String ratingBonus = "ratingBonus";
    public void setIsRatingBonus(boolean aIsRatingBonus)
    {
        try
        {
            SharedPreferences.Editor editor= mPreferences.edit();
            editor.putBoolean(ratingBonus, aIsRatingBonus);
            editor.commit();
        }
        catch (Exception e){e.printStackTrace();}
    }

    public boolean getIsRatingBonus()
    {
        return mPreferences.getBoolean(ratingBonus,false);
    }

    private String is_init_copy_db_file = "is_init_copy_db_filev1";
    public void setIsInitCopyDBFile(boolean isInitCopyDBFile)
    {
        mPreferences.edit().putBoolean(is_init_copy_db_file, isInitCopyDBFile).apply();
    }

    public boolean getIsInitCopyDBFile()
    {
        return mPreferences.getBoolean(is_init_copy_db_file,false);
    }
}
