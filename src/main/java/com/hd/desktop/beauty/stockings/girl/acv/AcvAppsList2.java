/*
 * Shows a list of apps fetched from a remote apps server. Each row offers to open the app if its
 * package is installed, or to open its market page if not. onCreate builds an empty list and
 * adapter, registers a package add/remove receiver, then starts SyncAppsDataFromRemote. That task
 * merges the public and other app lists and stores them through MyDatabase on a worker thread,
 * then on the UI thread redraws the adapter or shows the coming-soon image. Row icons are cached
 * as files; a missing icon is downloaded on a new thread, which posts MSG_REFRESH to MyHandler so
 * the list redraws on the main thread.
 */
package com.hd.desktop.beauty.stockings.girl.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.desktop.beauty.stockings.girl.AppUnit;
import com.hd.desktop.beauty.stockings.girl.MyDatabase;
import com.hd.desktop.beauty.stockings.girl.MySharedPreferences;
import com.hd.desktop.beauty.stockings.girl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AcvAppsList2 extends AcvBase {

	ListView mListView;
	List<AppUnit> mAppUnits;
	ImageView mComingsoonImageView;
	MyAdapter mAdapter;
	MyHandler mHandler=new MyHandler();
	
	static final int DOWNLOAD = 0, OPEN = 1;
	/**
	 * Id that onCreateDialog answers with the exit confirmation dialog.
	 */
	static final int ALERT_DIALOG = 3;
	ProgressDialog progressDialog;
	
	InstallReceiver receiver=new InstallReceiver();
	/**
	 * Redraws the list whenever any package is installed or removed, so each row's download/open
	 * button follows the new state; getView asks PackageManager again on every bind, so a redraw
	 * is the whole update.
	 */
	class InstallReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent != null)
			{
				// Acts only when the receiving context is this activity, which is the context that
				// registers it in registerReceiver().
				if (context instanceof AcvAppsList2)
				{
					String action = intent.getAction();
					if (Intent.ACTION_PACKAGE_ADDED.equals(action))
					{
						refreshList();
					}
					else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
					{
						refreshList();
					}
				}
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acv_appslist);
        initData();
        initView();
        registerReceiver();
        // Must run after initView, because onPostExecute uses mAdapter and mComingsoonImageView.
        new SyncAppsDataFromRemote().execute();
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};
    
    void initData()
    {
    	mAppUnits = new ArrayList<AppUnit>();
    }
    
    /**
     * getView recomputes each row's installed state and icon, so notifying the adapter is enough
     * to bring every visible row up to date.
     */
    void refreshList()
    {
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Lets background threads trigger refreshList: messages are handled on the looper of the
     * thread that built the handler, which is the thread constructing the activity.
     */
    class MyHandler extends Handler{
    	static final int MSG_REFRESH=0;
    	
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_REFRESH:
				refreshList();
				break;
			}
			super.handleMessage(msg);
		}
    	/**
    	 * Called from an icon download thread once the icon file has been written.
    	 */
    	public void refreshAppsList()
    	{
    		sendEmptyMessage(MSG_REFRESH);
    	}
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id)
		{
		case ALERT_DIALOG:
			dialog = new AlertDialog.Builder(this).
		            setTitle(R.string.app_name).
		            setMessage("Do you want to exit "+getString(R.string.app_name)+"?").
		            setPositiveButton("YES", new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                    // YES ends the whole process, not just this activity; NO only closes
		                    // the dialog.
		                    System.exit(0);
		                }
		            }).
		            setNegativeButton("NO", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	
		                }
		            }).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
    
	void initView() 
    {
    	mListView = (ListView)findViewById(R.id.appsList);
    	mAdapter = new MyAdapter();
    	mListView.setAdapter(mAdapter);
    	mListView.setOnItemClickListener(onItemClickListener);
    	mComingsoonImageView = (ImageView)findViewById(R.id.comingsoon);
    }
    
    void registerReceiver()
    {
    	IntentFilter filter=new IntentFilter();
    	filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    	filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    	// Package broadcasts carry a package: data URI, so a filter without this scheme would
    	// match none of them.
    	filter.addDataScheme("package");
    	
    	registerReceiver(receiver, filter);
    }
    
    class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns zero for a null list, since the sync task can replace mAppUnits with a null
			// result.
			return mAppUnits!=null && mAppUnits.size()>0?mAppUnits.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, which the click listener checks before acting.
			return position>=0 && position<mAppUnits.size()?mAppUnits.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// A new row inflates the layout and keeps its three child views in a ViewHolder; a
			// recycled row gets that holder back from the tag stored further down.
			if(convertView==null){
				LayoutInflater layoutInflater = LayoutInflater.from(AcvAppsList2.this);
				convertView = layoutInflater.inflate(R.layout.adp_appslist, null);
				viewHolder = new ViewHolder();
				viewHolder.appNameTextView = (TextView)convertView.findViewById(R.id.appName);
				viewHolder.appIconImageView = (ImageView)convertView.findViewById(R.id.appIcon);
				viewHolder.installedButton = (ImageView)convertView.findViewById(R.id.installedButton);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(viewHolder!=null){
				// recycled rows must act on the row's current position
				viewHolder.installedButton.setOnClickListener(new ItemViewOnclickListener(position));
				final AppUnit appUnit = mAppUnits.get(position);
				viewHolder.appNameTextView.setText(appUnit.appName);
				convertView.setTag(viewHolder);
				
		    	PackageManager manager = getPackageManager();
		    	PackageInfo pkgInfo = null;
		    	try {
					pkgInfo = manager.getPackageInfo(appUnit.appPKGName, 0);
				} catch (PackageManager.NameNotFoundException e) {}
				// The installed flag is written back into the AppUnit, so the click listener can
				// choose open (1) or market page (0) without asking PackageManager again.
				if(pkgInfo == null)
				{
					mAppUnits.get(position).installed = DOWNLOAD;
					viewHolder.installedButton.setImageResource(R.drawable.download);
				}
				else
				{
					mAppUnits.get(position).installed = OPEN;
					viewHolder.installedButton.setImageResource(R.drawable.open);
				}
				
				// The cache name is the URL's last path segment without its extension, plus
				// .appicon; for example, a URL ending in /img/icon.png maps to icon.appicon under
				// CACHE_DIR+PACKAGE_NAME.
				final String iconURL = appUnit.appIconURL;
				String iconName = iconURL;
				int bIndex = iconName.lastIndexOf("/");
				if(bIndex!=-1){
					iconName = iconName.substring(bIndex+1);
				}
				int eIndex = iconName.lastIndexOf(".");
				if(eIndex!=-1){
					iconName = iconName.substring(0, eIndex);
				}
				
				final	String iconFilePath = CACHE_DIR+PACKAGE_NAME+"/"+iconName+".appicon";
				final File file = new File(iconFilePath);
				// A cached file is decoded on the UI thread; the view is cleared first, so a
				// recycled row shows no other app's icon when decoding gives null.
				viewHolder.appIconImageView.setImageBitmap(null);
				if(file.exists()){
					try{
						Bitmap bitmap = BitmapFactory.decodeFile(iconFilePath);
						if(bitmap!=null){
							viewHolder.appIconImageView.setImageBitmap(bitmap);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else{
					// Copies the icon into the cache file in 1024-byte chunks; after both streams
					// close, MyHandler refreshes the list, so the next getView finds the file and
					// decodes it.
					new Thread(){
						@Override
						public void run() {
			    			try{
			    				URL url = new URL(iconURL);
					    		URLConnection conn = url.openConnection();
					    		conn.connect();
					    		InputStream is = conn.getInputStream();

					    		FileOutputStream fos = new FileOutputStream(file);

					    		byte[] buffer = new byte[1024];
					    		int readCount=0;
					    		while((readCount=is.read(buffer))!=-1){
					    			fos.write(buffer,0,readCount);
					    		}
					    		is.close();
					    		fos.close();
					    		mHandler.refreshAppsList();
			    			}catch(Exception e){
			    				// a partial icon would be taken as cached and never fetched again
			    				file.delete();
			    				e.printStackTrace();
			    			}
						}
					}.start();
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView appNameTextView;
			ImageView appIconImageView;
			ImageView installedButton;
		}
    	
		/**
		 * Holds the row position captured at bind time; getView gives each recycled view a new
		 * listener for its current row.
		 */
		class ItemViewOnclickListener implements View.OnClickListener{
			int pos = 0;
			public ItemViewOnclickListener(int position) {
				pos = position;
			}
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.installedButton:
					AppUnit app = (AppUnit) getItem(pos);
		    		if(app != null && app.installed == OPEN)
		    		{
		    			PackageManager pm = getPackageManager();
			    		Intent intent = pm.getLaunchIntentForPackage(app.appPKGName);
			    		if (intent != null)
			    		{
			    			startActivity(intent);
			    		}
		    		}
		    		else if(app != null && app.installed == DOWNLOAD)
		    		{
		    			// Not installed: opens the market details page for the app's package name.
		    			startActivity(new Intent(Intent.ACTION_VIEW, 
		    					Uri.parse("market://details?id="+app.appPKGName)));
		    		}
					break;
				}
			}
		}

    }
    
    /**
     * Progress dialog on the UI thread, network and database work in doInBackground, then dialog
     * closed and list or coming-soon image shown in onPostExecute.
     */
    class SyncAppsDataFromRemote extends AsyncTask<String, Integer, Boolean>{
		List<AppUnit> appUnits;
 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AcvAppsList2.this, "Loading...", "Please wait...");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
	    	MySharedPreferences mySharedPreferences = new MySharedPreferences(AcvAppsList2.this);
	    	String appsServer = mySharedPreferences.getAppsServer();
	    	// Both lists come from native methods declared in AcvBase, each given the apps server
	    	// name read from preferences.
	    	appUnits = getAllPublicApps(AcvAppsList2.this,appsServer);
	    	ArrayList<AppUnit> otherAppsList = getAllApps(AcvAppsList2.this, appsServer);
	    	// Other apps are merged by package name; the inner loop scans only the first
	    	// appUnitsSize entries, the original public apps. For example, public [a,b] and other
	    	// [b,c] give [a,b,c].
	    	if(appUnits!=null && appUnits.size()>0){
	    		int appUnitsSize = appUnits.size();
	    		if(otherAppsList!=null && otherAppsList.size()>0){
	    			int otherAppsListSize = otherAppsList.size();
	    			// append each other app once, unless a public app has the same package
	    			for(int j=0;j<otherAppsListSize;j++){
	    				AppUnit otherAppUnit = otherAppsList.get(j);
	    				boolean found = false;
	    				for(int i=0;i<appUnitsSize;i++){
	    					AppUnit publicAppUnit = appUnits.get(i);
	    					if(publicAppUnit.appPKGName.equals(otherAppUnit.appPKGName)){
	    						found = true;
	    						break;
	    					}
	    				}
	    				if(!found){
	    					appUnits.add(otherAppUnit);
	    				}
	    			}
	    		}
			}
	    	else{
	    		// With no public apps, the other list is used as it is, which may be null or
	    		// empty.
	    		appUnits=otherAppsList;
	    	}
	    	
	    	// Only a non-empty list is saved to MyDatabase and reported as success.
	    	if(appUnits!=null && appUnits.size()>0){
	    		MyDatabase mDB = new MyDatabase(AcvAppsList2.this);
	    		mDB.syncAllApps(appUnits);
	    		mDB.close();
	    		return true;
	    	}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mAppUnits = appUnits;
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// False shows the coming-soon image in place of the empty list.
			if(result){
				mAdapter.notifyDataSetChanged();
				mComingsoonImageView.setVisibility(View.GONE);
			}
			else{
				mComingsoonImageView.setVisibility(View.VISIBLE);
			}
		}
    }
    
    @Override
    public boolean onKeyDown(int curKey, KeyEvent evt) {
		switch(curKey) {
		// Back finishes only this activity and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(curKey, evt);
	}
}
