/*
 * Checks three start-up rules against tables of expected results: MyDatas.setNeed4Check turning
 * the server's show flags, the SIM country and the app's age into check flags and a done folder;
 * getScreenInfo sizing thumbs and bigScale for several screen qualifiers; and ActivityCategories
 * moving to another server id when the stub server has keys down. Each case writes its inputs into
 * the shared statics and preferences, which AppTest puts back before every test.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigRulesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * With an int count of hours, multiplying by this long keeps the product in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    /** Runs setNeed4Check for the server's flags, the SIM country and the hours since the first open (-1: never opened). */
    private void need4Check(String all, String ad, String country, int hoursOpen,
                            boolean wps, boolean wpsUS, boolean adCheck, String folder) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
        MySharedPreferences prefs = new MySharedPreferences(app);
        prefs.saveFirstTimeOpenThisApp(hoursOpen < 0 ? 0 : System.currentTimeMillis() - hoursOpen * HOUR);
        MyDatas.isShowAll = all;
        MyDatas.isShowAD = ad;
        MyDatas.setNeed4Check(app);
        // The label names the inputs, so a failing row of the table identifies itself.
        String at = all + "/" + ad + "/" + country + "/" + hoursOpen + "h";
        assertEquals(at, wps, MyDatas.isShowWPS4Check);
        assertEquals(at, wpsUS, MyDatas.isShowWPS4USCheck);
        assertEquals(at, adCheck, MyDatas.isShowAD4Check);
        assertEquals(at, folder, MyDatas.myDoneFolder);
        // The same three results must also be stored in the preferences, not only in the statics.
        assertEquals(at, wps, prefs.isShowWPSs4Check());
        assertEquals(at, wpsUS, prefs.isShowWPSs4Check4USCountry());
        assertEquals(at, adCheck, prefs.isShowAD4Check());
    }

    @Test
    public void need4CheckFollowsServerFlagsCountryAndFirstOpen() {
        String pre = MyDatas.DONE_PRE_FOLDER, us = MyDatas.DONE_4US_FOLDER, done = MyDatas.DONE_FOLDER;
        String rating = ActivityBase.ratingAlertMsg;
        // Both flags -1 with a 100-hour-old install are expected to switch every check on and pick
        // DONE_PRE_FOLDER.
        need4Check("-1", "-1", "de", 100, true, true, true, pre);
        need4Check("-2", "-2", "de", 1, false, false, false, done);
        need4Check("0", "0", "de", 1, false, false, false, done);
        // Flags 0 leave the rating text unchanged; only the next row, flags 1 with country us, is
        // expected to replace it.
        assertEquals(rating, ActivityBase.ratingAlertMsg);
        need4Check("1", "1", "us", 1, false, false, false, done);
        assertEquals("Rating us on google play!", ActivityBase.ratingAlertMsg);
        // Same flags as the second row, but country sg at 23 hours is expected to enable the US
        // and ad checks and pick DONE_4US_FOLDER.
        need4Check("-2", "-2", "sg", 23, false, true, true, us);
        need4Check("-2", "0", "cn", 30, false, false, false, done);
        need4Check("0", "0", "", -1, false, true, true, us);
        // A first-open time of 0 is expected to be replaced by a time within the last hour.
        assertTrue(new MySharedPreferences(app).getFirstTimeOpenThisApp() > System.currentTimeMillis() - HOUR);
        need4Check("0", "0", "us", 5, false, false, true, done);
        // a flag that is no number changes nothing
        need4Check("x", "1", "us", 5, false, false, true, done);
    }

    private static void screen(String qualifiers, int thumbW, int thumbH, float bigScale) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // The activity is built after the qualifiers change, so the statics reflect the new
        // screen.
        Robolectric.buildActivity(ActivityMain.class).setup().get().getScreenInfo();
        assertEquals(qualifiers, thumbW, ActivityBase.thumbWidthPIX);
        assertEquals(qualifiers, thumbH, ActivityBase.thumbHeightPIX);
        // Float results are compared within 0.001.
        assertEquals(qualifiers, bigScale, ActivityBase.bigScale, 0.001f);
    }

    @Test
    public void screenInfoSizesThumbsAndBigScale() {
        // The expected bigScale values are written as the sums of ratios they come from.
        screen("w320dp-h470dp-mdpi", 160, 86, 4f - (800f / 470 - 1) + 0.1f);
        screen("w1200dp-h600dp-land-mdpi", 600, 118, 800f / 600 - (1280f / 1200 - 1) + 0.1f);
        screen("w480dp-h860dp-xxhdpi", 720, 551, 2580f / 800 + 0.1f);
        screen("w1000dp-h400dp-land-xxhdpi", 1500, 206, 3000f / 1280 + 0.1f);
        screen("w360dp-h640dp-xxhdpi", 540, 386, 1920f / 800 + 1280f / 1080 + 0.1f);
        screen("w1000dp-h300dp-land-xhdpi", 1000, 87, 2000f / 1280 + 800f / 600 + 0.1f);
    }

    @Test
    public void syncTagsFailsOverAcrossServerIds() throws Exception {
        // Per case: the server keys taken down, the number of progress dialogs expected, the final
        // mainServerID and the final isShowAll.
        String[][] down = {{"1"}, {"1", "2"}, {"1", "2", "-1"}};
        int[] tries = {2, 4, 4};
        int[] lastId = {2, -1, -1};
        String[] showAll = {"1", "1", "0"};
        for (int i = 0; i < down.length; i++) {
            MyDatas.isShowAll = "0";
            // Each case starts again from server id 1.
            new MySharedPreferences(app).setMainServerID(1);
            for (String key : down[i]) {
                get("_control/down?key=" + key);
            }
            try {
                int before = ShadowDialog.getShownDialogs().size(), n = tries[i], id = lastId[i];
                Robolectric.buildActivity(ActivityCategories.class).setup();
                // This waits for exactly n new dialogs, the expected server id and no dialog still
                // showing; the next check then allows no extra dialog for 500 ms.
                assertTrue("case " + i, waitFor(() -> ShadowDialog.getShownDialogs().size() == before + n
                        && MyDatas.mainServerID == id && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
                assertFalse("case " + i, waitFor(() -> ShadowDialog.getShownDialogs().size() > before + n, 500));
                assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
                // When every server is down (case 2) isShowAll is expected to keep the "0" set
                // above.
                assertEquals("case " + i, showAll[i], MyDatas.isShowAll);
            } finally {
                // Keys are brought back up even on failure, since the stub server is shared by all
                // later cases and tests.
                for (String key : down[i]) {
                    get("_control/up?key=" + key);
                }
            }
        }
    }
}
