/*
 * Robolectric tests of the acv screens against the test server. They cover category lists, paging
 * through walls with thumbnails cached as files, failed loads with a refresh button, the update
 * notice, the full image with zoom, wallpaper and save, the app lists and clearing the cache. Each
 * test starts and ends with an empty cache directory. cleanUp brings the funpok and idomob keys
 * back up and resets updateLevel, so a test that takes them down cannot affect the next one. The
 * small static methods read that cache, the screens' bitmap arrays and their adapters' views.
 */
package com.hd.desktop.beauty.stockings.girl.acv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hd.desktop.beauty.stockings.girl.AppTest;
import com.hd.desktop.beauty.stockings.girl.DirectoryPicker;
import com.hd.desktop.beauty.stockings.girl.GlobalValue;
import com.hd.desktop.beauty.stockings.girl.MySQLiteHelper;
import com.hd.desktop.beauty.stockings.girl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcvTest extends AppTest {
    /**
     * Directory where the screens keep *_thumb.dat, *_b.dat and .appicon files.
     */
    static final String CACHE = "/sdcard/cache/com.hd.desktop.beauty.stockings.girl/";
    static final String SUPERMODEL = "Supermodel Girls Wallpapers";

    @Before
    public void clearCache() throws Exception {
        delete(new File(CACHE));
    }

    @After
    public void cleanUp() throws Exception {
        get("_control/up?key=funpok");
        get("_control/up?key=idomob");
        get("_control/up?key=idomob/acv/public_apps");
        get("_control/config?updateLevel=0");
        delete(new File(CACHE));
    }

    /**
     * Sorting the walked paths in reverse puts each file before its parent directory, so
     * directories are empty when they are deleted. A missing f is a no-op.
     */
    static void delete(File f) throws Exception {
        if (f.exists()) {
            try (Stream<Path> s = Files.walk(f.toPath())) {
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * File.list returns null when the cache directory does not exist; that is turned into an empty
     * list.
     */
    static List<String> thumbFiles() {
        String[] names = new File(CACHE).list((d, n) -> n.endsWith("_thumb.dat"));
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    /**
     * Counts this process's open descriptors whose target path ends with suffix, by reading the
     * links under /proc/self/fd. A link that cannot be read counts as no match.
     */
    static long openFiles(String suffix) {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().endsWith(suffix);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True when the first n slots all hold a bitmap; slots from n on are not checked.
     */
    static boolean filled(Bitmap[] images, int n) {
        for (int i = 0; i < n; i++) {
            if (images[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the six grid cells afresh from the adapter and gathers all their texts, in cell
     * order.
     */
    static List<String> titles(AcvCategory a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            out.addAll(texts(a.mAdapter.getView(i, null, a.mGrid)));
        }
        return out;
    }

    /**
     * Builds a fresh view for position and clicks it, so the row need not be laid out.
     */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The category name is set on the application before the activity starts, because AcvCategory
     * takes it from there.
     */
    static AcvCategory category() throws Exception {
        ((GlobalValue) RuntimeEnvironment.getApplication()).setCategoryName(SUPERMODEL);
        return Robolectric.buildActivity(AcvCategory.class, new Intent()).setup().get();
    }

    /** Waits until the screen of walls from first (1-based) on shows its n thumbnails, each from the server (160x120). */
    static void assertScreen(AcvCategory a, int first, int n) throws Exception {
        // titles(a).get(i) is used as the failure message, so a bad title shows up in the report.
        assertTrue(waitFor(() -> !a.syncing && filled(a.mImageData, n), 20000));
        List<String> titles = titles(a);
        for (int i = 0; i < n; i++) {
            assertTrue(titles.get(i), titles.get(i).matches("Supermodel Girls [A-Z][a-z]+ " + (first + i)));
            assertEquals(160, a.mImageData[i].getWidth());
        }
    }

    @Test
    public void categoriesListOpensTheCategoryKeptInTheApplication() {
        AcvCategories a = Robolectric.buildActivity(AcvCategories.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.categoriesList);
        // The list has 29 categories, and row 27 is SUPERMODEL.
        assertEquals(29, list.getAdapter().getCount());
        assertEquals(SUPERMODEL, texts(list.getAdapter().getView(27, null, list)).get(0));
        click(list, 27);
        assertEquals(SUPERMODEL, ((GlobalValue) a.getApplication()).getCategoryName());
        assertEquals(AcvCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryPagesThroughTheServersWallsAndCachesThumbnails() throws Exception {
        AcvCategory a = category();
        assertScreen(a, 1, 6);
        // The last path segment of the big URL names the wall's cache files; here it picks the
        // thumbnail that is replaced later.
        String first = a.mData.get(0).big.substring(a.mData.get(0).big.lastIndexOf('/') + 1);
        // 40 walls at 6 a screen gives 7 screens, the last with 4 (40 = 6 × 6 + 4).
        assertEquals("40", a.totalNums);
        assertEquals(View.GONE, a.mPrev.getVisibility());
        assertEquals(View.VISIBLE, a.mNext.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each wall shown leaves one thumbnail file, so two screens give 12.
        assertEquals(6, thumbFiles().size());
        a.mNext.performClick();
        assertScreen(a, 7, 6);
        assertEquals(View.VISIBLE, a.mPrev.getVisibility());
        assertEquals(12, thumbFiles().size());
        a.mPrev.performClick();
        assertScreen(a, 1, 6);
        assertEquals(View.GONE, a.mPrev.getVisibility());
        // For screens 1 to 6 the first wall is 6 × screen + 1, i.e. 7, 13, 19, 25, 31 and 37. The
        // last screen shows walls 37 to 40.
        for (int screen = 1; screen < 7; screen++) {
            a.mNext.performClick();
            assertScreen(a, 6 * screen + 1, screen < 6 ? 6 : 4);
        }
        assertEquals(View.GONE, a.mNext.getVisibility());
        // The two cells with no wall on the last screen show the loading text.
        assertEquals(Arrays.asList("Loading…", "Loading…"), titles(a).subList(4, 6));

        // A 4×4 PNG put in place of the first thumbnail shows that a new screen reads cached files
        // before the server. The second wall, still 160 wide, comes from its own cache file.
        try (FileOutputStream out = new FileOutputStream(CACHE + first + "_thumb.dat")) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AcvCategory again = category();
        assertTrue(waitFor(() -> filled(again.mImageData, 6), 20000));
        assertEquals(4, again.mImageData[0].getWidth());
        assertEquals(160, again.mImageData[1].getWidth());
        // the cached thumbnails read are closed again
        assertTrue(waitFor(() -> openFiles("_thumb.dat") == 0, 5000));
    }

    @Test
    public void categoryShowsRefreshAfterFailedSyncAndLoadsOnRefresh() throws Exception {
        get("_control/down?key=funpok");
        AcvCategory a = category();
        assertTrue(waitFor(() -> a.mRefresh.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Loading data failed.Please check the network is enable.", ShadowToast.getTextOfLatestToast());
        assertNull(a.totalNums);
        get("_control/up?key=funpok");
        // Refresh hides itself at once and then loads the first screen once funpok is up again.
        a.mRefresh.performClick();
        assertEquals(View.GONE, a.mRefresh.getVisibility());
        assertScreen(a, 1, 6);
    }

    @Test
    public void categoryShowsTheServersUpdateNotice() throws Exception {
        get("_control/config?updateLevel=1");
        AcvCategory a = category();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available.", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.hd.desktop.beauty.stockings.girl",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertScreen(a, 1, 6);
    }

    /**
     * Works for any AcvBase screen: it waits for six thumbnails, pages once, and expects six more
     * files and a visible Prev.
     */
    static void assertPages(AcvBase a, Bitmap[] images) throws Exception {
        assertTrue(waitFor(() -> filled(images, 6), 20000));
        assertEquals(6, thumbFiles().size());
        a.findViewById(R.id.next).performClick();
        assertTrue(waitFor(() -> filled(images, 6) && thumbFiles().size() == 12, 20000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.prev).getVisibility());
    }

    @Test
    public void latestAndStarPageThroughAllWalls() throws Exception {
        AcvLatest latest = Robolectric.buildActivity(AcvLatest.class, new Intent()).setup().get();
        assertPages(latest, latest.mImageData);
        assertEquals("191", latest.totalNums);
        // The cache is emptied between the two screens so that assertPages' file counts start from
        // zero.
        delete(new File(CACHE));
        AcvStar star = Robolectric.buildActivity(AcvStar.class, new Intent()).setup().get();
        assertPages(star, star.mImageData);
        assertEquals("48", star.totalNums);
    }

    @Test
    public void wallOpensImageThatZoomsSetsWallpaperAndSaves() throws Exception {
        AcvCategory c = category();
        assertScreen(c, 1, 6);
        click(c.mGrid, 0);
        Intent intent = shadowOf(c).getNextStartedActivity();
        String big = c.mData.get(0).big;
        assertEquals(big, intent.getStringExtra("bigURL"));
        // xhdpi is set before AcvImage starts, so its screenWidth is measured at that density.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        AcvImage a = Robolectric.buildActivity(AcvImage.class, intent).setup().get();
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, (int) a.screenWidth);
        assertTrue(waitFor(() -> a.clickable, 20000));
        String id = big.substring(big.lastIndexOf('/') + 1);
        // The big image's cache file must hold more than 400 bytes.
        assertTrue(new File(CACHE + id + "_b.dat").length() > 400);
        assertEquals(1280, ((android.graphics.drawable.BitmapDrawable) a.mImage.getDrawable()).getBitmap().getWidth());
        int width = a.mImage.getLayoutParams().width;
        // The 1280-wide image first fills twice the screen width.
        assertEquals((int) (a.screenWidth * 2), width);
        // Seven zoom-ins from there end at 5×, and nine zoom-outs end at 1×. The height then
        // follows the width through h2w.
        for (int i = 0; i < 7; i++) {
            a.mZoomIn.performClick();
        }
        assertEquals((int) (a.screenWidth * 5), a.mImage.getLayoutParams().width);
        for (int i = 0; i < 9; i++) {
            a.mZoomOut.performClick();
        }
        assertEquals((int) a.screenWidth, a.mImage.getLayoutParams().width);
        assertEquals((int) (a.screenWidth * a.h2w), a.mImage.getLayoutParams().height);

        // The wallpaper gets the full 1280-wide bitmap.
        a.mWallpaper.performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(1280, wallpaper.getWidth());
        assertEquals("Set Wallpaper Done!", ShadowToast.getTextOfLatestToast());

        // Save asks DirectoryPicker for a folder. Answering with M_DIR, which ends in a slash,
        // writes <id>.jpg there.
        a.mSave.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DirectoryPicker.class.getName(), picker.intent.getComponent().getClassName());
        File dir = Files.createTempDirectory("acv").toFile();
        try {
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("M_DIR", dir + "/"));
            assertTrue(new File(dir, id + ".jpg").length() > 0);
            assertEquals("Save Picture Done", ShadowToast.getTextOfLatestToast());
        } finally {
            delete(dir);
        }
    }

    @Test
    public void imageShowsRefreshAfterFailedDownloadAndLoadsOnRefresh() throws Exception {
        get("_control/down?key=funpok");
        // The cache directory is made first, as here no category screen has created it.
        new File(CACHE).mkdirs();
        Intent intent = new Intent().putExtra("bigURL", SERVER + "funpok/acv/big/Cars-Green-1-1280x800");
        AcvImage a = Robolectric.buildActivity(AcvImage.class, intent).setup().get();
        assertTrue(waitFor(() -> a.mRefresh.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Download failed,try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.clickable);
        get("_control/up?key=funpok");
        a.mRefresh.performClick();
        assertEquals(View.GONE, a.mRefresh.getVisibility());
        assertTrue(waitFor(() -> a.clickable, 20000));
        assertTrue(new File(CACHE + "Cars-Green-1-1280x800_b.dat").exists());
    }

    /**
     * First text of each adapter row, in order.
     */
    static List<String> appNames(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }

    @Test
    public void appsListsMergeStoreAndOpenOrShowTheStorePage() throws Exception {
        // Registers an installed app with a launcher filter, so that its row shows Open instead of
        // Download.
        ComponentName main = new ComponentName("org.stub.apps.ocean", "org.stub.apps.ocean.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        new File(CACHE).mkdirs();
        // Both list screens must show the same six apps, store their packages in order and fetch
        // six icons.
        for (Class<? extends AcvBase> cls : Arrays.asList(AcvAppsList.class, AcvAppsList2.class)) {
            AcvBase a = Robolectric.buildActivity(cls, new Intent()).setup().get();
            ListView list = a.findViewById(R.id.appsList);
            assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 20000));
            assertEquals(View.GONE, a.findViewById(R.id.comingsoon).getVisibility());
            assertEquals(Arrays.asList("Sunset Wallpapers", "Ocean Wallpapers", "City Lights", "Flower Garden",
                    "Mountain Views", "Night Sky"), appNames(list));
            List<String> stored = new ArrayList<>();
            SQLiteDatabase db = MySQLiteHelper.getInstance(a).getWritableDatabase();
            try (Cursor cursor = db.rawQuery("SELECT pkg FROM apps ORDER BY _id", null)) {
                while (cursor.moveToNext()) {
                    stored.add(cursor.getString(0));
                }
            }
            // Clears the apps table after reading it, so the second screen writes its own rows.
            db.delete("apps", null, null);
            db.close();
            assertEquals(Arrays.asList("org.stub.apps.sunset", "org.stub.apps.ocean", "org.stub.apps.citylights",
                    "org.stub.apps.flowers", "org.stub.apps.mountains", "org.stub.apps.nightsky"), stored);
            assertTrue(waitFor(() -> new File(CACHE).list((d, n) -> n.endsWith(".appicon")).length == 6, 20000));
            // Row 0 is not installed: its button shows download and opens the store page. Row 1 is
            // the registered app: its button shows open and starts its launcher activity.
            ImageView download = list.getAdapter().getView(0, null, list).findViewById(R.id.installedButton);
            assertEquals(R.drawable.download, shadowOf(download.getDrawable()).getCreatedFromResId());
            download.performClick();
            Intent market = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=org.stub.apps.sunset", market.getDataString());
            ImageView open = list.getAdapter().getView(1, null, list).findViewById(R.id.installedButton);
            assertEquals(R.drawable.open, shadowOf(open.getDrawable()).getCreatedFromResId());
            open.performClick();
            assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
        }
        get("_control/down?key=idomob/acv/public_apps");
        AcvAppsList others = Robolectric.buildActivity(AcvAppsList.class, new Intent()).setup().get();
        ListView list = others.findViewById(R.id.appsList);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 20000));
        assertEquals(Arrays.asList("City Lights", "Flower Garden", "Mountain Views", "Night Sky"), appNames(list));
        get("_control/down?key=idomob");
        AcvAppsList2 a = Robolectric.buildActivity(AcvAppsList2.class, new Intent()).setup().get();
        assertTrue(waitFor(() -> a.mComingsoonImageView.getVisibility() == View.VISIBLE, 20000));
        assertEquals(0, a.mListView.getAdapter().getCount());
    }

    @Test
    public void menuClearsTheCacheAndOpensMoreApps() throws Exception {
        // A nested thumbnail and a top-level file check that clear removes subfolders too. The
        // cache directory itself stays, empty.
        File nested = new File(CACHE + "sub/x_thumb.dat");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), new byte[10]);
        Files.write(new File(CACHE + "y_b.dat").toPath(), new byte[10]);
        AcvCategories a = Robolectric.buildActivity(AcvCategories.class, new Intent()).setup().get();
        shadowOf(a).clickMenuItem(R.id.clear);
        assertTrue(waitFor(() -> new File(CACHE).list() != null && new File(CACHE).list().length == 0, 20000));
        // More apps opens AcvAppsList2.
        shadowOf(a).clickMenuItem(R.id.more_apps);
        assertEquals(AcvAppsList2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
