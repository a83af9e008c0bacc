/*
 * Exercises the wallpaper viewer and the more-apps list against the stub server. The first test
 * opens a thumbnail from the main tabs into ActivityImage and waits for the big image to load,
 * then drags it. It then toggles the favorite, sets the wallpaper, downloads, shares and handles a
 * refused storage permission, reading server counters through count along the way. The second test
 * lists the server's apps and switches a row between download and open as packages get installed.
 * Both tests wait with waitFor and end by checking workerLoopersEnded.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImageAndAppsTest extends AppTest {
    /**
     * Reads one counter for a file from the stub server's _control/counts endpoint as JSON.
     * Checked exceptions are rethrown unchecked, so callers, including waitFor conditions, need
     * not handle them.
     */
    static int count(String filename, String key) {
        try {
            return new JSONObject(get("_control/counts?filename=" + filename)).getInt(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void thumbnailOpensImageWhichLoadsZoomsAndActs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTabMain tabs = Robolectric.buildActivity(ActivityTabMain.class).setup().get();
        GridView grid = tabs.mFragmentNew.mThumbsGrid;
        // The first page of thumbnails fills eight grid cells; the test opens position 1.
        assertTrue(waitFor(() -> grid.getChildCount() == 8, 10000));
        MyWP row = (MyWP) grid.getItemAtPosition(1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Only the low 16 bits are compared, because a request started from a fragment carries the
        // fragment's own index in the upper bits.
        assertEquals(1, shadowOf(tabs).getNextStartedActivityForResult().requestCode & 0xffff);
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ActivityImage.class.getName(), started.getComponent().getClassName());
        assertEquals(row.filename, started.getStringExtra("filename"));
        assertEquals(1, started.getIntExtra("position", -1));
        assertEquals(row.favorite, started.getStringExtra("favorite"));
        String name = row.filename;

        ActivityImage image = Robolectric.buildActivity(ActivityImage.class, started).setup().get();
        TextView percent = image.findViewById(R.id.loading_progress_txt);
        PhotoDraweeView big = image.mBigImageView;
        Attacher attacher = big.getAttacher();
        // Loading counts as done once the percentage text is hidden and the attacher has zoomed to
        // ActivityBase.bigScale, within 0.01.
        assertTrue(waitFor(() -> percent.getVisibility() == View.GONE
                && Math.abs(attacher.getScale() - ActivityBase.bigScale) < 0.01f, 10000));
        assertEquals("100%", percent.getText().toString());
        assertTrue(ActivityBase.bigScale > 2);
        Bitmap bitmap = Bitmap.createBitmap(big.getWidth(), big.getHeight(), Bitmap.Config.ARGB_8888);
        big.draw(new Canvas(bitmap));
        // The first draw starts the image's fade-in, and the second, after one second of looper
        // time, captures the finished frame. The shift by 24 extracts the centre pixel's alpha
        // byte, and a non-zero value means the image was drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        big.draw(new Canvas(bitmap));
        assertNotEquals(0, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) >>> 24);
        long t = SystemClock.uptimeMillis();
        // Drags from x 100 to x 3000 at y 200, with events 50 ms apart, pushing the zoomed image
        // right as far as it goes. Its left edge must then stop at the view's left edge while its
        // right edge stays beyond the view width.
        for (int x : new int[] {100, 140, 400, 3000}) {
            big.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, x == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        big.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 3000, 200, 0));
        assertEquals(0, attacher.getDisplayRect().left, 0.5f);
        assertTrue(attacher.getDisplayRect().right > big.getWidth());
        View ad = image.findViewById(R.id.ad_layout);
        assertTrue(image.myADs.isADSuccess() && ad.getVisibility() == View.VISIBLE
                && ((ViewGroup) ad).getChildAt(0) instanceof AdView);

        // Marking a favorite must set the result intent, store "1" in the database and add one
        // rating on the server.
        int ratings = count(name, "ratings");
        image.mBtnFavorite.performClick();
        assertTrue(waitFor(() -> shadowOf(image).getResultIntent() != null
                && "1".equals(new MyDatabase(app).getIsFavoriteByFilename(name)) && count(name, "ratings") == ratings + 1, 5000));
        Intent result = shadowOf(image).getResultIntent();
        assertEquals(2, shadowOf(image).getResultCode());
        assertEquals(name, result.getStringExtra("filename"));
        assertEquals(1, result.getIntExtra("position", -1));
        assertEquals("1", result.getStringExtra("favorite"));
        // Handing the result to the tabs activity updates the favorite flag of the grid row at
        // position 1.
        shadowOf(tabs).receiveResult(started, 2, result);
        assertEquals("1", ((MyWP) grid.getItemAtPosition(1)).favorite);
        // Unmarking stores the empty string in both the result intent and the database. The
        // waitFor that is expected to fail shows the rating count stays at its raised value for
        // 300 ms, so unmarking leaves the count unchanged.
        image.mBtnFavorite.performClick();
        assertTrue(waitFor(() -> "".equals(shadowOf(image).getResultIntent().getStringExtra("favorite"))
                && "".equals(new MyDatabase(app).getIsFavoriteByFilename(name)), 5000));
        assertFalse(waitFor(() -> count(name, "ratings") != ratings + 1, 300));

        image.mBtnPreview.performClick();
        assertTrue(waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 5000));

        // The old copy is deleted first, so a non-empty file proves that this download wrote it.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".jpg");
        saved.delete();
        int downloads = count(name, "downloads");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.mBtnDownload.performClick();
        assertTrue(waitFor(() -> saved.length() > 0 && count(name, "downloads") == downloads + 1, 5000));

        // Sharing sends the downloaded file through a chooser that wraps an ACTION_SEND intent
        // carrying the file's Uri.
        image.mBtnShare.performClick();
        assertTrue(waitFor(() -> shadowOf(image).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the permission refused, download asks for WRITE_EXTERNAL_STORAGE alone. Answering
        // denied must show the save-permission toast.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.mBtnDownload.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(image).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        image.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(image.getString(R.string.toast_need_save_permission), ShadowToast.getTextOfLatestToast());

        image.mBtnBack.performClick();
        assertTrue(image.isFinishing());
        assertTrue(workerLoopersEnded());
    }

    @Test
    public void moreAppsListsServerAppsAndOpensOrDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Installed before the screen is built, so the second row, Ocean Wallpapers, starts with
        // the open button.
        install(pm, "org.stub.apps.ocean");
        ActivityMoreApps activity = Robolectric.buildActivity(ActivityMoreApps.class).setup().get();
        ListView list = activity.findViewById(R.id.list_more_apps);
        // Expects six rows in server order. The following wait holds until every row's icon has an
        // image.
        assertTrue(waitFor(() -> list.getChildCount() == 6, 10000));
        assertEquals(Arrays.asList("Sunset Wallpapers", "Ocean Wallpapers", "City Lights", "Flower Garden",
                "Mountain Views", "Night Sky"), texts(list));
        assertTrue(waitFor(() -> {
            for (int i = 0; i < 6; i++) {
                if (!((SimpleDraweeView) list.getChildAt(i).findViewById(R.id.appIcon)).getHierarchy().hasImage()) {
                    return false;
                }
            }
            return true;
        }, 10000));
        // An installed app's row shows the open drawable; an app not installed shows the download
        // drawable.
        assertEquals(R.drawable.open, button(list, 1));
        assertEquals(R.drawable.download, button(list, 5));
        list.getChildAt(1).findViewById(R.id.installedButton).performClick();
        // Open starts the launcher activity that install registered in that package; download
        // opens the store page for the package id.
        assertEquals("org.stub.apps.ocean", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        list.getChildAt(5).findViewById(R.id.installedButton).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=org.stub.apps.nightsky"), market.getData());

        // Installing alone does not refresh the row. The package-added broadcast is handed to each
        // registered receiver whose filter matches it (match returns a negative code otherwise),
        // and row 5 must then switch to open.
        install(pm, "org.stub.apps.nightsky");
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.stub.apps.nightsky"));
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().match(app.getContentResolver(), added, false, "") >= 0) {
                w.getBroadcastReceiver().onReceive(activity, added);
            }
        }
        assertTrue(waitFor(() -> button(list, 5) == R.drawable.open, 5000));
        assertTrue(workerLoopersEnded());
    }

    /**
     * Registers the package with a Main activity filtered on MAIN and LAUNCHER, so launch-intent
     * lookups for the package find that activity.
     */
    static void install(ShadowPackageManager pm, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Returns the drawable resource id that the row's button image was created from.
     */
    static int button(ListView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.installedButton)).getDrawable()).getCreatedFromResId();
    }
}
