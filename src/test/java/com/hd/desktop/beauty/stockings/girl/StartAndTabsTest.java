/*
 * Robolectric tests of the start flow. The launcher activity shows a progress dialog while five
 * categories load, and a category click starts the tab screen. The tests check that paging buttons
 * and tab controls stay in step, that config set on the test server drives the update notice, and
 * that toolbar search starts the search screen. alertShows and updateNotices find dialogs by the
 * text their views hold, through texts.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.AlertDialog;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndTabsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills the intent's component from the first launcher match, as a launcher start would. It
     * returns only after the progress dialog has closed and the list holds five category rows.
     */
    private ActivityCategories startLauncher() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        ActivityCategories a = Robolectric.buildActivity(ActivityCategories.class, intent).setup().get();
        assertTrue(ShadowDialog.getShownDialogs().contains(a.myProgressDialog));
        assertTrue(waitFor(() -> !a.myProgressDialog.isShowing() && a.mCategoriesList.getChildCount() == 5, 10000));
        return a;
    }

    /**
     * Pops the next started intent, so each call uses up one recorded start.
     */
    private static String startedClass(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks the row already laid out at position, passing position as the id too.
     */
    private static void click(AdapterView<?> v, int position) {
        v.performItemClick(v.getChildAt(position), position, position);
    }

    /**
     * True only when the newest alert dialog is showing and text is among the texts in its window.
     */
    private static boolean alertShows(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void launcherStartsCategoriesAppliesConfigSyncsAndAsksBeforeExit() throws Exception {
        ActivityCategories a = startLauncher();
        assertEquals(Arrays.asList("All", "Stockings", "Legs", "Heels", "Fashion"), texts(a.mCategoriesList));
        assertEquals("1", MyDatas.isShowAll);
        assertEquals(MyDatas.DONE_FOLDER, MyDatas.myDoneFolder);
        // A top id of 48 in MyDatabase shows the startup sync has stored the server's rows.
        assertTrue(waitFor(() -> new MyDatabase(a).getTopID() == 48, 10000));
        // The progress dialog is still the latest alert, so neither the sync nor the screen put up
        // an alert of their own.
        assertSame(a.myProgressDialog, ShadowAlertDialog.getLatestAlertDialog());

        // Back is consumed and only asks for confirmation; the activity keeps running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(waitFor(() -> alertShows("Do you want to exit?"), 2000));
        assertFalse(a.isFinishing());

        get("_control/config?needUpdateVersion=1");
        // The finally puts needUpdateVersion back to 0 for later tests, even when an assertion
        // fails.
        try {
            ActivityCategories b = startLauncher();
            assertTrue(waitFor(() -> alertShows("A new version is available."), 5000));
            // The positive button, once the main looper has run, opens this package's store page.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(b).getNextStartedActivity().getDataString());
        } finally {
            get("_control/config?needUpdateVersion=0");
        }
        assertTrue(workerLoopersEnded());
    }

    @Test
    public void categoryOpensTabsWithPagesAndTabsInStep() throws Exception {
        ActivityCategories a = startLauncher();
        // Row 1 starts ActivityTabMain with Stockings as the current category. Row 0 then sets
        // All, and its intent starts the tab screen below.
        click(a.mCategoriesList, 1);
        assertEquals(ActivityTabMain.class.getName(), startedClass(a));
        assertEquals("Stockings", MyDatas.global_current_category);
        click(a.mCategoriesList, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("All", MyDatas.global_current_category);

        ActivityTabMain t = Robolectric.buildActivity(ActivityTabMain.class, next).setup().get();
        FragmentBase f = t.mFragmentNew;
        // needUpdateAllViews, left set by the start screen, makes one fragment's config sync reload its list
        assertTrue(waitFor(() -> !MyDatas.needUpdateAllViews, 10000));
        // All has 32 rows, which at 8 a page gives 4 pages.
        assertTrue(waitFor(() -> f.totalPages == 4 && f.mThumbsGrid.getChildCount() == 8, 10000));
        String first = ((MyWP) f.mThumbsGrid.getItemAtPosition(0)).filename;
        // Prev on page 1 leaves the grid as it was. Next shows other walls, and Prev brings the
        // first page back.
        f.mBtnPrev.performClick();
        assertEquals(first, ((MyWP) f.mThumbsGrid.getItemAtPosition(0)).filename);
        f.mBtnNext.performClick();
        assertTrue(waitFor(() -> f.mThumbsGrid.getChildCount() == 8, 2000));
        assertNotEquals(first, ((MyWP) f.mThumbsGrid.getItemAtPosition(0)).filename);
        f.mBtnPrev.performClick();
        assertEquals(first, ((MyWP) f.mThumbsGrid.getItemAtPosition(0)).filename);

        // Radio buttons and pager follow each other both ways: Hot selects item 1, and moving the
        // pager to item 2 checks Best.
        t.mTabHotRadioButton.performClick();
        assertEquals(1, t.mFragmentsViewPager.getCurrentItem());
        t.mFragmentsViewPager.setCurrentItem(2);
        assertTrue(t.mTabBestRadioButton.isChecked());

        // FragmentCategories hosted in ActivityMain starts ActivityTabMainCategory instead; row 2
        // is Legs.
        ActivityMain m = Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class)).setup().get();
        FragmentCategories fc = FragmentCategories.newInstance();
        m.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fc).commitNow();
        assertTrue(waitFor(() -> fc.mCategoriesGrid.getChildCount() == 5, 5000));
        click(fc.mCategoriesGrid, 2);
        assertEquals(ActivityTabMainCategory.class.getName(), startedClass(m));
        assertEquals("Legs", MyDatas.global_current_category);
        assertTrue(workerLoopersEnded());
    }

    /**
     * Counts showing dialogs that hold the update notice, so a notice shown twice is caught.
     */
    private static long updateNotices() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("A new version is available.")).count();
    }

    @Test
    public void tabScreenSyncsConfigOnceShowsTabsAndSearchesFromToolbar() throws Exception {
        get("_control/config?needUpdateVersion=1");
        ActivityTab t;
        try {
            t = Robolectric.buildActivity(ActivityTab.class, new Intent(app, ActivityTab.class)).setup().get();
            // one config sync: one notice, and New reloads with the folder that arrived (/DONE/, 32 rows)
            FragmentBase f = ServerAndAdsTest.page(t, FragmentNew.class);
            assertTrue(waitFor(() -> f.totalPages == 4 && f.mThumbsGrid.getChildCount() == 8, 10000));
            // No second notice within 1500 ms, and then exactly one, shows the config sync ran
            // once.
            assertFalse(waitFor(() -> updateNotices() > 1, 1500));
            assertEquals(1, updateNotices());
        } finally {
            get("_control/config?needUpdateVersion=0");
        }
        // Waits for the toolbar menu to hold the search item before using it.
        assertTrue(waitFor(() -> t.mToolbar.getMenu().findItem(R.id.action_search) != null, 5000));
        assertEquals(Arrays.asList("New", "Hot", "Best"), texts(t.mTabLayout));
        MenuItem item = t.mToolbar.getMenu().findItem(R.id.action_search);
        // Submitting a query in the expanded SearchView starts ActivitySearch with the query in
        // the keywords extra.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("lace stockings", true);
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), next.getComponent().getClassName());
        assertEquals("lace stockings", next.getStringExtra("keywords"));
    }

    @Test
    public void mainActivityOpens() {
        // Checks only that ActivityMain reaches RESUMED.
        ActivityMain m = Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class)).setup().get();
        assertEquals(Lifecycle.State.RESUMED, m.getLifecycle().getCurrentState());
    }
}
