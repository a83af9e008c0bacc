/*
 * Shows a list of apps fetched from a server, marking each as installed or not, and lets the user
 * open it or go to its store page. On create, the activity builds the list view, registers for
 * package install and remove broadcasts, and starts SyncAppsDataFromRemote. That task merges the
 * public and other app lists into mAppUnits, stores them through MyDatabase, and refreshes the
 * adapter. Each row checks PackageManager for install state and loads its icon from a local cache
 * file. If the file is missing, a thread downloads it and then asks MyHandler to refresh the list
 * on the main thread.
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

public class AcvAppsList extends AcvBase {
	ListView mListView;
	MyAdapter mAdapter;
	ImageView mComingsoonImageView;
	/**
	 * Created during activity construction, so it is bound to the main thread's looper; background
	 * threads post through it to touch the adapter.
	 */
	MyHandler mHandler=new MyHandler();
	List<AppUnit> mAppUnits;
	/**
	 * Row clicks do nothing here; actions come only from each row's installedButton through
	 * ItemViewOnclickListener.
	 */
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	InstallReceiver receiver=new InstallReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_appslist);
		// initView must run before the task starts, because onPostExecute and the receiver both
		// call into mAdapter.
		initData();
		initView();
		registerReceiver();
		
		new SyncAppsDataFromRemote().execute();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	void initData(){
		mAppUnits=new ArrayList<AppUnit>();
	}
	
	void refreshList(){
		mAdapter.notifyDataSetChanged();
	}
	
	void initView(){
		mListView=(ListView)findViewById(R.id.appsList);
		mAdapter=new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		mComingsoonImageView=(ImageView)findViewById(R.id.comingsoon);
	}
	
	/**
	 * 注册广播,用于跟踪记录应用状态
	 */
	void registerReceiver(){
		// The "package" data scheme is required, since these package broadcasts carry a package:
		// URI and would not match a filter without it.
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 异步线程连接服务器主机同步应用列表信息并更新到数据库
	 *
	 */
	class SyncAppsDataFromRemote extends AsyncTask<String, Integer, Boolean>{
		List<AppUnit> appUnits;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=ProgressDialog.show(AcvAppsList.this, "Loading...", "Please wait...");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			//通过网络接口获取公共应用列表
			MySharedPreferences mySharedPreferences=new MySharedPreferences(AcvAppsList.this);
			String appsServer=mySharedPreferences.getAppsServer();
			// appUnits is replaced here, so the list becomes whatever the public fetch returned,
			// possibly null or empty.
			appUnits=getAllPublicApps(AcvAppsList.this,appsServer);
			//获取其它应用列表
			ArrayList<AppUnit> otherAppsList=getAllApps(AcvAppsList.this,appsServer);
			// Public apps keep their order first; other apps are appended only if no public entry
			// has the same package name. For example, public [A,B] and other [B,C] give [A,B,C].
			if(appUnits!=null && appUnits.size()>0){
				int appUnitsSize=appUnits.size();
				if(otherAppsList!=null && otherAppsList.size()>0){
					int otherAppsListSize=otherAppsList.size();
					//只添加公共应用列表中没有的应用
					for(int j=0;j<otherAppsListSize;j++){
						AppUnit otherAppUnit=otherAppsList.get(j);
						boolean exists=false;
						for(int i=0;i<appUnitsSize;i++){
							AppUnit publicAppUnit=appUnits.get(i);
							if(publicAppUnit.appPKGName.equals(otherAppUnit.appPKGName)){
								exists=true;
								break;
							}
						}
						if(!exists){
							appUnits.add(otherAppUnit);
						}
					}
				}
			}else{
				// With no public apps, the other list is used as is, and it may be null; getCount
				// treats null as zero rows.
				appUnits=otherAppsList;
			}
			
			boolean found=false;
			// true is returned only when at least one app was found and synced, which decides
			// whether the "coming soon" image is shown or hidden.
			if(appUnits!=null && appUnits.size()>0){
				MyDatabase mDB=new MyDatabase(AcvAppsList.this);
				mDB.syncAllApps(appUnits);
				mDB.close();
				found=true;
			}
			return found;
		}
		
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);
	    	mAppUnits = appUnits;
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(result){
				mAdapter.notifyDataSetChanged();
				mComingsoonImageView.setVisibility(View.GONE);
			}else{
				mComingsoonImageView.setVisibility(View.VISIBLE);
			}
	    }
	}
	
	/**
	 * 监听应用是否安装或者卸载
	 */
	class InstallReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Install and remove both just refresh the list; getView then queries PackageManager
			// again, so the download/open icons follow the device's current state.
			if(intent!=null && context instanceof AcvAppsList){
				String action=intent.getAction();
				if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
					refreshList();
				}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
					refreshList();
				}
			}
		}
	}
	
	/**
	 * 在主线程刷新列表
	 */
	class MyHandler extends Handler{
		static final int MSG_REFRESH=0;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_REFRESH:
				refreshList();
				break;
			}
			super.handleMessage(msg);
		}
		
		/**
		 * Safe to call from any thread: it only sends a message, and refreshList then runs in
		 * handleMessage on the handler's thread.
		 */
		public void refreshAppsList(){
			sendEmptyMessage(MSG_REFRESH);
		}
	}
	
	class MyAdapter extends BaseAdapter{
		class ViewHolder{
			TextView appNameTextView;
			ImageView appIconImageView;
			ImageView installedButton;
		}
		
		class ItemViewOnclickListener implements View.OnClickListener{
			int pos=0;
			public ItemViewOnclickListener(int position) {
				pos=position;
			}

			@Override
			public void onClick(View v) {
				// The installed flag read here is the one getView last wrote for this position, so
				// a click reflects the install state at the row's last binding.
				switch (v.getId()){
					case R.id.installedButton:{
						AppUnit app=(AppUnit)getItem(pos);
						if(app!=null && app.installed==OPEN){
							PackageManager pm=getPackageManager();
							Intent intent=pm.getLaunchIntentForPackage(app.appPKGName);
							if(intent!=null){
								startActivity(intent);
							}
						}else if(app!=null && app.installed==DOWNLOAD){
							// Not-installed apps open a market details URI built from the package
							// name, so the store page for that exact package is shown.
							startActivity(new Intent(Intent.ACTION_VIEW, 
				                    Uri.parse("market://details?id="+app.appPKGName)));
						}
					}break;
				}
			}
		}

		@Override
		public int getCount() {
			// Covers both a null list and an empty list, because the sync can leave mAppUnits
			// null.
			if(mAppUnits!=null && mAppUnits.size()>0){
				return mAppUnits.size();
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null, which the click listener checks before acting.
			if(position>=0 && position<mAppUnits.size()){
				return mAppUnits.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				LayoutInflater layoutInflater=LayoutInflater.from(AcvAppsList.this);
				convertView=layoutInflater.inflate(R.layout.adp_appslist,null);
				viewHolder=new ViewHolder();
				viewHolder.appNameTextView=(TextView)convertView.findViewById(R.id.appName);
				viewHolder.appIconImageView=(ImageView)convertView.findViewById(R.id.appIcon);
				viewHolder.installedButton=(ImageView)convertView.findViewById(R.id.installedButton);
			}else{
				// The holder is stored with setTag further down, on every bind, so a recycled view
				// always has it.
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			if(viewHolder!=null){
				//复用的行也要绑定当前位置
				viewHolder.installedButton.setOnClickListener(new ItemViewOnclickListener(position));
				// A new listener is attached on every bind, so a recycled row acts on its current
				// position and not the one it was inflated for.
				AppUnit appUnit=mAppUnits.get(position);
				viewHolder.appNameTextView.setText(appUnit.appName);
				convertView.setTag(viewHolder);
				
				//检查应用是否已安装
				PackageManager manager=getPackageManager();
				PackageInfo pkgInfo=null;
				try {
					pkgInfo=manager.getPackageInfo(appUnit.appPKGName, 0);
				} catch (PackageManager.NameNotFoundException e) {}
				// NameNotFoundException leaves pkgInfo null, which counts as not installed. The
				// result is written back to the AppUnit so clicks can use it.
				if(pkgInfo==null){
					mAppUnits.get(position).installed=DOWNLOAD;
					viewHolder.installedButton.setImageResource(R.drawable.download);
				}else{
					mAppUnits.get(position).installed=OPEN;
					viewHolder.installedButton.setImageResource(R.drawable.open);
				}
				
				//从本地获取appIcon
				final String iconURL=appUnit.appIconURL;
				// The cache file name is the URL's last path segment without its extension, with
				// ".appicon" added. For example, "a/b/foo.png" gives "foo.appicon".
				String iconName=iconURL;
				int beginIndex=iconName.lastIndexOf("/");
				if(beginIndex!=-1){
					iconName=iconName.substring(beginIndex+1);
				}
				int endIndex=iconName.lastIndexOf(".");
				if(endIndex!=-1){
					iconName=iconName.substring(0,endIndex);
				}
				iconName=CACHE_DIR + PACKAGE_NAME + "/"+iconName+".appicon";
				final File file=new File(iconName);
				// The icon is cleared first, so a recycled row never keeps another app's icon
				// while its own is missing or fails to decode.
				viewHolder.appIconImageView.setImageBitmap(null);
				if(file.exists()){//从存储设备
					try {
						Bitmap bitmap=BitmapFactory.decodeFile(iconName);
						if(bitmap!=null){
							viewHolder.appIconImageView.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{//从网络下载
					// Each bind that finds no cached file starts a new download, and only a
					// successful download triggers the refresh that shows the icon.
					new Thread(){
						public void run() {
							try {
								URL url=new URL(iconURL);
								URLConnection conn=url.openConnection();
								conn.connect();
								InputStream is = conn.getInputStream();
								FileOutputStream fos=new FileOutputStream(file);
								byte[] buffer=new byte[1024];
								int bytesLength=-1;
								// The response is copied in 1024-byte chunks until read returns -1
								// at end of stream.
								while((bytesLength=is.read(buffer))!=-1){
									fos.write(buffer,0,bytesLength);
								}
								is.close();
								fos.close();
								//下载成功，刷新列表
								mHandler.refreshAppsList();
							} catch (Exception e) {
								// a partial icon would be taken as cached and never fetched again
								file.delete();
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
			
			return convertView;
		}

	}
	
	//弹出提示框
	ProgressDialog progressDialog;
    static final int DOWNLOAD	=0;
    static final int OPEN		=1;
    static final int ALERT_DIALOG=3;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case ALERT_DIALOG:
			dialog=new AlertDialog.Builder(AcvAppsList.this)
			.setTitle(R.string.app_name)
			.setMessage("Do you want to exit "+getString(R.string.app_name)+"?")
			.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// YES ends the whole process at once, not just this activity.
					System.exit(0);
				}
			})
			.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always opens the exit dialog. Returning true consumes the key, so the
		// activity is not finished unless YES is chosen.
		boolean returnResult=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showDialog(ALERT_DIALOG);
			break;
		default:
			returnResult=super.onKeyDown(keyCode, event);
			break;
		}
		return returnResult;
	}
}
