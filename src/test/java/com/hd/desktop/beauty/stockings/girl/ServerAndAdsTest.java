/*
 * Robolectric tests that the tab screens copy rating and download counters from the test server
 * into the local wps table as pages are turned, and that ad timing follows the server's config.
 * local reads one counter, page picks a fragment by class, and pageToFourthAndSync turns to the
 * fourth page and waits for the counter to catch up. fullAdDelays reads pending MyADs callbacks
 * straight from the main looper's queue.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServerAndAdsTest extends AppTest {
    /**
     * Returns the column's int from the first row for filename, or -1 when no row matches. column
     * is pasted into the SQL, so it must be a plain column name.
     */
    static int local(String filename, String column) {
        MySQLiteHelper helper = MySQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        synchronized (helper) {
            try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + column + " FROM wps WHERE filename = ?",
                    new String[] {filename})) {
                return c.moveToFirst() ? c.getInt(0) : -1;
            }
        }
    }

    /**
     * Takes the first attached fragment of cls; get() throws NoSuchElementException when the
     * manager holds none.
     */
    static <T extends FragmentBase> T page(ActivityTab tab, Class<T> cls) {
        return tab.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast)
                .findFirst().get();
    }

    @Test
    public void pagesSyncRatingsAndDownloadsFromServer() throws Exception {
        // the server's counters have grown since wp.mp3 was made; under /DONE/ "All" has 32 rows, 4 pages
        ActivityTab tab = Robolectric.buildActivity(ActivityTab.class).setup().get();
        // Waiting for the legs_06 counter to match the server and for the /DONE/ folder to arrive
        // means the startup sync has run before any paging.
        assertTrue(waitFor(() -> local("legs_06", "ratings") == ImageAndAppsTest.count("legs_06", "ratings"), 10000));
        assertTrue(waitFor(() -> "/DONE/".equals(MyDatas.myDoneFolder), 10000));
        // Tab index 2 is Best, whose fragment is looked up next.
        tab.mTabLayout.getTabAt(2).select();
        pageToFourthAndSync(page(tab, FragmentBest.class), "fashion_03", "ratings");

        ActivityTabMain main = Robolectric.buildActivity(ActivityTabMain.class).setup().get();
        main.mTabHotRadioButton.performClick();
        pageToFourthAndSync(main.mFragmentHot, "heels_01", "downloads");
        assertTrue(workerLoopersEnded());
    }

    /**
     * The local value must differ from the server's first, or the last wait would pass with no
     * sync at all. With 8 thumbs a page, three Next clicks go from page 1 to page 4.
     */
    static void pageToFourthAndSync(FragmentBase fragment, String name, String column) throws Exception {
        int server = ImageAndAppsTest.count(name, column);
        assertNotEquals(server, local(name, column));
        assertTrue(waitFor(() -> fragment.mThumbsGrid.getChildCount() == 8, 10000));
        for (int i = 0; i < 3; i++) {
            fragment.mBtnNext.performClick();
        }
        assertTrue(waitFor(() -> local(name, column) == server, 10000));
    }

    /**
     * Walks the queue's private linked message list while holding the queue's lock. It keeps
     * messages whose callback class is nested in MyADs, as milliseconds left until due: a message
     * due at uptime 50000 read at 5000 gives 45000.
     */
    static List<Long> fullAdDelays() {
        List<Long> out = new ArrayList<>();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = ReflectionHelpers.<Message>getField(queue, "mMessages"); m != null; m = ReflectionHelpers.<Message>getField(m, "next")) {
                if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == MyADs.class) {
                    out.add(m.getWhen() - SystemClock.uptimeMillis());
                }
            }
        }
        return out;
    }

    @Test
    public void adsFollowServerConfig() throws Exception {
        get("_control/config?fullADRefreshTime=45000");
        // The finally puts fullADRefreshTime back to 60000 so a failed assertion does not carry
        // 45000 into later tests.
        try {
            ActivityTab tab = Robolectric.buildActivity(ActivityTab.class).setup().get();
            assertEquals(Arrays.asList(), fullAdDelays());
            assertTrue(waitFor(() -> MyDatas.fullADCB == 1 && MyDatas.fullADRefreshTime == 45000 && !MyDatas.isShowAD4Check, 10000));

            FragmentNew page = page(tab, FragmentNew.class);
            View ad = page.getView().findViewById(R.id.ad_layout);
            assertTrue(waitFor(() -> page.mThumbsGrid.getChildCount() == 8, 10000));
            assertTrue(ad.getVisibility() == View.VISIBLE && ((ViewGroup) ad).getChildAt(0) instanceof AdView);
            // Paging hides the banner; it is still hidden after 499 ms and shown again once 3500
            // ms in all have passed.
            page.mBtnNext.performClick();
            assertEquals(View.GONE, ad.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
            assertEquals(View.GONE, ad.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
            assertEquals(View.VISIBLE, ad.getVisibility());

            // Starting ActivityMain twice must leave one full-ad timer, due more than 44000 and at
            // most 45000 ms out.
            Robolectric.buildActivity(ActivityMain.class).setup();
            Robolectric.buildActivity(ActivityMain.class).setup();
            List<Long> first = fullAdDelays();
            assertTrue(first.toString(), first.size() == 1 && first.get(0) > 44000 && first.get(0) <= 45000);
            // Letting that timer fire schedules the next one 300000 ms out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first.get(0)));
            assertEquals(Arrays.asList(300000L), fullAdDelays());
            // A failed interstitial adds a 30000 ms retry, listed before the 300000 one because
            // the queue is ordered by due time.
            tab.delegate.didFailToLoadInterstitial("Default", CBError.CBImpressionError.NO_AD_FOUND);
            assertEquals(Arrays.asList(30000L, 300000L), fullAdDelays());
        } finally {
            get("_control/config?fullADRefreshTime=60000");
        }
    }
}
