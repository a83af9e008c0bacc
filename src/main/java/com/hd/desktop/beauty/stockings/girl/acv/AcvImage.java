/*
 * Shows one full-size image named by the "bigURL" intent extra and lets the user zoom it, set it
 * as wallpaper or save it as a JPEG. initData turns the extra into a cache key (last path segment
 * without ".jpg"). DownloadTask then loads the key from the "_b.dat" cache file, or fetches it
 * from the main server and caches it, into the shared mBitmap. onPostExecute sizes the ImageView
 * and sets clickable, which gates the zoom, wallpaper and save buttons. The static stopDownload
 * flag is set by the back key and by a failed load; the read loop, the retry check and the
 * progress poller all read it. Two banner views are requested in initAD, and their listeners share
 * three flags that decide which banner sits in rLayout.
 */
package com.hd.desktop.beauty.stockings.girl.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hd.desktop.beauty.stockings.girl.Debug;
import com.hd.desktop.beauty.stockings.girl.DirectoryPicker;
import com.hd.desktop.beauty.stockings.girl.MySharedPreferences;
import com.hd.desktop.beauty.stockings.girl.R;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

public class AcvImage extends AcvBase  {
	/**
	 * Dialog ids passed to showDialog/dismissDialog and resolved in onCreateDialog.
	 */
	static final int SHOW_ALERT_DIALOG 		= 52;
	static final int SHOW_PROGRESS_DIALOG	= 51;
	static boolean isOk						= false;
	static int retry						= 0;
	/**
	 * Static percentage from 0 to 100, written by is2dataImage on the download thread and read by
	 * MyHandler on the main thread.
	 */
	static int progress						= 0;
	/**
	 * Volatile because the main thread sets it (back key, failed load) while the background
	 * download loop and retry check read it.
	 */
	static volatile boolean stopDownload				= false;

