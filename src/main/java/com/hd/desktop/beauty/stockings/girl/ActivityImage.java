/*
 * Shows one full-size image in a zoomable drawee view and lets the user set it as wallpaper, save
 * it to the public Pictures folder, share it, or toggle it as a favourite. onCreate binds the
 * buttons first, then reads filename, favorite and position from the launching intent and starts
 * the load. A custom progress drawable turns Fresco's level updates into percentages for
 * MyViewHandler, which updates the text and zooms the image at 100. Worker threads post UI changes
 * through that handler's shared fields. Saving and sharing first check storage permission, and the
 * static REQUEST_PERMISSION_STORGE_FROM tells onRequestPermissionsResult which of the two to
 * resume.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityImage extends ActivityBase {
    /**
     * Request code passed to requestPermissions for both save and share;
     * onRequestPermissionsResult acts only on this code.
     */
    static final int REQUEST_PERMISSION_STORGE = 1;

    public static final int REQUEST_PERMISSION_STORGE_FROM_SAVEPIC = 0;
    public static final int REQUEST_PERMISSION_STORGE_FROM_SHARE = 1;
    /**
     * Records which action asked for permission, so the one shared request code can be routed back
     * to savePic or share; it is static, so every instance shares it, and its default 0 means
     * save.
     */
    public static int REQUEST_PERMISSION_STORGE_FROM = 0;

    PhotoDraweeView mBigImageView;

    ProgressBar mLoadingProgress;
    TextView mLoadingProgressTxt;

    ImageView mBtnBack;
    ImageView mBtnPreview;
    ImageView mBtnDownload;
    ImageView mBtnFavorite;
    ImageView mBtnShare;
    ProgressDialog mProgressDialog;

    MyADs myADs;

    /**
     * List position taken from the intent, -1 when the extra is absent; it is only echoed back in
     * the favourite result intent.
     */
    int mPosition = -1;

    /**
     * Remote image path, set in loadImageTask to mFileName + ".jpg" (for example "abc" becomes
     * "abc.jpg"); the load passes it to connectImageBig, and set wallpaper, save and share pass it
     * to iyp to build the request URI.
     */
    String mBigPath = "";
    String mFileName = "";

    /**
     * Non-empty means the image is a favourite; the favourite toggle writes "1" or "" here, and
     * the result intent returns it.
     */
    String mFavorites = "";

    MyViewHandler myViewHandler = new MyViewHandler();

    /**
     * Checked in onClick so a tap is ignored while a wallpaper job has the flag set.
     */
    boolean isSettingWallpaper = false;
    boolean isSavingPicToSDCard = false;
    boolean isSharingPic = false;

    /**
     * Created on the main thread when the activity is constructed, so its messages are handled
     * there. The payload travels in these fields rather than in the Message, so a second call made
     * before the first message is handled replaces the value the first message will read.
     */
    class MyViewHandler extends Handler {
        static final int MSG_UPDATE_PROGRESS_TXT = 0;
        static final int MSG_SHOW_PROGRESSDIALOG = 1;
        static final int MSG_DISMISS_PROGRESSDIALOG = 2;
        static final int MSG_SHOW_TOAST = 3;
        int mProgressPercent = 0;
        String mDialogTitle = "";
        String mDialogMSG = "";
        String mToastMSG = "";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS_TXT:
                    // Percent arrives already computed by MyAnimationDrawable; at 100 or more the
                    // loading views are hidden and the image is zoomed to bigScale around the
                    // screen centre.
                    mLoadingProgressTxt.setText(mProgressPercent + "%");
                    if (mProgressPercent >= 100) {
                        mLoadingProgressTxt.setVisibility(View.GONE);
                        mLoadingProgress.setVisibility(View.GONE);
                        Attacher mAttacher = mBigImageView.getAttacher();
                        mAttacher.setScale(bigScale, screenWidthPIX / 2, screenHeightPIX / 2, true);
                    }
                    break;
                case MSG_SHOW_TOAST:
                    Toast.makeText(ActivityImage.this, mToastMSG, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_PROGRESSDIALOG:
                    // The dialog is created once with the title and message current at that
                    // moment. Later shows reuse the same dialog, so a new title set afterwards
                    // does not appear. It is not indeterminate, and the user can cancel it.
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(ActivityImage.this, mDialogTitle, mDialogMSG, false, true);
                    } else {
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    }
                    break;
                case MSG_DISMISS_PROGRESSDIALOG:
                    // Dismissing before any dialog exists, or while it is hidden, does nothing, so
                    // callers may send this unconditionally.
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Stores the percent and then queues the update; called from MyAnimationDrawable whenever
         * the drawable level changes.
         */
        public void setMsgUpdateProgressTxt(int aProgressPercent) {
            mProgressPercent = aProgressPercent;
            sendEmptyMessage(MSG_UPDATE_PROGRESS_TXT);
        }

        public void setMsgShowProgressdialog(String aDialogTitle, String aDialogMSG) {
            mDialogTitle = aDialogTitle;
            mDialogMSG = aDialogMSG;
            sendEmptyMessage(MSG_SHOW_PROGRESSDIALOG);
        }

        public void setMsgDismissProgressdialog() {
            sendEmptyMessage(MSG_DISMISS_PROGRESSDIALOG);
        }

        public void setMsgShowToast(String aToastMSG) {
            mToastMSG = aToastMSG;
            sendEmptyMessage(MSG_SHOW_TOAST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadImageTask, which sets the selected state of mBtnFavorite.
        setContentView(R.layout.cotent_image);
        initViews();
        loadImageTask();
        loadADTask();
    }

    public void loadADTask() {
        myADs = new MyADs(this);
        // The banner id passed here is empty; MyADs then initialises and owns the ads until
        // onDestroy.
        myADs.setFacebookBannerId("");
        myADs.initAllADs();
    }

    /**
     * Reads the extras and builds mBigPath. With no intent it returns at once, leaving the
     * defaults and loading nothing.
     */
    public void loadImageTask() {
        Intent intent = this.getIntent();
        if (intent != null) {
            mFileName = intent.getStringExtra("filename");
            mFavorites = intent.getStringExtra("favorite");
            mPosition = intent.getIntExtra("position", -1);
            // A non-empty favorite extra starts the favourite button in its selected state.
            if (mFavorites != null && mFavorites.length() > 0) {
                mBtnFavorite.setSelected(true);
            }
        } else {
            return;
        }
        mBigPath = mFileName + ".jpg";
        Debug.v("mBIG:" + mBigPath);

        mBigImageView = (PhotoDraweeView) findViewById(R.id.big_image);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Using MyAnimationDrawable as the progress image means Fresco's level updates drive the
        // percent text and the final zoom.
        MyAnimationDrawable myAnimationDrawable = new MyAnimationDrawable();
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(myAnimationDrawable)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build();
        mBigImageView.setHierarchy(hierarchy);
        // The load runs through connectImageBig on a separately constructed ActivityBase, with
        // this activity passed as context and the view as target.
        ActivityBase ab = new ActivityBase();
        ab.connectImageBig(this, mBigImageView, mBigPath, MyDatas.mainServerID);
    }

    public void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.image_activity_btn_back);
        mBtnBack.setOnClickListener(myOnClickListener);
        mBtnPreview = (ImageView) findViewById(R.id.image_activity_btn_preview);
        mBtnPreview.setOnClickListener(myOnClickListener);
        mBtnDownload = (ImageView) findViewById(R.id.image_activity_btn_download);
        mBtnDownload.setOnClickListener(myOnClickListener);
        mBtnShare = (ImageView) findViewById(R.id.image_activity_btn_share);
        mBtnShare.setOnClickListener(myOnClickListener);
        mBtnFavorite = (ImageView) findViewById(R.id.image_activity_btn_favorite);
        mBtnFavorite.setOnClickListener(myOnClickListener);
        mLoadingProgressTxt = (TextView) findViewById(R.id.loading_progress_txt);
        mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
    }

    /**
     * One listener serves all five buttons and dispatches on the view id. The wallpaper, download
     * and share actions each ignore taps while their busy flag is set.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_activity_btn_preview:
                    if (!isSettingWallpaper) {
                        setWallpaper();
                        // Setting a wallpaper also reports the file name through
                        // setRemoteFavoriteTask.
                        setRemoteFavoriteTask(mFileName);
                    }
                    break;
                case R.id.image_activity_btn_download:
                    if (!isSavingPicToSDCard) {
                        savePicToSDCard();
                        // Saving also reports the file name through setRemoteDownloadsTask.
                        setRemoteDownloadsTask(mFileName);
                    }
                    break;
                case R.id.image_activity_btn_favorite:
                    // The new state is the opposite of the current selection, and the button shows
                    // it at once, before the database write.
                    boolean newFavoriteStatus = false;
                    if (!mBtnFavorite.isSelected()) {
                        newFavoriteStatus = true;
                    }
                    mBtnFavorite.setSelected(newFavoriteStatus);
                    final boolean finalNewFavoriteStatus = newFavoriteStatus;
                    // The database write runs off the main thread. Looper.prepare gives this
                    // thread a message queue, which is quit after the work so the thread ends.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Looper.prepare();
                            MyDatabase mDB = new MyDatabase(ActivityImage.this);
                            if (finalNewFavoriteStatus) {
                                mFavorites = "1";
                            } else {
                                mFavorites = "";
                            }
                            mDB.setFavoriteByFileName(mFileName, mFavorites);
                            mDB.close();
                            // Only a change to favourite is also sent remotely; un-favouriting
                            // changes the local database only.
                            if (finalNewFavoriteStatus) {
                                setFavorite(mFileName);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("filename", mFileName);
                            intent.putExtra("position", mPosition);
                            intent.putExtra("favorite", mFavorites);
                            // Result code 2 carries filename, position and the new favorite value,
                            // so the caller can update its item at mPosition.
                            ActivityImage.this.setResult(RESULT_CODE_SET_FAVORITE, intent);
                            Looper.myLooper().quit();
                        }
                    }.start();
                    break;
                case R.id.image_activity_btn_back:
                    finish();
                    break;
                case R.id.image_activity_btn_share:
                    if (!isSharingPic) {
                        sharePic();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the decoded bitmap on a new thread. CallerThreadExecutor runs the subscriber on
     * whichever thread delivers the result, so setBitmap does not run through the main-thread
     * queue; dialog and toast changes go through myViewHandler.
     */
    public void setWallpaper() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();
                String path = iyp(ActivityImage.this, mBigPath, MyDatas.mainServerID);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(path))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>>
                        dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null) {
                            myViewHandler.setMsgShowToast(getString(R.string.toast_savePics_failed));
                        } else {
                            // Becomes true only after setBitmap returns, so the success toast
                            // never follows an exception. The finally block clears the busy flag
                            // and dismisses the dialog on both paths.
                            boolean isSuccessSetWallpaper = false;
                            try {
                                isSettingWallpaper = true;
                                myViewHandler.setMsgShowProgressdialog("Setting Wallpaper", "Please Wait...");
                                WallpaperManager wpm = WallpaperManager.getInstance(ActivityImage.this);
                                wpm.setBitmap(bitmap);
                                isSuccessSetWallpaper = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                isSettingWallpaper = false;
                                myViewHandler.setMsgDismissProgressdialog();
                                if (isSuccessSetWallpaper) {
                                    myViewHandler.setMsgShowToast("Set Wallpaper Success!");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {

                    }
                }, CallerThreadExecutor.getInstance());
                Looper.myLooper().quit();
            }
        }.start();
    }

    public void savePicToSDCard() {
        try {
            isSavingPicToSDCard = true;
            // Without storage permission it records SAVEPIC and requests permission; the save then
            // resumes in onRequestPermissionsResult. Otherwise it saves right away.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                REQUEST_PERMISSION_STORGE_FROM = REQUEST_PERMISSION_STORGE_FROM_SAVEPIC;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_STORGE);
            } else {
                savePic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isSavingPicToSDCard = false;
        }
    }

    /**
     * Writes mFileName.jpg into the public Pictures folder, creating the folder and an empty file
     * first. If Fresco's disk cache already holds the encoded image, its bytes are copied as they
     * are; otherwise the decoded bitmap is fetched and re-encoded. Both paths send a media-scanner
     * broadcast so the gallery lists the file.
     */
    public void savePic() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();
                try {
                    myViewHandler.setMsgShowProgressdialog("Saving Wallpaper", "Please Wait...");
                    String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                    String storeFileName = mFileName + ".jpg";
                    File storeFolder = new File(storePath);
                    if (!storeFolder.exists()) {
                        storeFolder.mkdirs();
                    }
                    File storeFile = new File(storePath, storeFileName);
                    Debug.v(storePath + "," + storeFileName);
                    if (!storeFile.exists()) {
                        storeFile.createNewFile();
                    }
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(iyp(ActivityImage.this, mBigPath, MyDatas.mainServerID)))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    // The encoded-cache key comes from the request, so a hit depends on the URI
                    // built here matching the one the image was cached under.
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this);
                    File cacheFile = getCachedImageOnDisk(cacheKey);
                    if (cacheFile != null) {
                        Debug.v("cacheFile not null");
                        FileInputStream fis = new FileInputStream(cacheFile);
                        FileOutputStream fos = new FileOutputStream(storeFile);
                        // Copies in chunks of up to 1024 bytes until read reports no more data; a
                        // 2500-byte file is written as 1024, 1024 and 452 bytes.
                        byte[] bytes = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = fis.read(bytes)) > 0) {
                            fos.write(bytes, 0, bytesRead);
                        }
                        fis.close();
                        fos.close();
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri u = Uri.fromFile(storeFile);
                        in.setData(u);
                        ActivityImage.this.sendBroadcast(in);
                        myViewHandler.setMsgShowToast(getString(R.string.toast_savewallpaper_success));
                    } else {
                        Debug.v("cacheFile is null");
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        DataSource<CloseableReference<CloseableImage>>
                                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                if (bitmap == null) {
                                    myViewHandler.setMsgShowToast(getString(R.string.toast_savePics_failed));
                                    return;
                                }
                                File appDir = new File(Environment.getExternalStorageDirectory(), "Coderfun");
                                if (!appDir.exists()) {
                                    appDir.mkdir();
                                }
                                // Same destination as the cache path, captured from the enclosing
                                // storePath and storeFileName.
                                File file = new File(storePath, storeFileName);
                                try {
                                    FileOutputStream fos = new FileOutputStream(file);
                                    assert bitmap != null;
                                    // Re-encodes as JPEG at quality 100, so the saved bytes differ
                                    // from the server's original encoding.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri u = Uri.fromFile(file);
                                    in.setData(u);
                                    ActivityImage.this.sendBroadcast(in);
                                    myViewHandler.setMsgShowToast(getString(R.string.toast_savewallpaper_success));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {

                            }
                        }, CallerThreadExecutor.getInstance());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block dismisses the dialog after success or an exception, then
                    // quits the thread's looper.
                    myViewHandler.setMsgDismissProgressdialog();
                    Looper.myLooper().quit();
                }
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant resumes whichever action REQUEST_PERMISSION_STORGE_FROM recorded. A denial, or
        // empty results from a cancelled request, shows the permission toast instead.
        if (requestCode == REQUEST_PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (REQUEST_PERMISSION_STORGE_FROM == REQUEST_PERMISSION_STORGE_FROM_SAVEPIC) {
                    savePic();
                } else if (REQUEST_PERMISSION_STORGE_FROM == REQUEST_PERMISSION_STORGE_FROM_SHARE) {
                    share();
                }
            } else {
                Toast.makeText(this, getString(R.string.toast_need_save_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Delegates to setRemoteFavoriteTask; the local favourite flag is written separately by the
     * toggle.
     */
    public void setFavorite(String aFileName) {
        setRemoteFavoriteTask(aFileName);
    }

    public void sharePic() {
        try {
            isSharingPic = true;
            // Mirrors savePicToSDCard, but records SHARE so a later grant resumes share.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                REQUEST_PERMISSION_STORGE_FROM = REQUEST_PERMISSION_STORGE_FROM_SHARE;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_STORGE);
            } else {
                share();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isSharingPic = false;
        }
    }

    /**
     * Builds an ACTION_SEND intent, fetches the decoded bitmap, writes it as a quality-100 JPEG to
     * Pictures/mFileName.jpg, and then offers it through a chooser. FLAG_ACTIVITY_NEW_TASK is set
     * on the send intent.
     */
    public void share() {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "share");
            intent.putExtra(Intent.EXTRA_TEXT, "I would like to share this with you...");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(iyp(this, mBigPath, MyDatas.mainServerID)))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            Debug.v("cacheFile is null");
            String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            String storeFileName = mFileName + ".jpg";
            File storeFolder = new File(storePath);
            if (!storeFolder.exists()) {
                storeFolder.mkdirs();
            }
            File storeFile = new File(storePath, storeFileName);
            if (!storeFile.exists()) {
                storeFile.createNewFile();
            }
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap == null) {
                        myViewHandler.setMsgShowToast(getString(R.string.toast_savePics_failed));
                        return;
                    }
                    File appDir = new File(Environment.getExternalStorageDirectory(), "Coderfun");
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                    File file = new File(storePath, storeFileName);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        assert bitmap != null;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        if (file.exists() && file.isFile()) {
                            Debug.v("File SIZE:" + file.length());
                            intent.setType("image/*");
                            Uri u = Uri.fromFile(file);
                            intent.putExtra(Intent.EXTRA_STREAM, u);
                            startActivity(Intent.createChooser(intent, getTitle()));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {

                }
            }, CallerThreadExecutor.getInstance());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file that backs cacheKey in Fresco's main disk cache, or null when the key is
     * null or not cached. The cast requires the cached resource to be a FileBinaryResource.
     */
    public static File getCachedImageOnDisk(CacheKey cacheKey) {
        File localFile = null;
        if (cacheKey != null) {
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            }
        }
        return localFile;
    }

    @Override
    protected void onDestroy() {
        // Ads are released only if loadADTask created them, and before the superclass teardown.
        if (myADs != null) {
            myADs.destroyADs();
        }
        super.onDestroy();
    }

    /**
     * Fresco reports download progress through the drawable level on a 0 to 10000 scale; dividing
     * by 100 turns it into a percent for the handler.
     */
    class MyAnimationDrawable extends AnimationDrawable {
        @Override
        protected boolean onLevelChange(int level) {
            // Integer truncation: level 5000 gives 50 and 9999 gives 99, so only level 10000
            // reaches the 100 that hides the progress views and zooms.
            int percent = (int) ((level / 100f));
            myViewHandler.setMsgUpdateProgressTxt(percent);
            return super.onLevelChange(level);
        }
    }
}
