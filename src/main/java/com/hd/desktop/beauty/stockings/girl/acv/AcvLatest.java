/*
 * Shows a paged grid of wallpaper thumbnails, six per screen page, with a top ad banner and
 * server-driven update prompts. onCreate sets up the ads, the cache folder and the views, then
 * SyncPagesDataTask fetches the page list for an 18-page block. On success it computes totalPage
 * and runs DownloadPage, which loads the walls for the current six screen pages into mData and
 * starts six DownloadThumbnailTasks, one per grid slot. Each thumbnail task reads a cached
 * _thumb.dat file or downloads and caches one, puts the bitmap in mImageData and refreshes the
 * adapter, which only reads that array. Prev and next move pageIndex and pick the least work
 * needed: a new sync at an 18-page boundary, a new chunk at a 6-page boundary, or just the six
 * thumbnails.
 */
package com.hd.desktop.beauty.stockings.girl.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.desktop.beauty.stockings.girl.Debug;
import com.hd.desktop.beauty.stockings.girl.MySharedPreferences;
import com.hd.desktop.beauty.stockings.girl.R;
import com.hd.desktop.beauty.stockings.girl.ServerUnit;
import com.hd.desktop.beauty.stockings.girl.Wall;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AcvLatest extends AcvBase {
    static final float h2w = 0.75f;
    static final int GRID_MARGIN_LEFT = 3;
    static final int NORMAL_SCREEN_WIDTH = 320;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; SHOW_PROGRESS_DIALOG and
     * SHOW_DOWNLOAD_PROGRESS build identical loading dialogs.
     */
    static final int SHOW_PROGRESS_DIALOG = 21;
    static final int SHOW_ALERT_DIALOG = 22;
	static final int SHOW_DOWNLOAD_PROGRESS = 23;
	static final int SHOW_UPDATE_DIALOG = 24;

	ProgressDialog progressDialog;

    /**
     * Walls for six screen pages as returned by getPageData; indexNum is the offset of the current
     * page's six walls within this list, and it is replaced wholesale by DownloadPage.
     */
    List<Wall> mData = new ArrayList<Wall>();

    /**
     * One slot per grid cell: slot i is filled by the DownloadThumbnailTask started with i + 1,
     * and the adapter's count is this array's length, so the grid always has six cells, each
     * showing a wait image while its slot is null.
     */
    Bitmap mImageData[] = new Bitmap[6];
    MyAdapter mAdapter;
    GridView mGrid;
    ImageView mNext;
    ImageView mPrev;
    ImageView mRefresh;
    String cateName = "";
    DownloadThumbnailTask mDownloadTask;
    /**
     * Set to the slot after the last one a thumbnail task finished, and reset to 0 on every page
     * change.
     */
    int mStopPos = 0;
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Zero-based screen page; pageIndex / 18 selects the block fetched by SyncPagesDataTask, and
     * (pageIndex % 18) / 6 selects the entry of pageList that DownloadPage loads.
     */
    int pageStatus = 1;
    int retry = 0;
    int pageIndex = 0;
    /**
     * Number of screen pages, derived from totalNums after a successful sync; while it is still 0,
     * updateView hides next because 0 >= -1.
     */
    int totalPage = 0;
    /**
     * True while the sync's background step runs and until its post step ends; the back key does
     * nothing during that time.
     */
    boolean syncing = false;
    String totalNums = null;
    ServerUnit serverUnit;

    int retryTimes = 0;
    
	ProgressBar mProgress;

    /**
     * Raised by refresh, prev and next so that running loads stop reading and drop their result;
     * each new thumbnail task lowers it again when it starts.
     */
    boolean interrupt = false;
    /**
     * One-shot flag from a page change, consumed by the first thumbnail task that runs, which also
     * zeroes mStopPos.
     */
    boolean pageChanging = false;
    boolean isOk = false;
    /**
     * Gates prev and next: it becomes true only after DownloadPage succeeds, and is set false
     * while a sync for a new 18-page block runs.
     */
    boolean clickable = false;
    
    boolean bitmapClear = true;
    int retryClear = 0;

	boolean thread1Running;
	boolean thread2Running;
	boolean thread3Running;
	boolean thread4Running;
	boolean thread5Running;
	boolean thread6Running;
	/**
	 * Each DownloadThumbnailTask sets entry threadID to true in its background step and to false
	 * in onPostExecute; the array starts with the six fields' values at construction, all false.
	 */
	boolean[] threadRunning = {
		thread1Running,
		thread2Running,
		thread3Running,
		thread4Running,
		thread5Running,
		thread6Running
	};
    
    int thumbWidth;
	int thumbHeight;
	int outletWidth;
	int outletHeight;
    
    /**
     * Built with the activity on the main thread, so its messages are handled on the UI thread.
     */
    MyHandler mHandler = new MyHandler();
    
    /**
     * Page identifiers for the current 18-page block; DownloadPage reads at most index 2, one
     * entry per six screen pages.
     */
    List<String> pageList = new ArrayList<String>();
    
    boolean pageTheEnd = false;
    
    String cache_dir = CACHE_DIR;
    
    RelativeLayout rLayout;
    
    private int adWidth = 320;
    private int adHeight = 50;
    /**
     * True when either network has a loaded banner; page changes then hide the ad area and show it
     * again after a random delay.
     */
    boolean adRequestSuccess = false;
    boolean adMMRequestSuccess = false;
    boolean adIMRequestSuccess = false;
	private MMAdView mmAdView;
	private IMBanner IMAdView; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The sync starts last because its post step runs DownloadPage, which needs the adapter
		// and buttons built by initData and initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_sort_category);

		initAD();
        initData();
        initView();
        new SyncPagesDataTask().execute();
	}
	
	/**
	 * Requests a banner from both networks and gives both views the same 320x50 dp parameters,
	 * aligned to the top and centered; with a density of 1.5 that is 480x75 pixels. The views are
	 * added to rLayout only by the request listeners.
	 */
	void initAD() {
    	MMSDK.initialize(this);
    	mmAdView = new MMAdView(this);
    	mmAdView.setApid("YOUR_MM_APID");
		MMRequest mmRequest = new MMRequest();
		mmAdView.setMMRequest(mmRequest);
		mmAdView.setId(MMSDK.getDefaultAdId());
		mmAdView.setListener(mmAdListener);
		mmAdView.getAd();
		
		InMobi.initialize(this, "YOUR_INMOBI_APP_ID");
		IMAdView = new IMBanner(this, "YOUR_INMOBI_APP_ID", IMBanner.INMOBI_AD_UNIT_320X50);
		IMAdView.setAppId("YOUR_INMOBI_APP_ID");
		IMAdView.setAdSize(IMBanner.INMOBI_AD_UNIT_320X50);
		IMAdView.setRefreshInterval(30);
		MyIMBannerListener IMAdlistener = new MyIMBannerListener();
		IMAdView.setIMBannerListener(IMAdlistener);
		IMAdView.loadBanner();
		
        mmAdView.setWidth(adWidth);
        mmAdView.setHeight(adHeight);
        
        int layoutWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
        int layoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, getResources().getDisplayMetrics());
        layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);            
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mmAdView.setLayoutParams(layoutParams);
        IMAdView.setLayoutParams(layoutParams);        

	}

    /**
     * Derives thumbnail sizes from the screen width relative to 320: for a 480-pixel-wide screen
     * the rate is 1.5, thumbWidth is 240 (two columns), and THUMB_HEIGHT and OUTLET_HEIGHT are
     * multiplied by 1.5.
     */
    private void initData() {
        cache_dir = CACHE_DIR + PACKAGE_NAME + "/";
		File fCache_dir = new File(cache_dir);
		if (!fCache_dir.exists()){
			fCache_dir.mkdirs();
		}

        cateName = "All";
        mAdapter = new MyAdapter();

        float rate = (float) screenWidth / (float) NORMAL_SCREEN_WIDTH;
		thumbWidth = (int) (screenWidth / 2.0f);

		thumbHeight = (int) (THUMB_HEIGHT * rate);
		
		outletWidth = thumbWidth;
		outletHeight = (int)(OUTLET_HEIGHT * rate);
    }

    /**
     * The bottom bar height is scaled so the titlebar drawable keeps its aspect ratio: a 320x48
     * drawable on a 480-pixel-wide screen gives a rate of 1.5 and a height of 72.
     */
    private void initView() {
        mGrid = (GridView) findViewById(R.id.grid);
        mNext = (ImageView) findViewById(R.id.next);
        mPrev = (ImageView) findViewById(R.id.prev);
        mRefresh = (ImageView) findViewById(R.id.main_refresh);
        rLayout = (RelativeLayout) findViewById(R.id.show);
        rLayout.setVisibility(View.GONE);
        
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom);		
		ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
		Drawable btmDrawable = getResources().getDrawable(R.drawable.titlebar);
		float rate = (float) screenWidth / (float) btmDrawable.getIntrinsicWidth();
		layoutParams.height = Math.round(btmDrawable.getIntrinsicHeight() * rate);
		bottomLayout.setLayoutParams(layoutParams);

        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(mOnItemClickListener);
        mNext.setOnClickListener(mOnClickListener);
        mPrev.setOnClickListener(mOnClickListener);
        mRefresh.setOnClickListener(mOnClickListener);
        updateView();
    }

    /**
     * The clicked wall is found at indexNum + position, the same offset the thumbnail tasks used,
     * and its thumb URL is sent to AcvImage under the extra "bigURL".
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mData != null) {
                int size = mData.size();
                if (mData != null && size > 0 && size > indexNum + position) {
                    Wall wall = mData.get(indexNum + position);
                    String bigURL = wall.thumb;
					if (bigURL != null) {
						Intent intent = new Intent();
						intent.setClass(AcvLatest.this, AcvImage.class);
						intent.putExtra("bigURL", bigURL);
						startActivity(intent);                  	
					}
                }
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Refresh restarts the sync for the current block with interrupt raised so running
                // loads stop; the button shows again only when all sync retries fail.
                case R.id.main_refresh:
                	interrupt = true;
            		mStopPos = 0;
            		pageChanging = true;
            		updateView();
                	new SyncPagesDataTask().execute();
                	mRefresh.setVisibility(View.GONE);
                    break;
                // Going back, the data step depends on which page is entered: 17, 35 and so on are
                // the last pages of the previous block and need a new sync, pages ending a
                // six-page chunk (5, 11 and so on) need DownloadPage, and the rest reuse mData.
                case R.id.prev:
                	if(clickable && pageIndex != 0) {
                    	for(int i=0;i<mImageData.length;i++) {
                    		mImageData[i] = null;
                    	}
                		mAdapter.notifyDataSetChanged();
                        pageIndex--;                      
                        if(adRequestSuccess) {
                            rLayout.setVisibility(View.GONE);
                            mHandler.msg_showAd();
                        }
                        updateView();
                    	interrupt = true;
                		mStopPos = 0;
                		pageChanging = true;
                    	mRefresh.setVisibility(View.GONE);
	                    // For example, going from page 18 to 17 re-syncs block 0, and DownloadPage
	                    // then loads pageList entry 2 with indexNum 30.
	                    if(pageIndex%(18) == 17) {
	                    	clickable = false;
	                    	updateView();
	                    	new SyncPagesDataTask().execute();
	                    }else if(pageIndex%(6) == 5) {
	                    	new DownloadPage().execute();
	                    }else{
	    	                new DownloadThumbnailTask().execute(1);
	    	                new DownloadThumbnailTask().execute(2);
	    	                new DownloadThumbnailTask().execute(3);
	    	                new DownloadThumbnailTask().execute(4);
	    	                new DownloadThumbnailTask().execute(5);                
	    	                new DownloadThumbnailTask().execute(6);                	                    	
	                    }
            	}
                break;
                // Going forward mirrors prev: entering page 18 or 36 syncs a new block, entering 6
                // or 12 loads a new chunk, and other pages only reload the six thumbnails.
                case R.id.next:
                	if(clickable){
	                	for(int i=0;i<mImageData.length;i++) {
	                		if(mImageData[i] != null) {
		                		mImageData[i].recycle();
		                		mImageData[i] = null;
	                		}
	                	}
	                	mAdapter.notifyDataSetChanged();
	                    pageIndex++;
	                    if(adRequestSuccess) {
	                        rLayout.setVisibility(View.GONE);
	                        mHandler.msg_showAd();
	                    }
	                    updateView();
        	        	interrupt = true;
                		mStopPos = 0;
            			pageChanging = true;
                    	mRefresh.setVisibility(View.GONE);
	                    if(pageIndex%18 == 0) {
	                    	clickable = false;
	                    	updateView();
	                    	new SyncPagesDataTask().execute();
	                    }else if(pageIndex%6 == 0){
	                    	new DownloadPage().execute();	
	                    }else{                    
		                    new DownloadThumbnailTask().execute(1);                    
		                    new DownloadThumbnailTask().execute(2);
		                    new DownloadThumbnailTask().execute(3);
		                    new DownloadThumbnailTask().execute(4);
		                    new DownloadThumbnailTask().execute(5);                
		                    new DownloadThumbnailTask().execute(6);	                    	
	                    }
                	}
                	break;
                default:
                    break;
            }
        }

    };
    
    /**
     * Shows prev except on page 0 and next except on the last page, and enables both only while
     * clickable holds.
     */
    private void updateView() {
        retry = 0;
        if (pageIndex == 0) {
            mPrev.setVisibility(View.GONE);
        } else {
            mPrev.setVisibility(View.VISIBLE);
        }
        if (pageIndex >= totalPage-1) {
             mNext.setVisibility(View.GONE);
        } else {
            mNext.setVisibility(View.VISIBLE);
        }
        if(clickable) {
            mPrev.setClickable(true);
        	mNext.setClickable(true);
        }else{
        	mPrev.setClickable(false);
        	mNext.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	/**
	 * Activity caches a dialog per id after its first creation, so the update dialog keeps the
	 * showInfo text present when it was first shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
			case SHOW_PROGRESS_DIALOG:
				ProgressDialog loading = new ProgressDialog(this); 
				loading.setTitle("Loading");
				loading.setMessage("Please Wait");
				dialog = loading;
				break;
            case SHOW_ALERT_DIALOG:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("Do you want to exit " + getString(R.string.app_name) + "?").setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
				}).create();
				break;
			case SHOW_DOWNLOAD_PROGRESS:
				loading = new ProgressDialog(this); 
			    loading.setTitle("Loading");
			    loading.setMessage("Please Wait");
				dialog = loading;
				break;
			case SHOW_UPDATE_DIALOG:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Notice")
					.setMessage(serverUnit.showInfo)
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							@Override  
							public void onClick(DialogInterface dialog, int which) {	
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + serverUnit.updatePKGName)));					
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})		
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
							@Override  
							public void onClick(DialogInterface dialog, int which) {	
							  	// Cancel exits the process only for update levels above 1; level 1
							  	// lets the user continue.
							  	if(Integer.parseInt(serverUnit.updateLevel) > 1) {
							  		System.exit(0);
							  	}
							}
						}).create();
				break;
			
		}
		return dialog != null ? dialog : super.onCreateDialog(id);
	}
	
	/**
	 * Cached thumbnails live at cache_dir + name + "_thumb.dat", the same path that download
	 * writes.
	 */
	boolean checkFileExist(String name) {
		String fileName = cache_dir + name + "_thumb.dat";
		File file = new File(fileName);
		return file.exists();
	}
	
	/**
	 * Decodes a cached thumbnail file; a zero-length file is treated as a failed cache and fetched
	 * again, and any exception yields null.
	 */
	Bitmap getImageLocal(String thumbURL, String name) {
		Bitmap bitmap = null;
		try {
			String fileName = cache_dir + name + "_thumb.dat";
			File file = new File(fileName);
			FileInputStream is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int k;
			int length = (int)file.length();
			if(length > 0) {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				while(true) {
					k = is.read(buffer);
					if(k == -1) {
						break;
					}
					// When a page change raises interrupt, reading stops early and the partial
					// bytes are still decoded, which BitmapFactory returns as null if they are not
					// a valid image.
					if(interrupt) {
						break;
					}
					outStream.write(buffer, 0, k);
				}
	            byte[] data = outStream.toByteArray();
	       		BitmapFactory.Options options=new BitmapFactory.Options();
        		options.inTempStorage=new byte[16 * 1024];
	            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	            outStream.close();
			}else{
				bitmap = download(thumbURL, name, TYPE_WALLPAPER, 0);
			}
			is.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Fetches the image bytes from the stored main server, writes them to the cache file and
	 * decodes them. A null result or an exception retries by recursion, so one call makes at most
	 * four attempts (retryTimes 0 to 3) before returning null.
	 */
	Bitmap download(String thumbURL, String name, String type, int retryTimes) {
		Bitmap bitmap = null;
		try {
			// ".jpeg" names are requested as ".jpg".
			thumbURL = thumbURL.replace(".jpeg", ".jpg");
			MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
			String mainServer = mySharedPreferences.getMainServer();
			byte[] data = mTConnect(this, mainServer, thumbURL, type);
			if(data != null) {
				String fileName = cache_dir + name + "_thumb.dat";
				File file = new File(fileName);
				try{
					if(!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data, 0, data.length);
		            fos.close();
				}catch (Exception e) {
					e.printStackTrace();
				}        		
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inTempStorage=new byte[16 * 1024];
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				return bitmap;
			} 	
		} catch (Exception e) {
			
		}
		
		if (retryTimes < 3) {
			return download(thumbURL, name, type, retryTimes + 1);			
		} else {
			return bitmap;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(!syncing) {
            	showDialog(SHOW_ALERT_DIALOG);
            }
			return true;
	        default:
	    		return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reads only mImageData, so notifyDataSetChanged after a slot changes is what makes a new
	 * thumbnail appear.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getSize();
		}

		@Override
		public Object getItem(int position) {
			return getBitmap(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Cell sizes are set only when a view is inflated; recycled views keep the sizes they
			// were given then.
			if(convertView == null) {
				convertView = LayoutInflater.from(AcvLatest.this).inflate(R.layout.adp_sort_category, null);
				viewHolder = new ViewHolder();
				viewHolder.mImage = (ImageView) convertView.findViewById(R.id.thumb_img);	
				viewHolder.mText = (TextView) convertView.findViewById(R.id.thumb_title);
				viewHolder.mThumbOutlet = (ImageView) convertView.findViewById(R.id.thumb_outLet);
						
				ViewGroup.LayoutParams layoutParams = viewHolder.mThumbOutlet.getLayoutParams();
				layoutParams.width = outletWidth;
				layoutParams.height = outletHeight;
				viewHolder.mThumbOutlet.setLayoutParams(layoutParams);											

				layoutParams = viewHolder.mImage.getLayoutParams();
				layoutParams.width = thumbWidth;
				layoutParams.height = thumbHeight;
				viewHolder.mImage.setLayoutParams(layoutParams);				
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(viewHolder != null) {
				Bitmap bitmap = getBitmap(position);
				if(bitmap != null) {
					viewHolder.mImage.setImageBitmap(bitmap);
				}else{
					viewHolder.mImage.setImageResource(R.drawable.wait);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView mImage;
			TextView mText;
			ImageView mThumbOutlet;
		}
	}

    /**
     * Returns 6 here, since mImageData is a fixed six-slot array.
     */
    private int getSize() {
		return mImageData != null ? mImageData.length: 0;
	}
	
	/**
	 * Out-of-range positions give null, which getView shows as the wait image.
	 */
	private Bitmap getBitmap(int pos) {
		return mImageData != null && pos >= 0 && pos < mImageData.length ? mImageData[pos] : null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
	/**
	 * Carries view updates, delayed ad display and toasts onto the UI thread.
	 */
	class MyHandler extends Handler {
		
		static final int MSG_UPDATEVIEW = 1;
		static final int MSG_SHOWAD = 2;
		static final int MSG_SHOWTOAST = 3;
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_UPDATEVIEW:
				updateView();
				break;
			case MSG_SHOWAD:
				rLayout.setVisibility(View.VISIBLE);
				break;
            case MSG_SHOWTOAST:
                Bundle data = msg.getData();
                if (data != null) {
                    String txt = data.getString("text");
                    Toast.makeText(AcvLatest.this, txt, Toast.LENGTH_LONG).show();
                }
                break;
			}
			super.handleMessage(msg);
		}
		
		void msg_updateView() {
			sendEmptyMessage(MSG_UPDATEVIEW);
		}
		
		void msg_showAd() {
			// The delay is 500 to 3499 ms: Math.random() * 3000 truncates to 0..2999, plus 500.
			sendEmptyMessageDelayed(MSG_SHOWAD, (int)(Math.random()*3000.0) + 500);
		}

        void msg_showToast(String txt) {
            Message msg = new Message();
            msg.what = MSG_SHOWTOAST;
            Bundle data = new Bundle();
            data.putString("text", txt);
            msg.setData(data);
            sendMessage(msg);
        }
	}
	
	/**
	 * Loads one thumbnail into the grid slot given by its argument, 1 to 6; six of these are
	 * started together for each page.
	 */
	class DownloadThumbnailTask extends AsyncTask<Integer, Bitmap, Boolean> {
		int curPos = 0;
		int threadID = 0;

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            mAdapter.notifyDataSetChanged();
            super.onProgressUpdate(values);
        }

        @Override
		protected void onPostExecute(Boolean result) {
			threadRunning[threadID] = false;
			super.onPostExecute(result);
		}
		
        @Override
		protected Boolean doInBackground(Integer... params) {
    		// Argument 1 maps to slot 0 and argument 6 to slot 5; beginPos above 5 skips the work.
    		threadID = params[0] - 1;
			threadRunning[threadID] = true;
			int beginPos = params[0] - 1;
			// Clearing interrupt here re-enables loading after a page change.
			interrupt = false;
			if(mData != null && beginPos <= 5 ) {
				if(pageChanging) {
					pageChanging = false;
					mStopPos = 0;
				}
				// Page 8, for example, gives (8 % 6) * 6 = 12, so slots 0..5 show walls 12..17 of
				// mData.
				indexNum = (pageIndex%(6)) * 6;
                // each task loads the single thumbnail at its own slot
                int i = beginPos;
                if (!interrupt) {
	                Bitmap bitmap = null;
	                if (indexNum + i < mData.size()) {
	                    Wall wall = mData.get(indexNum + i);
	                    String thumbURL = wall.thumb;
						// A thumb like "a/b/foo.jpg" becomes file name "foo.jpg" and cache key
						// "foo"; a name without ".jpg" is used whole as the key.
						int start = thumbURL.lastIndexOf("/");
						if(start != -1) {
							thumbURL = thumbURL.substring(start + 1);
						}
	                    String name = thumbURL;
	                    int end = name.lastIndexOf(".jpg");
	                    if (end != -1) {
	                        name = name.substring(0, end);
	                    }
	                    if (name != null) {
	                        try {
			                    if(checkFileExist(name)) {
			                    	bitmap = getImageLocal(thumbURL, name);
			                    }else{
			                        // A cache miss downloads with cateName as the type, while an
			                        // empty cache file in getImageLocal uses TYPE_WALLPAPER.
			                        bitmap = download(thumbURL, name, cateName, 0);
			                    }
	                        } catch (Exception e){
								e.printStackTrace();
		                	}
	                        mStopPos = i + 1;
	                        if (bitmap == null) {
	                            // Any failure leaves the error_thumb image in the slot rather than
	                            // the wait image.
	                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.error_thumb);
	                        }
                            // A result that finishes after a newer page change is dropped so it
                            // cannot overwrite the new page's slots.
                            if (!interrupt) {
                                curPos = i;
                                mImageData[curPos] = bitmap;
                                publishProgress(bitmap);
                            }
	                 	}   
	                }
                }
			}
			return true;
		}
	}
	
	/**
	 * Fetches the page list for the current 18-page block behind a blocking dialog, checks for an
	 * app update, then starts DownloadPage; on failure it retries itself.
	 */
	class SyncPagesDataTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        // Not cancelable, so the user waits until onPostExecute dismisses it.
	        progressDialog = ProgressDialog.show(AcvLatest.this, "Loading", "Please wait...", true, false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
			if(result) {
				// A successful sync with no totalNums leaves totalPage unchanged and does not load
				// any page.
				if(totalNums != null) {
					int versionCode = 1;
				    try {
				    	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				 		versionCode = pInfo.versionCode;    	 		
				 	} catch (Exception e) {
				 		e.printStackTrace();
				 	}			        		
	        		// Only a reported version above this package's versionCode triggers the server
	        		// lookup; a nonzero update level stores the new servers, and a positive one
	        		// shows the update dialog.
	        		if(Integer.parseInt(update) > versionCode) {		    						        		
						serverUnit = getAllServers(AcvLatest.this);
						if(serverUnit != null) {
							int updateLevel = Integer.parseInt(serverUnit.updateLevel);
							if(updateLevel != 0) {
		    					MySharedPreferences mSharedPreferences = new MySharedPreferences(AcvLatest.this);
			    				if(serverUnit.mainServer != null) {
			    					mSharedPreferences.setMainServer(serverUnit.mainServer);
			    				}
			    				if(serverUnit.appsServer != null) {
			    					mSharedPreferences.setAppsServer(serverUnit.appsServer);
			    				}	    					
		    					if(updateLevel > 0) {
			    					showDialog(SHOW_UPDATE_DIALOG);		    							
		    					}
							}
						}
	        		}
	        		retryTimes = 0;
	        		// Rounds up to whole six-item pages: 40 items give 6 full pages plus 1, so
	        		// totalPage is 7.
	        		int mTotalNums = Integer.parseInt(totalNums);
	        		if(mTotalNums % 6 == 0){
		                totalPage = mTotalNums / 6;
	        		} else {
		                totalPage = mTotalNums / 6 + 1;	        			
	        		}
	        		new DownloadPage().execute();	                
				}
			} else {
				// Up to five new sync tasks are chained, so the sync runs at most six times in a
				// row before the failure handling below.
				if (retryTimes < 5) {
					retryTimes++;
				    new SyncPagesDataTask().execute();
				}else{
					retryTimes = 0;
					boolean needUpdate = false;
					serverUnit = getAllServers(AcvLatest.this);
					if(serverUnit != null) {
						int updateLevel = Integer.parseInt(serverUnit.updateLevel);
						if(updateLevel != 0) {
							needUpdate = true;
	    					MySharedPreferences mSharedPreferences = new MySharedPreferences(AcvLatest.this);
		    				if(serverUnit.mainServer != null) {
		    					mSharedPreferences.setMainServer(serverUnit.mainServer);
		    				}
		    				if(serverUnit.appsServer != null) {
		    					mSharedPreferences.setAppsServer(serverUnit.appsServer);
		    				}	    					
	    					if(updateLevel > 0) {
		    					showDialog(SHOW_UPDATE_DIALOG);		    							
	    					}
						}
					}
					// The failure toast and refresh button appear only when the server lookup did
					// not report an update.
					if(!needUpdate){
	        			Toast.makeText(AcvLatest.this, "Loading data failed." + "Please check the network is enable.", Toast.LENGTH_LONG).show();
		                mRefresh.setVisibility(View.VISIBLE);						
					}
				}
			}
			syncing = false;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			syncing = true;
			// Pages 0..17 belong to block 0 and pages 18..35 to block 1.
			int bigPage = pageIndex/18;			
			String sBigPage = Integer.toString(bigPage);
			MySharedPreferences mySharedPreferences = new MySharedPreferences(AcvLatest.this);
			String mainServer = mySharedPreferences.getMainServer();
			pageList = getAllPages(AcvLatest.this, mainServer, cateName + "/", sBigPage, "AcvLatest");
			return pageList != null ? true : false;
		}	
		
	}
	
	/**
	 * Loads the walls for the six-page chunk containing pageIndex into mData, then starts the six
	 * thumbnail tasks and re-enables paging.
	 */
	class DownloadPage extends AsyncTask<Integer, Integer, Boolean> {
		boolean theLastPage = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				mAdapter.notifyDataSetChanged();
				new DownloadThumbnailTask().execute(1);
				new DownloadThumbnailTask().execute(2);
				new DownloadThumbnailTask().execute(3);
				new DownloadThumbnailTask().execute(4);
				new DownloadThumbnailTask().execute(5);                
				new DownloadThumbnailTask().execute(6);		
				clickable = true;
				updateView();
			}else{
				Toast.makeText(AcvLatest.this, "Loading data failed." + "Please check the network is enable.", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Page 14, for example, gives (14 % 18) / 6 = 2, the third entry of the block's page
			// list.
			int pageListIndex = (pageIndex%18)/6;
			if(pageList != null && pageList.size() > 0 && pageList.size() > pageListIndex) {
				String page = pageList.get(pageListIndex);
				mData = getPageData(AcvLatest.this, page);
				if(mData != null && mData.size() > 0) {
					return true;
				}else{
					return false;
				}
			}
			return false;
		}

	}
	
	/**
	 * Keeps the ad flags in step with the InMobi banner: success shows the ad area with its
	 * banner, failure removes it and hides the area unless Millennial Media has an ad.
	 */
	class MyIMBannerListener implements IMBannerListener {

		@Override
		public void onBannerInteraction(IMBanner arg0, Map<String, String> arg1) {
		}

		@Override
		public void onBannerRequestFailed(IMBanner arg0, IMErrorCode arg1) {
        	Debug.v("**** IIIM FAILED****");
	        adIMRequestSuccess = false;
        	if (adMMRequestSuccess) {
 	            adRequestSuccess = true;
        	}else{
        		adRequestSuccess = false;
        	}
        	// Removing the banner on failure lets a later success add it again.
        	rLayout.removeView(IMAdView);
        	if(adMMRequestSuccess == false) {
                rLayout.setVisibility(View.GONE);       		
        	}
        }

		@Override
		public void onBannerRequestSucceeded(IMBanner banner) {
        	Debug.v("**** IIIM SUCCESS****");
        	adIMRequestSuccess = true;
        	adRequestSuccess = true;
        	rLayout.setVisibility(View.VISIBLE);
       		// a refreshed banner is already in the layout
       		if (IMAdView.getParent() == null)
       			rLayout.addView(IMAdView);

        }

		@Override
		public void onDismissBannerScreen(IMBanner arg0) {
		}

		@Override
		public void onLeaveApplication(IMBanner arg0) {
		}

		@Override
		public void onShowBannerScreen(IMBanner arg0) {
		}
	}

	/**
	 * The Millennial Media view is added only while InMobi has no banner, so the two networks
	 * never show at once; its failure removes the view but leaves the area visible.
	 */
	RequestListener mmAdListener = new RequestListener() {
	    @Override
	    public void requestCompleted(MMAd ad) { 
	    	Debug.v("**** MM SUCCESS****");
	    	adMMRequestSuccess = true;
	    	adRequestSuccess = true;
        	if (adIMRequestSuccess == false) {
       			rLayout.addView(mmAdView);       			
               	rLayout.setVisibility(View.VISIBLE);
        	}else{
        		rLayout.removeView(mmAdView);
        	}

	    }
	    @Override
	    public void requestFailed(MMAd ad, MMException arg1) { 
	    	Debug.v("**** MM FAILED****");
	    	adMMRequestSuccess = false;
	    	if (adIMRequestSuccess) {
 	            adRequestSuccess = true;
        	}else{
        		adRequestSuccess = false;
        	}
       		rLayout.removeView(mmAdView);
       	
	    }

	    @Override
	    public void MMAdRequestIsCaching(MMAd ad) {// Called when an ad is beginning the caching process
	    }
	    @Override
	    public void MMAdOverlayLaunched(MMAd ad) { //Called when an overlay has been launched
	    }
	    @Override
	    public void MMAdOverlayClosed(MMAd ad) { //Called when an overlay has been dismissed from view
	    }
	    @Override
	    public void onSingleTap(MMAd ad) {
	    }

	};	
}
