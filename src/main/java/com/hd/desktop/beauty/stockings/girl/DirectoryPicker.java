/*
 * Lets the user browse the device's folders and pick one as the target directory for a named file,
 * then returns that directory to the calling activity. onCreate reads a stored start directory
 * from shared preferences (or falls back to DEF_DIR) and the file name from the launching intent,
 * then builds the list, its two layout animations and the first listing. Each move changes mCurDir
 * and calls updateList: tapping a folder, tapping the up row, or pressing Back. updateList rescans
 * the folder, refreshes the adapter, retitles the window and picks one of two row animations at
 * random. mDirHistory stacks the folders left behind, so Back retraces them until the stack is
 * empty. Save checks whether mCurDir plus the file name already exists and asks before confirming.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

public class DirectoryPicker extends Activity {
	
	private static final String CLASS		= "com.appbun.DirectoryPicker";
	private static final String PACKAGE_NAME = "com.appbun"; 
	private static final String TAG			= "DirectoryPicker";
	
	/**
	 * Intent extra key for the file name that is appended to the chosen directory for the
	 * existence check and the overwrite message.
	 */
	public  static final String FILE_NAME	= PACKAGE_NAME+".DirectoryPicker.filename";	//string
	public  static final String BACK_DATA	= PACKAGE_NAME+".DirectoryPicker.backdata";	//string
	/**
	 * PREF_INFO is the shared-preferences file and TAG_NAME the key that getInitDir reads the
	 * start directory from.
	 */
	public  static final String PREF_INFO	= PACKAGE_NAME+".DirectoryPicker.pref_info";
	public  static final String TAG_NAME	= PACKAGE_NAME+".DirectoryPicker.dirname";
	
	/**
	 * The trailing slash matters: path handling expects mCurDir to end in "/", so goSubFolder can
	 * append "name/" and mCurDir + mFileName forms a full path.
	 */
	public  static final String DEF_DIR		= "/sdcard/";//default browser directory
	
	/**
	 * Id passed to showDialog by the save listener and matched in onCreateDialog.
	 */
	private static final int DIALOG_OVERWRITE	= 1;
	
    private String mCurDir = DEF_DIR;
    private String mFileName;
    /**
     * Entries of the current folder, with directories first and then files, each group in sorted
     * order; the adapter and click listener index into it, shifted by one when the up row is
     * shown.
     */
    private ArrayList<FileInfoHolder> mFolderInfoList	= new ArrayList<FileInfoHolder>();
	/**
	 * Folders left by going up or down, most recent on top; popped by the Back key.
	 */
	private Stack<String> mDirHistory	= new Stack<String>();

    /**
     * Both sets are filled once by createAnimations and reused on every updateList.
     */
    AnimationSet mCascadeAnimSet 		= new AnimationSet(true);
	AnimationSet mReverseOrderAnimSet 	= new AnimationSet(true);
	
	private ListView mListDir;
	private Button mBtnSave;
	private Button mBtnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before createAnimations and updateList, because both use mListDir.
		// Any exception is logged and skips the remaining setup steps.
		try {
			mCurDir   = getInitDir();
			// If the intent has no extras this throws, and the catch below skips all later setup.
			mFileName = getIntent().getExtras().getString(FILE_NAME);
			setContentView(R.layout.directorypicker);
			initViews();
			createAnimations();
			updateList();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the folder history; only when the history is empty does
		// the key go to the default Activity handling.
		boolean bHandled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if( goBackFolder() ) {
					bHandled = true;
				}
				break;
		}
		if( !bHandled ) {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
	
	@Override
	public void finalize() {
	    mFolderInfoList.clear();
	    mFolderInfoList	= null;
		mDirHistory.clear();
		mDirHistory		= null;
		mCascadeAnimSet 		= null;
		mReverseOrderAnimSet 	= null;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch(id) {
			case DIALOG_OVERWRITE:
				dlg = createOverwriteDialog();
				break;
		}
		return dlg;
	}
	
	private void initViews() {
		mListDir = (ListView) findViewById(R.id.directorypicker_lv_directory);
		mBtnSave = (Button)  findViewById(R.id.directorypicker_btn_save);
		mBtnCancel = (Button)findViewById(R.id.directorypicker_btn_cancel);
		
		mBtnSave.setOnClickListener(mLsnSave);
		mBtnCancel.setOnClickListener(mLsnCancel);
		
		// The adapter reads mFolderInfoList directly, so updateList only has to refill that list
		// and notify the adapter.
		mListDir.setAdapter(new PickerAdapter(this));
		mListDir.setOnItemClickListener(mLsnListItemClick);
	}
	
	private Dialog createOverwriteDialog() {
        String msg      = getResources().getString(R.string.directorypicker_dlg_overwrite_message);
        String fullpath = mCurDir + mFileName;
        // The message resource is a format string filled with the full path of the file that
        // already exists.
        AlertDialog dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.directorypicker_dlg_overwrite_caption)
            .setMessage(String.format(msg, fullpath))
            .setPositiveButton(R.string.directorypicker_dlg_overwrite_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	onOk();
                }})
            .setNegativeButton(R.string.directorypicker_dlg_overwrite_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing...
                }})
            .create();
        return dlg;
    }
	
	/**
	 * Returns the stored path, or DEF_DIR when the preference is missing or empty, or when reading
	 * it throws and dir stays "".
	 */
	private String getInitDir() {
		String dir = "";
		try {
			dir = getSharedPreferences(PREF_INFO, MODE_PRIVATE).getString(TAG_NAME, "");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		if (dir.length() <= 0) {
			dir = DEF_DIR;
		}
		return dir;
	}

	/**
	 * Root is exactly "/"; in any other folder the list gets an extra "up" row at position 0.
	 */
	private boolean isRootDir() {
		return mCurDir.equals("/");
	}

	/**
	 * listFiles must refill mFolderInfoList before the adapter is notified; then the title shows
	 * the new path and a new row animation is chosen.
	 */
	private void updateList() {
		listFiles();
		PickerAdapter adapter = (PickerAdapter) mListDir.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setTitle(mCurDir);
		addAnimations();
	}

	private void addHistory() {
	    mDirHistory.push(mCurDir);
	}
	
	/**
	 * Splits the sorted entries into directory and file indexes and then appends directories
	 * before files. Example: sorted entries "a.txt" (file) and "b" (folder) give dirIndex [1] and
	 * fileIndex [0], so the list becomes b, a.txt.
	 */
	private void listFiles() {
		try {
			File folder = new File(mCurDir);
			File[] files = folder.listFiles(new PickerFilter());
			// listFiles returns null when the path is not a readable directory; both that and an
			// empty folder leave the list empty, so only the up row remains outside root.
			if (files == null || files.length < 1) {
			    mFolderInfoList.clear();
				return;
			}
			
			if (files.length > 1) {
				// File.compareTo orders by path string, case-sensitively on Unix-like systems, so
				// "Zed" sorts before "apple".
				Arrays.sort(files);
			}
			
			ArrayList<Integer> dirIndex = new ArrayList<Integer>();
	        ArrayList<Integer> fileIndex = new ArrayList<Integer>();
			for (int i = 0; i < files.length; i++) {
			    if( files[i].isDirectory() ) {
			        dirIndex.add(i);
				} else {
				    fileIndex.add(i);
				}
			}
			
			// The old entries are cleared only here; if an exception is thrown earlier, the
			// previous listing stays in place.
			mFolderInfoList.clear();
			int i;
			for( Iterator<Integer> iter = dirIndex.iterator(); iter.hasNext(); ) {
			    i = iter.next();
	            FileInfoHolder fileInfo = new FileInfoHolder();
	            fileInfo.mName = files[i].getName();
	            fileInfo.mIsDir = true;
	            mFolderInfoList.add(fileInfo);
			}
			for(Iterator<Integer> iter = fileIndex.iterator(); iter.hasNext(); ) {
			    i = iter.next();
	            FileInfoHolder fileInfo = new FileInfoHolder();
	            fileInfo.mName = files[i].getName();
	            fileInfo.mIsDir = false;
	            mFolderInfoList.add(fileInfo);
			}
			dirIndex.clear();
			fileIndex.clear();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns the chosen directory, with its trailing slash, under the "M_DIR" extra and closes
	 * the picker.
	 */
	private void onOk() {
		try {
			Intent data = new Intent();
			data.putExtra("M_DIR", mCurDir);
			setResult(RESULT_OK, data);
			finish();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Searching from length-2 skips the trailing slash. Example: "/sdcard/DCIM/" finds "/" at 7
	 * and becomes "/sdcard/", and "/sdcard/" finds 0 and becomes "/". The folder being left is
	 * pushed first, so Back returns to it.
	 */
	private void goUpFolder() {
		if (!isRootDir()) {
			int pos = mCurDir.lastIndexOf("/", mCurDir.length() - 2);
			if (pos >= 0) {
				addHistory();
				mCurDir = mCurDir.substring(0, pos + 1);
				updateList();
			}
		}
	}
	
	/**
	 * Returns true only when a folder was popped; popping pushes nothing, so repeated Back presses
	 * unwind the whole history.
	 */
	private boolean goBackFolder() {
		try {
		    if( !mDirHistory.isEmpty() ) {
				mCurDir = mDirHistory.pop();
				updateList();
				return true;
		    }
		} catch (EmptyStackException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}
	
	/**
	 * Non-directories are ignored, so tapping a file does nothing. Example: "/sdcard/" plus "DCIM"
	 * gives "/sdcard/DCIM/".
	 */
	private void goSubFolder(FileInfoHolder fileInfo) {
		if (fileInfo != null && fileInfo.mIsDir) {
			addHistory();
			mCurDir += fileInfo.mName + "/";
			updateList();
		}
	}
	
	/**
	 * Accepts every entry, so files and hidden entries are listed as well as folders.
	 */
	private class PickerFilter implements FilenameFilter {
		public boolean accept(File dir, String filename) {
			return true;
		}
	}
	
	/**
	 * All icons are decoded once when the adapter is built and shared by every row.
	 */
	private class PickerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mFolderIcon;
		private Bitmap mUpFolder;
		private Bitmap mFileIcon;
		private Bitmap mPdfIcon;
		private Bitmap mTxtIcon;
		private Bitmap mWordIcon;
		private Bitmap mExcelIcon;
		private Bitmap mPptIcon;
		private Bitmap mMusicIcon;
		private Bitmap mVideoIcon;
		private Bitmap mImageIcon;
		private Bitmap mPackageIcon;

		public PickerAdapter(Context ctx) {
			mInflater  = LayoutInflater.from(ctx);
			Resources	res = ctx.getResources();
			mFolderIcon = BitmapFactory.decodeResource(res,	R.drawable.folder);
			mUpFolder   = BitmapFactory.decodeResource(res,	R.drawable.up);
			mFileIcon   = BitmapFactory.decodeResource(res,	R.drawable.file_blank);
			mPdfIcon	= BitmapFactory.decodeResource(res, R.drawable.file_pdf);
			mTxtIcon	= BitmapFactory.decodeResource(res, R.drawable.file_txt);
			mWordIcon	= BitmapFactory.decodeResource(res, R.drawable.file_word);
			mExcelIcon	= BitmapFactory.decodeResource(res, R.drawable.file_excel);
			mPptIcon	= BitmapFactory.decodeResource(res, R.drawable.file_powerpoint);
			mMusicIcon	= BitmapFactory.decodeResource(res, R.drawable.file_music);
			mVideoIcon	= BitmapFactory.decodeResource(res, R.drawable.file_video);
			mImageIcon	= BitmapFactory.decodeResource(res, R.drawable.file_image);
			mPackageIcon= BitmapFactory.decodeResource(res, R.drawable.file_package);
		}

		/**
		 * Adds one for the up row whenever the current folder is not root.
		 */
		public int getCount() {
			int num = mFolderInfoList.size();
			if( !isRootDir() ) {
				num++;
			}
			return num;
		}

		/**
		 * Returns the position itself; click handling reads mFolderInfoList directly instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag. Outside root, row 0 is the up entry and
		 * row n shows mFolderInfoList entry n-1; at root, rows map one to one. Exceptions are
		 * logged, and the row is still returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try {
				ViewHolder holder;
				if( v == null ) {
					v = mInflater.inflate(R.layout.directorypicker_listitem, null);
					
					holder = new ViewHolder();
					holder.mIcon = (ImageView) v.findViewById(R.id.directorypicker_iv_icon);
					holder.mName = (TextView)  v.findViewById(R.id.directorypicker_tv_name);
					v.setTag(holder);
				} else {
					holder = (ViewHolder)v.getTag();
				}
				
				FileInfoHolder fileInfo = null;
				if( isRootDir() ) {
					fileInfo = mFolderInfoList.get(position);
					if( fileInfo != null ) {
						if( fileInfo.mIsDir ) {
							holder.mIcon.setImageBitmap(mFolderIcon);
						} else {
							Bitmap bmp = selectFileIcon(fileInfo.mName);
							holder.mIcon.setImageBitmap(bmp);
						}
						holder.mName.setText(fileInfo.mName);
				    }
				} else {
					if( position == 0 ) {
						holder.mIcon.setImageBitmap(mUpFolder);
						holder.mName.setText(R.string.directorypicker_listview_up);
					} else {
						position--;
						fileInfo = mFolderInfoList.get(position);
						if( fileInfo != null ) {
							if( fileInfo.mIsDir ) {
								holder.mIcon.setImageBitmap(mFolderIcon);
							} else {
								Bitmap bmp = selectFileIcon(fileInfo.mName);
								holder.mIcon.setImageBitmap(bmp);
							}
							holder.mName.setText(fileInfo.mName);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return v;
		}
		
		/**
		 * Matches on the name's ending, case-sensitively and without requiring a dot, and the
		 * first group that matches wins. Example: "report.docx" gets the Word icon, while
		 * "PHOTO.JPG" and "readme" get the blank file icon.
		 */
		public Bitmap selectFileIcon(String fileName) {
			return (fileName.endsWith("pdf") ? mPdfIcon :
					fileName.endsWith("txt") ? mTxtIcon :
					(fileName.endsWith("doc") || fileName.endsWith("docx")) ? mWordIcon :
					(fileName.endsWith("xls") || fileName.endsWith("xlsx")) ? mExcelIcon :
					(fileName.endsWith("ppt") || fileName.endsWith("pptx")) ? mPptIcon :
					(fileName.endsWith("zip") || fileName.endsWith("rar") || fileName.endsWith("apk")) ? mPackageIcon :
					(fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("bmp") || fileName.endsWith("jpeg") || fileName.endsWith("gif")) ? mImageIcon : 
					(fileName.endsWith("mp3") || fileName.endsWith("wma") || fileName.endsWith("wav") || fileName.endsWith("midi") || fileName.endsWith("mid") || fileName.endsWith("amr") || fileName.endsWith("aif") || fileName.endsWith("m4a") || fileName.endsWith("xmf") || fileName.endsWith("ogg")) ? mMusicIcon :
					(fileName.endsWith("avi") || fileName.endsWith("rm") || fileName.endsWith("mpeg") || fileName.endsWith("mpg") || fileName.endsWith("dat") || fileName.endsWith("ra") || fileName.endsWith("rmvb") || fileName.endsWith("mov") || fileName.endsWith("qt") || fileName.endsWith("mp4") || fileName.endsWith("3gp")) ? mVideoIcon :
					mFileIcon);
		}
		
		/**
		 * Caches a row's icon and name views so getView avoids repeated findViewById calls.
		 */
		private class ViewHolder {
			ImageView mIcon;
			TextView  mName;
		}
	}

	/**
	 * One listed entry: its bare name, without the path, and whether it is a directory.
	 */
	private class FileInfoHolder {
	    String  mName;
	    boolean mIsDir;
	}
	
	/**
	 * Example: "/sdcard/" plus "wall.jpg"; if that file exists, the overwrite dialog asks first,
	 * otherwise the picker confirms at once.
	 */
	private View.OnClickListener mLsnSave = new View.OnClickListener() {
		public void onClick(View v) {
		    String fullpath = mCurDir + mFileName;
			File   file		= new File(fullpath);
			if (file.exists()) {
				showDialog(DIALOG_OVERWRITE);
			} else {
				onOk();
			}
		}
	};
	
	private View.OnClickListener mLsnCancel = new View.OnClickListener() {
		public void onClick(View v) {
			onCancel();
		}
	};
	
	/**
	 * Applies the same index shift as getView: outside root, index 0 goes up and index n opens
	 * entry n-1.
	 */
	private AdapterView.OnItemClickListener mLsnListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			try {
				if( isRootDir() ) {
					goSubFolder(mFolderInfoList.get(index));
				} else {
					if( index == 0 ) {
						goUpFolder();
					} else {
						goSubFolder(mFolderInfoList.get(index-1));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};
	
	private void createAnimations() {
		createCascadeAnimation();
		createReverseOrderAnimation();
	}
	
    private void createCascadeAnimation() {
    	try {
	    	// Fades each row in over 100 ms while it slides down from one row-height above its
	    	// place over 150 ms.
	    	AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
	    	alphaAnim.setDuration(100);
	    	mCascadeAnimSet.addAnimation(alphaAnim);
	
	    	TranslateAnimation translateAnim = new TranslateAnimation(
	    			Animation.RELATIVE_TO_SELF, 0,
	    			Animation.RELATIVE_TO_SELF, 0,
	    			Animation.RELATIVE_TO_SELF, -1,
	    			Animation.RELATIVE_TO_SELF, 0);	
	    	translateAnim.setDuration(150);
	    	mCascadeAnimSet.addAnimation(translateAnim);
    	} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
    private void createReverseOrderAnimation() {
    	try {
	    	// Slides each row in from one row-width to the left over 150 ms.
	    	TranslateAnimation translateAnim = new TranslateAnimation(
	    			Animation.RELATIVE_TO_SELF, -1.0f,
	    			Animation.RELATIVE_TO_SELF,  0,
	    			Animation.RELATIVE_TO_SELF,  0,
	    			Animation.RELATIVE_TO_SELF,  0);
	    	translateAnim.setDuration(150);
	    	mReverseOrderAnimSet.addAnimation(translateAnim);
    	} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
    
    private void addAnimations() {
    	// The remainder of a negative int is -1, and abs makes it 1, so seed is always 0 or 1 and
    	// both animations are about equally likely.
    	int seed = Math.abs(getRandomNum() % 2);
    	switch(seed) {
    	case 0:
    		addCascadeAnimation();
    		break;
    	case 1:
    		addReverseOrderAnimation();
    		break;
    	}
    }
    
    private int getRandomNum() {
    	// A new Random is created on every call.
    	Random r = new Random();
    	return r.nextInt();
    }

	/**
	 * The first call creates the controller, with each row starting half an animation duration
	 * after the previous one. Later calls reuse the existing controller, keeping its original
	 * delay, and only swap the animation and the order.
	 */
	private void addCascadeAnimation() {
		try {
			LayoutAnimationController lac = mListDir.getLayoutAnimation();
			if (lac == null) {
				lac = new LayoutAnimationController(mCascadeAnimSet, 0.5f);
			} else {
				lac.setAnimation(mCascadeAnimSet);
				lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
			}
			mListDir.setLayoutAnimation(lac);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
    }

    /**
     * Same reuse rule as the cascade; new controllers get a 0.3 delay, and ORDER_REVERSE animates
     * the last row first.
     */
    private void addReverseOrderAnimation() {
		try {
			LayoutAnimationController lac = mListDir.getLayoutAnimation();
			if (lac == null) {
				lac = new LayoutAnimationController(mReverseOrderAnimSet, 0.3f);
			} else {
				lac.setAnimation(mReverseOrderAnimSet);
				lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
			}
			mListDir.setLayoutAnimation(lac);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