	ImageView mImage, mWallpaper, mSave, mZoomIn, mZoomOut, mRefresh;
	WebView mWebView;
	ProgressBar mProgress, mProgressSmall;
	RelativeLayout.LayoutParams layoutParams;
	float screenWidth, screenHeight;
	/**
	 * After initData, bigURL holds only the cache key, while mPath keeps the full extra; refresh
	 * and save do nothing while mPath is null.
	 */
	String bigURL = null, id, mPath = null;
	/**
	 * Ranges from 0 to 8, giving a scale of 1 + 0.5 * level, so 1.0 to 5.0 times the screen width.
	 */
	int zoomLevel = 0;
	/**
	 * Height-to-width ratio of the loaded bitmap, used so every resize keeps the aspect ratio; it
	 * stays 0 until the first successful load.
	 */
	float h2w = 0;
	Bitmap mBitmap = null;
	MyHandler mHandler = new MyHandler();
	/**
	 * Set false at the start of each load and true once a bitmap is shown; zoom, wallpaper and
	 * save clicks are ignored while it is false.
	 */
	boolean clickable = false;
	LinearLayout rLayout;
	String type=null;
	String app_local=CACHE_DIR;
	private MMAdView mmAdView;
	/**
	 * Banner size in dp; initAD converts it to pixels for the layout params.
	 */
	private int adWidth=320;
	private int adHeight=50;
	/**
	 * True while at least one of the two banners has loaded; the listeners below keep it in step
	 * with the two per-banner flags.
	 */
	boolean adRequestSuccess = false;
	boolean adMMRequestSuccess = false;
	boolean adIMRequestSuccess = false;
	String h, w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acv_image);
		// initView must run before initAD and the task, because the ad listeners use rLayout and
		// DownloadTask uses mProgressSmall and bigURL.
		initData();
		initView();
		initAD();
		
		new DownloadTask().execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	void initAD(){
		//MM
		MMSDK.initialize(this);
		mmAdView = new MMAdView(this);
		mmAdView.setApid("YOUR_MM_APID");
		MMRequest mmRequest = new MMRequest();
		mmAdView.setMMRequest(mmRequest);
		mmAdView.setId(MMSDK.getDefaultAdId());
		mmAdView.setListener(mmAdListener); 
		mmAdView.getAd();
		
		//IIM
		InMobi.initialize(this,"YOUR_INMOBI_APP_ID");
		IMAdView = new IMBanner(this, "YOUR_INMOBI_APP_ID",
				 IMBanner.INMOBI_AD_UNIT_320X50);
		IMAdView.setAppId("YOUR_INMOBI_APP_ID");
		IMAdView.setAdSize(IMBanner.INMOBI_AD_UNIT_320X50);
		IMAdView.setRefreshInterval(30);
		AcvImage.MyIMBannerListener IMAdlistener = new AcvImage.MyIMBannerListener();
		IMAdView.setIMBannerListener(IMAdlistener);
		IMAdView.loadBanner();
		
		// setHeight
			mmAdView.setWidth(adWidth);
			mmAdView.setHeight(adHeight);
			
			// Converts dp to pixels; at density 2.0, 320x50 dp becomes 640x100 px.
			int layoutWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
			int layoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, getResources().getDisplayMetrics());
			// params
			layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mmAdView.setLayoutParams(layoutParams);
			IMAdView.setLayoutParams(layoutParams);
			

	}
	void initData() {
		app_local=CACHE_DIR + PACKAGE_NAME + "/";
		Intent intent = getIntent();
		if (intent != null) {
			bigURL = intent.getStringExtra("bigURL");
			mPath = bigURL;
		}
		// Example: "a/b/1234.jpg" becomes "1234"; the cut happens at the last ".jpg", so anything
		// after it is dropped too.
		if (bigURL != null) {
			int index = bigURL.lastIndexOf("/");
			if (index != -1)
				bigURL = bigURL.substring(index + 1);
			index = bigURL.lastIndexOf(".jpg");
			if (index != -1) {
				bigURL = bigURL.substring(0, index);
			}
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// widthPixels and heightPixels are already pixels, so density stays 1, as in AcvBase
		float density = 1.0f;
		// With density 1 this only adds 0.5, so 720 px becomes 720.5; the casts in the resize code
		// then truncate the scaled result.
		screenWidth = dm.widthPixels * density + 0.5f;
		screenHeight = dm.heightPixels * density + 0.5f;
	}

	void initView() {
		rLayout= (LinearLayout) findViewById(R.id.mainLayout);
		mImage = (ImageView) findViewById(R.id.image);
		mProgressSmall = (ProgressBar) findViewById(R.id.image_progress_small);
		mWallpaper = (ImageView) findViewById(R.id.image_wallpaper);
		mWallpaper.setOnClickListener(mOnClickListener);
		mSave = (ImageView) findViewById(R.id.image_save);
		mSave.setOnClickListener(mOnClickListener);
		mZoomIn = (ImageView) findViewById(R.id.image_zoomin);
		mZoomIn.setOnClickListener(mOnClickListener);
		mZoomOut = (ImageView) findViewById(R.id.image_zoomout);
		mZoomOut.setOnClickListener(mOnClickListener);
		mRefresh = (ImageView) findViewById(R.id.image_refresh);
		mRefresh.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Polls the shared progress value once a second; each message schedules the next until
	 * progress reaches 100 or stopDownload is set.
	 */
	class MyHandler extends Handler {
		static final int SHOW_DOWNLOAD_PROGRESS = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DOWNLOAD_PROGRESS:
				if (progress < 100 && !stopDownload)
					showDownloadProgress();
				mProgress.setProgress(progress);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

		public void showDownloadProgress() {
			sendEmptyMessageDelayed(SHOW_DOWNLOAD_PROGRESS, 1000);
		}
	}

	/**
	 * One listener serves all five buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_zoomin:
				if (clickable)
					zoomIn();
				break;
			case R.id.image_zoomout:
				if (clickable)
					zoomOut();
				break;
			case R.id.image_wallpaper:
				if (clickable) {
					if(mBitmap!=null)
					try {
						// Context.setWallpaper replaces the system wallpaper with the current
						// bitmap; any exception is only printed.
						setWallpaper(mBitmap);
						Toast.makeText(AcvImage.this, "Set Wallpaper Done!",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.image_save:
				if (clickable){
					Intent intent = new Intent(AcvImage.this,
							DirectoryPicker.class);
					// The picker's result comes back to onActivityResult under request code 1.
					intent.putExtra(DirectoryPicker.FILE_NAME, "aaa");
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.image_refresh:
				// Refresh ignores clickable and hides itself while the new task runs; it reappears
				// only when a load fails.
				if (mPath != null) {
					new DownloadTask().execute();
					mRefresh.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads the bitmap off the main thread; onPreExecute and onPostExecute run on the main thread
	 * and toggle the spinner and buttons.
	 */
	class DownloadTask extends AsyncTask<String, Bitmap, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressSmall.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			mProgressSmall.setVisibility(View.GONE);
			if (ok) {
				mImage.setImageBitmap(mBitmap);
				h2w = (float) mBitmap.getHeight() / (float) mBitmap.getWidth();
				// Starts at level 2, a scale of 2.0; with screenWidth 720.5 and h2w 1.5 the view
				// becomes 1441 x 2161 px.
				zoomLevel = 2;
				float zoomSize = (float) (1 + 0.5 * zoomLevel);
				ViewGroup.LayoutParams para = mImage.getLayoutParams();
				para.width = (int) (screenWidth * zoomSize);
				para.height = (int) (screenWidth * h2w * zoomSize);
				mImage.setLayoutParams(para);
				clickable = true;
			} else {
				Toast.makeText(AcvImage.this, "Download failed,try again.",
						Toast.LENGTH_LONG).show();
				// Stops the progress poller; the next doInBackground clears the flag again.
				stopDownload = true;
				mRefresh.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Cleared first so that an earlier back press or failure does not block this run's
			// retries.
			stopDownload = false;
			clickable = false;
			// An existing cache file that is too small is still fetched again, because
			// getImageLocal falls back to downloadImage.
			if (checkFileExist(bigURL))
				getImageLocal(bigURL);
			else 
				downloadImage(bigURL, 0);
			Boolean loaded=false;
			if (mBitmap != null) {
				int width=mBitmap.getWidth();
				int height=mBitmap.getHeight();
				// cut the bottom 10 pixel rows off the image
				mBitmap=Bitmap.createBitmap(mBitmap, 0, 0, width, height-10);
				loaded=true;
			}
			return loaded;
		}
	}

	/**
	 * Returns null for any id, so SyncData.doInBackground yields false.
	 */
	String syncRemoteData(String id) {
		return null;
	}

	void getImageLocal(String id) {
		int index = id.lastIndexOf("/");
		if (index != -1)
			id = id.substring(index + 1);
		File file = null;
		String fileName = app_local + id + "_b.dat";
		file = new File(fileName);
		// A missing file reports length 0, which also takes the download branch.
		int size = (int) file.length();
		// a cached file this small is treated as broken and fetched again
		if (size > 400)
			mBitmap = BitmapFactory.decodeFile(fileName);
		else
			downloadImage(id, 0);
	}

	/**
	 * Only tests whether the file exists; getImageLocal judges its size.
	 */
	boolean checkFileExist(String id) {
		int index = id.lastIndexOf("/");
		File file;
		if (index != -1)
			id = id.substring(index + 1);
		String fileName = app_local + id + "_b.dat";
		file = new File(fileName);
		if (file.exists())
			return true;
		else 
			return false;
	}

	/**
	 * Fetches id + ".jpg" from the server stored in preferences, writes the raw bytes to the cache
	 * file and decodes them. A failed file write is printed, but the bitmap is still decoded from
	 * memory. contentLength, from AcvBase, is reset before each fetch.
	 */
	private void downloadImage(String id, int retry) {
		try {
			contentLength = 0;
			String imageName = id;
			id = id + ".jpg";
			MySharedPreferences mSharedPreferences;
			mSharedPreferences = new MySharedPreferences(this);
			String mServer = mSharedPreferences.getMainServer();
			byte[] data = mIConnect(this, mServer, id, type);
			if (data != null) {
				try {
					File file = null;
					String fileName = app_local + imageName + "_b.dat";
					file = new File(fileName);
					if (!file.exists())
						file.createNewFile();
					FileOutputStream outF = new FileOutputStream(file);
					outF.write(data);
					outF.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A 16 KB scratch buffer for the decoder.
				options.inTempStorage = new byte[16 * 1024];
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Retries recursively while no bitmap exists, with retry going 0 to 3, so at most four
		// fetches per call; imageNameOf removes the ".jpg" added above so it is not added twice.
		if (mBitmap == null && retry < 3 && stopDownload == false)
			downloadImage(imageNameOf(id), retry + 1);
	}

	/**
	 * Expects a name ending in ".jpg"; a string shorter than four characters would make substring
	 * throw.
	 */
	private static String imageNameOf(String id) {
		return id.substring(0, id.length() - ".jpg".length());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			stopDownload = true;
			finish();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private void zoomIn() {
		// At level 8 the view is 5.0 times the screen width; further clicks do nothing.
		if (zoomLevel < 8 && zoomLevel >= 0) {
			zoomLevel += 1;
			float zoomSize = (float) (1 + 0.5 * zoomLevel);
			ViewGroup.LayoutParams para = mImage.getLayoutParams();
			para.width = (int) (screenWidth * zoomSize);
			para.height = (int) (screenWidth * h2w * zoomSize);
			mImage.setLayoutParams(para);
		}
	}

	private void zoomOut() {
		// At level 0 the scale is 1.0 and the image fits the screen width.
		if (zoomLevel <= 8 && zoomLevel > 0) {
			zoomLevel -= 1;
			float zoomSize = (float) (1 + 0.5 * zoomLevel);
			ViewGroup.LayoutParams para = mImage.getLayoutParams();
			para.width = (int) (screenWidth * zoomSize);
			para.height = (int) (screenWidth * h2w * zoomSize);
			mImage.setLayoutParams(para);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String dir = data.getStringExtra("M_DIR");
			try {
				if (mPath != null) {
					// The directory from "M_DIR" is joined without a separator, so the picker must
					// return it with a trailing one; the file is named after the cache key.
					File imageFile = new File(dir + bigURL + ".jpg");
					FileOutputStream outFile = new FileOutputStream(imageFile);
					if (mBitmap != null) {
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outFile);
						// Registers the new file with the media store so other apps can list it.
						new SingleMediaScanner(this, imageFile);
						Toast.makeText(this, "Save Picture Done",
								Toast.LENGTH_LONG).show();
					}
					outFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHOW_PROGRESS_DIALOG: {
			ProgressDialog mProgressDialog = new ProgressDialog(this);
			dialog = mProgressDialog;
			mProgressDialog.setTitle("Loading");
			mProgressDialog.setMessage("Please Wait");
			mProgressDialog.show();
			break;
		}
		case SHOW_ALERT_DIALOG: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(
							"Do you want to exit " + getString(R.string.app_name)
									+ "?")
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// System.exit ends the whole process, not just this activity.
									System.exit(0);
								}
							})
					.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Resolves mPath through syncRemoteData under a progress dialog, then starts a DownloadTask on
	 * success or shows refresh on failure.
	 */
	class SyncData extends AsyncTask<String, Bitmap, Boolean> {
		@Override
		protected void onPreExecute() {
			showDialog(SHOW_PROGRESS_DIALOG);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			try {
				dismissDialog(SHOW_PROGRESS_DIALOG);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ok) {
				new DownloadTask().execute();
				clickable = true;
			} else {
				Toast.makeText(AcvImage.this, "Download failed,try again.",
						Toast.LENGTH_LONG).show();
				mRefresh.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			clickable = false;
			mPath = syncRemoteData(bigURL);
			return mPath != null ? true : false;
		}
	}

	/**
	 * Copies the stream in 1 KB chunks up to len bytes and updates the shared progress; with len
	 * 5000, reaching 4096 bytes sets progress to 81. It returns the data only when the stream
	 * reached its end, and returns null when len is zero or less, a chunk overruns len,
	 * stopDownload is set or an exception occurs.
	 */
	byte[] is2dataImage(InputStream is, int len) {
		try {
			if (is != null && len > 0) {
				byte[] temp = new byte[1024];
				ByteArrayOutputStream mData = new ByteArrayOutputStream();
				int pos = 0, read;
				while ((read = is.read(temp)) != -1 && stopDownload == false) {
					if (read > len - pos)
						break;
					mData.write(temp, 0, read);
					pos += read;
					float mPos = (float) pos / (float) len;
					progress = (int) (mPos * 100);
				}
				is.close();
				// only a stream read to its end counts as a complete image
				if (read == -1)
					return mData.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null) {
			// Frees the bitmap's pixel memory before the activity is torn down.
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Scanning waits for onMediaScannerConnected, and the connection is closed only after
	 * onScanCompleted.
	 */
	class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}
	}		
			
			RequestListener mmAdListener =new RequestListener() {
				
				@Override
				public void requestFailed(MMAd adObject, MMException exception) {
					Debug.v("**** MM FAILED****");
					adMMRequestSuccess=false;
					// This banner's flag goes false, and the overall flag reflects whether the
					// other banner is still loaded.
					if(adIMRequestSuccess)
						adRequestSuccess = true;
					else
						adRequestSuccess = false;
					rLayout.removeView(mmAdView);
				}
				
				@Override
				public void requestCompleted(MMAd arg0) {
					Debug.v("**** MM SUCCESS****");
					adMMRequestSuccess=true;
					adRequestSuccess = true;
					// the InMobi banner has priority when both ads loaded
					if(!adIMRequestSuccess)
					{rLayout.addView(mmAdView);
					rLayout.setVisibility(View.VISIBLE);}
					else
					{rLayout.removeView(mmAdView);} 
				}
				
				@Override
				public void MMAdRequestIsCaching(MMAd arg0) {
				}
				
				@Override
				public void MMAdOverlayLaunched(MMAd arg0) {
				}
				
				@Override
				public void MMAdOverlayClosed(MMAd arg0) {
				}
				
				@Override
				public void onSingleTap(MMAd arg0) {
				}
			};
				
			
			private IMBanner IMAdView;
			class MyIMBannerListener implements IMBannerListener {
				@Override
				public void onBannerInteraction(IMBanner banner,
						Map<String, String> params) {
				}

				@Override
				public void onBannerRequestFailed(IMBanner banner,
						IMErrorCode errorCode) {
					Debug.v("**** IIIM FAILED****");
					adIMRequestSuccess=false;
					if(adMMRequestSuccess)
						adRequestSuccess = true;
					else
						adRequestSuccess = false;
					rLayout.removeView(IMAdView);
					// The container is hidden only when neither banner has loaded.
					if(!adMMRequestSuccess)
						rLayout.setVisibility(View.GONE);
				}

				@Override
				public void onBannerRequestSucceeded(IMBanner banner) {
					Debug.v("**** IIIM SUCCESS****");
					adIMRequestSuccess=true;
					adRequestSuccess = true;
					rLayout.setVisibility(View.VISIBLE);
					// a refreshed banner is already in the layout
					if (IMAdView.getParent() == null)
						rLayout.addView(IMAdView);
				}

				@Override
				public void onDismissBannerScreen(IMBanner banner) {
				}

				@Override
				public void onLeaveApplication(IMBanner banner) {
				}

				@Override
				public void onShowBannerScreen(IMBanner banner) {
				}
			}
}
