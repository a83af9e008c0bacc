/*
 * Fetches a JSON list of other apps in the background, shows it in a list, and lets each row
 * either open an installed app or go to its market page. The worker thread fills a list of its own
 * and then posts it to moreAppsViewHandler, which adds it to mAppUnits and refreshes the adapter on
 * the thread that built the activity. MyAdapter checks install state every time a row is drawn
 * and stores it in the unit's installed field. ItemViewOnclickListener reads that field when a row
 * is clicked.
 * InstallReceiver, once registered, refreshes the rows when packages are added or removed.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMoreApps extends ActivityBase
{
	/**
	 * These match the values getView writes into AppUnit.installed: 0 when the package lookup
	 * fails, 1 when it succeeds.
	 */
	final static int DOWNLOAD = 0;
	final static int OPEN = 1;
	MyAdapter myAdapter;
	ListView myAppList;
	/**
	 * Filled from the download thread's list on the activity's thread and read by the adapter; it
	 * stays empty when the fetch or parse fails, so the list then shows no rows.
	 */
	ArrayList<AppUnit> mAppUnits = new ArrayList<AppUnit>();
	/**
	 * Created along with the activity's fields, so its messages are handled on the activity's
	 * thread rather than on the download thread.
	 */
	MoreAppsViewHandler moreAppsViewHandler = new MoreAppsViewHandler();
	InstallReceiver receiver = new InstallReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_apps);
		initViews();
		registerReceiver();
		// The adapter must exist before the fetch starts, because the handler only refreshes when
		// myAdapter is non-null.
		getAppsFromRemote();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void initViews()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.more_apps));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		myAppList = (ListView) findViewById(R.id.list_more_apps);
		myAdapter = new MyAdapter();
		myAppList.setAdapter(myAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			default:
		}
		return super.onOptionsItemSelected(item);
	}

	class InstallReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The instanceof check means the receiver acts only when it was registered through
			// this activity.
			if (intent != null && context instanceof ActivityMoreApps)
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

	void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
	}

	/**
	 * No reload is needed: redrawing makes getView query the package manager again, which flips
	 * rows between the download and open icons.
	 */
	void refreshList()
	{
		myAdapter.notifyDataSetChanged();
	}

	public void getAppsFromRemote()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				Looper.prepare();
				ArrayList<AppUnit> appUnits = new ArrayList<AppUnit>();
				// On a null result the list stays empty, but the refresh message below is still
				// sent.
				String result = connectAppsJson(ActivityMoreApps.this, "apps.json");
				if (result != null)
				{
					Debug.v("MORE APPS REsult:" + result);
					JSONObject jsonTopObject;
					try
					{
						jsonTopObject = new JSONObject(result);
						if (jsonTopObject != null)
						{
							// appsURL and apps are both required keys; getString and getJSONArray
							// throw when either is missing, which lands in the catch and skips
							// every entry.
							String appsURL = jsonTopObject.getString("appsURL");
							String thisAppPkgName = getPackageName();
							JSONArray jsonAppsArray = new JSONObject(result).getJSONArray("apps");
							if (jsonAppsArray != null && appsURL != null)
							{
								for (int i = 0; i < jsonAppsArray.length(); i++)
								{
									JSONObject jsonAppObject = jsonAppsArray.getJSONObject(i);
									if (jsonAppObject != null)
									{
										AppUnit appUnit = new AppUnit();
										appUnit.appName = jsonAppObject.getString("name");
										appUnit.appPKGName = jsonAppObject.getString("pkg");
										// The icon path is appsURL with the package name and .png
										// appended, so appsURL "base/" and pkg "p" give
										// "base/p.png".
										appUnit.appIconURL = appsURL + appUnit.appPKGName + ".png";
										appUnit.rank = jsonAppObject.getString("rank");
										Debug.v("name:" + appUnit.appName + ",PKG:" + appUnit.appPKGName + ",iconURL:" + appUnit.appIconURL);
										// Don't list this app itself
										if (!appUnit.appPKGName.equals(thisAppPkgName))
											appUnits.add(appUnit);
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						// An entry missing name, pkg or rank stops the loop here; units added
						// before it remain in the list.
						e.printStackTrace();
					}
				}
				// Sent whether or not parsing succeeded, so the list is redrawn even when it is
				// empty.
				moreAppsViewHandler.setMsgUpdateView(appUnits);
				Looper.myLooper().quit();
			}
		}.start();
	}

	class MoreAppsViewHandler extends Handler
	{
		final static int MSG_UPDATE_VIEW = 0;

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_UPDATE_VIEW:
					mAppUnits.addAll((ArrayList<AppUnit>) msg.obj);
					if (myAdapter != null)
					{
						Debug.v("***Notified data");
						myAdapter.notifyDataSetChanged();
					}
					break;
			}
		}

		public void setMsgUpdateView(ArrayList<AppUnit> aAppUnits)
		{
			sendMessage(obtainMessage(MSG_UPDATE_VIEW, aAppUnits));
		}
	}

	class MyAdapter extends BaseAdapter
	{
		LayoutInflater layoutInflater;

		public MyAdapter()
		{
		}

		@Override
		public int getCount()
		{
			// Gives 0 for an empty list, the same value size() would return.
			return (mAppUnits != null && mAppUnits.size() > 0) ? mAppUnits.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Out-of-range positions give null instead of throwing.
			return (position >= 0 && position < mAppUnits.size()) ? mAppUnits.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(ActivityMoreApps.this);
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.adapter_appslist, null);
				viewHolder = new ViewHolder();
				viewHolder.appNameTextView = (TextView) convertView.findViewById(R.id.appName);
				viewHolder.appIconImageView = (SimpleDraweeView) convertView.findViewById(R.id.appIcon);
				viewHolder.installedButton = (ImageView) convertView.findViewById(R.id.installedButton);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (viewHolder != null)
			{
				// Recycled rows must point at the current position
				viewHolder.installedButton.setOnClickListener(new ItemViewOnclickListener(position));
				AppUnit appUnit = (AppUnit) getItem(position);
				viewHolder.appNameTextView.setText(appUnit.appName);
				Debug.v("***APPNAME:" + appUnit.appName);
				{
					// Check if this app is installed
					PackageManager manager = getPackageManager();
					PackageInfo pkgInfo = null;
					try
					{
						// NameNotFoundException leaves pkgInfo null, which is how a missing app is
						// detected.
						pkgInfo = manager.getPackageInfo(appUnit.appPKGName, 0);
					}
					catch (PackageManager.NameNotFoundException e)
					{
					}
					if (pkgInfo == null)
					{
						mAppUnits.get(position).installed = DOWNLOAD;
						viewHolder.installedButton.setImageResource(R.drawable.download);
					}
					else
					{
						mAppUnits.get(position).installed = OPEN;
						viewHolder.installedButton.setImageResource(R.drawable.open);
					}
				}
				// Loads the icon into the drawee view from the URL built during parsing.
				connectImageAppIcon(ActivityMoreApps.this, viewHolder.appIconImageView, mAppUnits.get(position).appIconURL);
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView appNameTextView;
			SimpleDraweeView appIconImageView;
			ImageView installedButton;
		}

		/**
		 * Keeps the row position captured when the row was drawn and resolves the app through
		 * getItem only at click time.
		 */
		class ItemViewOnclickListener implements View.OnClickListener
		{
			int pos = 0;

			public ItemViewOnclickListener(int position)
			{
				pos = position;
			}

			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.installedButton:
						AppUnit app = (AppUnit) getItem(pos);
						// installed is set only by getView, so the field reflects the row's last
						// draw; when no launch intent exists, the click does nothing.
						if (app != null && app.installed == OPEN)
						{
							PackageManager pm = getPackageManager();
							Intent intent = pm.getLaunchIntentForPackage(app.appPKGName);
							if (intent != null)
								startActivity(intent);
						}
						else if (app != null && app.installed == DOWNLOAD)
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.appPKGName)));
						break;
				}
			}
		}
	}
}
