/*
 * Base activity holding shared constants, native entry points and common menu handling. The static
 * block loads the native library before any native method can run. onCreate records the screen
 * size. The options menu either clears the icon cache on a background task, with the
 * BASE_DIALOG_CLEARING progress dialog shown meanwhile, or opens AcvAppsList2. Helpers read
 * streams into strings or byte arrays and delete folder trees recursively.
 */
package com.hd.desktop.beauty.stockings.girl.acv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.hd.desktop.beauty.stockings.girl.AppUnit;
import com.hd.desktop.beauty.stockings.girl.R;
import com.hd.desktop.beauty.stockings.girl.ServerUnit;
import com.hd.desktop.beauty.stockings.girl.Wall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AcvBase extends Activity {

    public static final String DEFAULT_MAINSERVER = "funpok";
    public static final String DEFAULT_APPSSERVER = "idomob";
    
	
	/**
	 * These are native methods; their code comes from the library loaded in the static block
	 * below, and class initialization fails if that library cannot be loaded.
	 */
	public native byte[] mIConnect(Context context, String server, String imageName, String type);
	public native byte[] mTConnect(Context context, String server, String imageName, String type);
	public native ServerUnit getAllServers(Context context);
	public native ArrayList<AppUnit> getAllApps(Context context, String appsServer);
	public native ArrayList<AppUnit> getAllPublicApps(Context context, String appsServer);
	public native ArrayList<Wall> getPageData(Context context, String url);
	public native ArrayList<String> getAllPages(Context context, String server, String category, String bigPage, String activityName);
    
    static {
		System.loadLibrary("test");
	}
    
    public static String CATEGORY_NAME = "All";
	static final String TYPE_WALLPAPER = "wallpaper";
	
	static final int PAGENUM = 6;
    static final int CATEGORY_IMAGE_WIDTH = 640;
	static final int CATEGORY_IMAGE_HEIGHT = 120;
	static final int LOAD_EVERY_PAGE_CATEGORY = 6;
	
	static final int OUTLET_WIDTH = 160;
	static final int OUTLET_HEIGHT = 140;
	static final int THUMB_WIDTH = 160;
	static final int THUMB_HEIGHT = 120;
	static final int LOAD_REMOTE_EVERY_PAGE = 18;
    
	static final int  UPDATE_VERSION_CODE = 10;
	public String update = UPDATE_VERSION_CODE + "";
	int indexNum=0;
	/**
	 * Root of the on-disk cache: AcvAppsList2 writes icons under CACHE_DIR+PACKAGE_NAME+"/", and
	 * ClearCacheTask empties that same folder.
	 */
	static final String CACHE_DIR = "/sdcard/cache/";
	int contentLength=0;
	int screenWidth,screenHeight;
	
	static final int BASE_DIALOG_CLEARING = 1;
	public static final String PACKAGE_NAME = "com.hd.desktop.beauty.stockings.girl";
	
	static final  String IM_AD_ID = "YOUR_IM_AD_ID";
	static final String MM_AD_ID = "YOUR_MM_AD_ID";
	static final String AD_ID = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getScreenInfo();
	}
	
	/**
	 * hiddenTitlebar calls requestWindowFeature, which must happen before setContentView, so
	 * fullScreen has to be called before any content is set.
	 */
	void fullScreen()
	{
		hiddenStatusbar();
		hiddenTitlebar();
	}
	
	void hiddenStatusbar()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	void hiddenTitlebar()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Lines are joined without their line breaks, so input "a\nb" becomes "ab"; the stream is read
	 * as UTF-8.
	 */
	public String inputStream2String(InputStream is) throws Exception{
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		StringBuilder result = new StringBuilder();
		String line="";
		while ((line = bufferReader.readLine()) != null){
			result.append(line);
		}
		return result.toString();
	}
	
	/**
	 * Reads the whole stream in 1024-byte chunks and closes it; returns null for a null stream or
	 * when reading throws.
	 */
	public byte[] is2byte(InputStream inStream){
		byte[] byte_return=null;
		try {
			if (inStream != null) {
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int k = -1;
				while ((k = inStream.read(buffer)) !=-1) {
					outStream.write(buffer, 0, k);
				}
				byte_return= outStream.toByteArray();
				inStream.close();
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byte_return;
	}
	
	void getScreenInfo(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// density is fixed at 1, so screenWidth and screenHeight hold the raw pixel size of the
		// default display.
		float density = 1.0f;
		screenWidth = Math.round(dm.widthPixels * density);
		screenHeight = Math.round(dm.heightPixels * density);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case R.id.clear:
			new ClearCacheTask().execute();
			break;
		case R.id.more_apps:
			Intent intent = new Intent(AcvBase.this, AcvAppsList2.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	class ClearCacheTask extends AsyncTask<Integer, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			showDialog(BASE_DIALOG_CLEARING);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The cache folder is created again after deletion, so later icon writes in
			// AcvAppsList2 have a directory to write into.
			removeDialog(BASE_DIALOG_CLEARING);
			String folderName = CACHE_DIR+PACKAGE_NAME+"/";
    		File app_local_path = new File(folderName);
    		if(!app_local_path.exists())
    		{
    			app_local_path.mkdirs();
    		}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			String path = CACHE_DIR+PACKAGE_NAME+"/";
			delFolder(path);
			return true;
		}
	}
	
	/**
	 * Empties the folder first, because File.delete removes only empty directories; any exception
	 * is printed and swallowed.
	 */
	public static void delFolder(String folderPath) {  
        try {  
        	delAllFile(folderPath); //同时删除文件夹中的文件  
            java.io.File myFilePath = new java.io.File(folderPath);  
            myFilePath.delete(); //删除空文件夹  
        } catch (Exception e) {
        	e.printStackTrace();
        }  
  
    }
	
	/**
	 * Returns true only if at least one subdirectory was found; a missing path or a plain file
	 * returns false, and file deletions are not checked.
	 */
	public static boolean delAllFile(String path) {  
        boolean flag = false;  
        File file = new File(path);  
        if (!file.exists()) {  
          return flag;  
        }  
        if (!file.isDirectory()) {  
          return flag;  
        }  
        String[] tempList = file.list();  
        File temp = null;  
        for (int i = 0; i < tempList.length; i++) {  
           if (path.endsWith(File.separator)) {  
                 temp = new File(path + tempList[i]);
           }  
           else {  
               temp = new File(path + File.separator + tempList[i]);  
           }
           if (temp.isFile()) {  
        	   temp.delete();
           }
           // Subdirectories are emptied recursively and then removed through delFolder.
           if (temp.isDirectory()) {  
              delAllFile(path+"/"+ tempList[i]);
              delFolder(path+"/"+ tempList[i]);
              flag = true;  
           }  
        }  
        return flag;  
      }  

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id)
		{
		case BASE_DIALOG_CLEARING:
			dialog = new ProgressDialog(AcvBase.this);
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(true);
			((ProgressDialog)dialog).
			setMessage(getString(R.string.clearCache));
			// removeDialog in ClearCacheTask discards this dialog, so each cache clear builds a
			// new one.
			dialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
