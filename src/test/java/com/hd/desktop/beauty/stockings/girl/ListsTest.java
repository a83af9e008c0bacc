/*
 * Tests the thumbnail lists and the menu paths around them: search input and results, the
 * favorites screen, the more-wallpapers rating and bonus flow, the one-time rating dialog timer,
 * and page-by-page browsing. Several tests load the bundled database with copyBundledDb, and some
 * add rows with sql, before starting a screen. loaded then finds the fragment in
 * fragment_container and waits until its adapter holds the expected count, and shown reads the
 * file names behind those thumbnails. Main-looper work posted by clicks runs through idle or
 * idleFor before results are checked.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.hd.desktop.beauty.stockings.girl.DatabaseRulesTest.copyBundledDb;
import static com.hd.desktop.beauty.stockings.girl.DatabaseRulesTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Points the intent at the class, so callers can pass a bare Intent that carries only
        // extras.
        return Robolectric.buildActivity(cls, intent.setClass(ctx(), cls)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass() {
        // Reads the next activity started anywhere in the application; used when the starting
        // activity is not kept.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The rows behind the thumbnails the fragment's grid shows. */
    private static List<String> shown(FragmentBase f) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.myThumbsGridAdapter.getCount(); i++) {
            out.add(((MyWP) f.myThumbsGridAdapter.getItem(i)).filename);
        }
        return out;
    }

    private static FragmentBase loaded(Activity a, int thumbs) throws InterruptedException {
        // Fails the test if the count does not reach thumbs within ten seconds, then returns the
        // fragment for further checks.
        FragmentBase f = (FragmentBase) ((AppCompatActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertTrue(waitFor(() -> f.myThumbsGridAdapter.getCount() == thumbs, 10000));
        return f;
    }

    private static Dialog ratingDialog() {
        // Returns the first showing dialog whose texts include "Rate us", or null if there is
        // none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("Rate us")) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void searchButtonChecksTheInputAndStartsTheSearch() throws Exception {
        ActivityTabMain a = start(ActivityTabMain.class, new Intent());
        assertTrue(waitFor(() -> a.mFragmentNew.mBtnSearch != null, 5000));
        // " a " is rejected with a toast; " heels " passes and is trimmed. The latest toast is
        // still the rejection, and exactly one activity is started.
        for (String input : new String[] {" a ", " heels "}) {
            a.mFragmentNew.mBtnSearch.performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(d).getView()).setText(input);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(a.getString(R.string.search_input_incorrect), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), started.getComponent().getClassName());
        assertEquals("heels", started.getStringExtra("keywords"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void searchScreenListsTheMatchesOfEitherExtra() throws Exception {
        copyBundledDb(ctx());
        MyDatas.myDoneFolder = "/DONE/";
        // The "keywords" string extra and the string-list extra named by search_keywords_array
        // each yield eight matches, highest number first. The 07 and 08 rows are absent from both
        // lists.
        FragmentBase f = loaded(start(ActivitySearch.class, new Intent().putExtra("keywords", "heels")), 8);
        assertEquals(Arrays.asList("heels_10", "heels_09", "heels_06", "heels_05", "heels_04", "heels_03", "heels_02", "heels_01"), shown(f));
        Intent list = new Intent().putStringArrayListExtra(ctx().getString(R.string.search_keywords_array),
                new ArrayList<>(Arrays.asList("legs")));
        f = loaded(start(ActivitySearch.class, list), 8);
        assertEquals(Arrays.asList("legs_10", "legs_09", "legs_06", "legs_05", "legs_04", "legs_03", "legs_02", "legs_01"), shown(f));
    }

    @Test
    public void favoriteScreenListsTheMarkedRows() throws Exception {
        copyBundledDb(ctx());
        MyDatas.myDoneFolder = "/DONE/";
        MyDatabase db = new MyDatabase(ctx());
        // Three rows are marked in this order, but must be shown in the asserted order rather than
        // the marking order.
        for (String name : new String[] {"legs_01", "heels_02", "fashion_06"}) {
            db.setFavoriteByFileName(name, "1");
        }
        FragmentBase f = loaded(start(ActivityFavorite.class, new Intent()), 3);
        assertEquals(Arrays.asList("fashion_06", "heels_02", "legs_01"), shown(f));
    }

    @Test
    public void favoriteMenuItemsOpenTheFavorites() throws Exception {
        ActivityTab tab = start(ActivityTab.class, new Intent());
        shadowOf(tab).clickMenuItem(R.id.action_my_favorite);
        idle();
        // With no favorites the menu item only shows a toast. Once one row is marked, it opens
        // ActivityFavorite with the count 1 under the favorites_counts key.
        assertEquals(tab.getString(R.string.favorites_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());
        new MyDatabase(tab).setFavoriteByFileName("legs_01", "1");
        shadowOf(tab).clickMenuItem(R.id.action_my_favorite);
        Intent started = shadowOf(tab).getNextStartedActivity();
        assertEquals(ActivityFavorite.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(tab.getString(R.string.favorites_counts), 0));
        // The favorite menu item on the categories and main-tab screens also opens the favorites;
        // a new activity is built for each.
        for (Class<? extends Activity> cls : Arrays.asList(ActivityCategories.class, ActivityTabMain.class)) {
            shadowOf(start(cls, new Intent())).clickMenuItem(R.id.action_favorite);
            assertEquals(ActivityFavorite.class.getName(), startedClass());
        }
    }

    @Test
    public void moreWallpapersAsksForARatingThenOpensTheBonus() throws Exception {
        MySharedPreferences prefs = new MySharedPreferences(ctx());
        // Both flags are cleared before the screen starts, so the first more-wallpapers click only
        // shows the rating dialog and starts nothing.
        prefs.setShowWPSs4Check(false);
        prefs.setShowWPSs4Check4USCountry(false);
        ActivityTabMain a = start(ActivityTabMain.class, new Intent());
        shadowOf(a).clickMenuItem(R.id.action_more_wallpapers);
        idle();
        Dialog d = ratingDialog();
        assertTrue(d != null && prefs.getHasShowedRatingDialog() && !prefs.getIsRatingBonus());
        assertNull(shadowOf(a).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getIsRatingBonus());
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(R.id.action_more_wallpapers);
        Intent bonus = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityBonus.class.getName(), bonus.getComponent().getClassName());
        MyDatas.global_current_category = "Legs";
        FragmentBase f = loaded(Robolectric.buildActivity(ActivityBonus.class, bonus).setup().get(), 2);
        assertEquals(Arrays.asList("legs_08", "legs_07"), shown(f));
    }

    @Test
    public void moreWallpapersDoesNothingUnderDonePre() throws Exception {
        get("_control/config?isShowAll=-1");
        try {
            new MySharedPreferences(ctx()).setIsRatingBonus(true);
            ActivityTabMain a = start(ActivityTabMain.class, new Intent());
            // Once the app has picked up -1, its done folder is /DONE_PRE/. The menu item then
            // neither opens anything nor shows the rating dialog, even with the bonus flag set.
            assertTrue(waitFor(() -> "-1".equals(MyDatas.isShowAll), 5000));
            assertEquals("/DONE_PRE/", MyDatas.myDoneFolder);
            shadowOf(a).clickMenuItem(R.id.action_more_wallpapers);
            idle();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertNull(ratingDialog());
        } finally {
            get("_control/config?isShowAll=1");
        }
    }

    @Test
    public void ratingDialogComesAMinuteAfterTheFirstStartOnly() throws Exception {
        // A start destroyed before the minute passes shows no dialog and does not use up the
        // single showing.
        Robolectric.buildActivity(ActivityTabMain.class, new Intent(ctx(), ActivityTabMain.class)).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(ratingDialog());
        start(ActivityTabMain.class, new Intent());
        // The next start shows the dialog at exactly 60 seconds, not at 59. After it has been
        // shown once, a further start shows none even after 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(ratingDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ratingDialog().dismiss();
        start(ActivityTabMain.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(ratingDialog());
    }

    @Test
    public void pagesOfEightFetchedInWindowsOf128() throws Exception {
        copyBundledDb(ctx());
        // Inserts rows for i from 1 to the count, each with _id equal to base plus i and file name
        // "p" followed by that same number, all in one category with icheck set to 1. The four
        // parameters are count, base, base and category.
        String rows = "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i+1 FROM n WHERE i<?) INSERT INTO wps "
                + "(_id,filename,title,category,icheck) SELECT ?+i,'p'||(?+i),'page',?,1 FROM n";
        // Paging gets p1001 to p1300, P17 gets 17 rows and P16 gets 16.
        sql(ctx(), rows, 300, 1000, 1000, "Paging");
        sql(ctx(), rows, 17, 2000, 2000, "P17");
        sql(ctx(), rows, 16, 3000, 3000, "P16");
        MyDatas.global_current_category = "Paging";
        ActivityTabMain a = start(ActivityTabMain.class, new Intent());
        FragmentBase f = a.mFragmentNew;
        // 300 rows at 8 per page give 38 pages: 37 full pages and a last page of 4.
        assertTrue(waitFor(() -> f.totalPages == 38 && f.myThumbsGridAdapter.getCount() == 8, 10000));
        f.mBtnPrev.performClick();
        // Prev on page 0 stays on page 0, whose first row is the highest number, p1300.
        assertEquals("0 p1300", f.pageIndex + " " + shown(f).get(0));
        for (int i = 0; i < 15; i++) {
            f.mBtnNext.performClick();
        }
        // Rows are fetched in windows of 128, which is sixteen pages. Page 15 is the last page of
        // window 0 and starts at 1300 - 15*8 = p1180. Page 16 opens the window at 128 and starts
        // at p1172, and Prev returns to window 0.
        assertEquals("15 0 p1180", f.pageIndex + " " + f.DBBeginIndex + " " + shown(f).get(0));
        f.mBtnNext.performClick();
        assertEquals("16 128 p1172", f.pageIndex + " " + f.DBBeginIndex + " " + shown(f).get(0));
        f.mBtnPrev.performClick();
        assertEquals("15 0 p1180", f.pageIndex + " " + f.DBBeginIndex + " " + shown(f).get(0));
        for (int i = 0; i < 22; i++) {
            f.mBtnNext.performClick();
        }
        String last = f.pageIndex + " " + f.DBBeginIndex + " " + shown(f);
        // Page 37 starts at row 37*8 = 296, inside the window from 256, and holds only the last 4
        // rows. Next on the last page changes nothing.
        assertEquals("37 256 [p1004, p1003, p1002, p1001]", last);
        f.mBtnNext.performClick();
        assertEquals(last, f.pageIndex + " " + f.DBBeginIndex + " " + shown(f));

        a.mTabBestRadioButton.performClick();
        FragmentBase r = a.mFragmentRandom;
        assertTrue(waitFor(() -> r.myThumbsGridAdapter.getCount() == 8, 10000));
        // Each of the random tab's buttons loads a new list of eight but stays on page 0.
        for (ImageView button : Arrays.asList(r.mBtnNext, r.mBtnPrev)) {
            ArrayList<MyWP> before = r.myThumbsList;
            button.performClick();
            assertNotSame(before, r.myThumbsList);
            assertEquals("0 8", r.pageIndex + " " + r.myThumbsList.size());
        }

        // 17 rows need 3 pages, the last holding only p2001. 16 rows fill exactly 2 pages, with no
        // empty third page.
        a.reloadCategory("P17");
        assertTrue(waitFor(() -> f.totalPages == 3 && f.myThumbsGridAdapter.getCount() == 8, 10000));
        f.mBtnNext.performClick();
        f.mBtnNext.performClick();
        assertEquals("2 [p2001]", f.pageIndex + " " + shown(f));
        a.reloadCategory("P16");
        assertTrue(waitFor(() -> f.totalPages == 2 && f.myThumbsGridAdapter.getCount() == 8, 10000));
    }
}
