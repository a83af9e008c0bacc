/*
 * Checks MyDatabase's queries against tables of expected results on the bundled database plus
 * three added rows: category counts and lists, favourites and keyword search each change with
 * MyDatas.myDoneFolder, and syncAllApps replaces the apps table. Before each test the bundled
 * database is copied through ActivityMain.initCopyDBFile and the rows are inserted; each table row
 * then sets the statics the queries read and compares a count with the size of the matching list.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DatabaseRulesTest extends AppTest {
    private Context ctx;
    private MyDatabase db;

    /** The bundled DB (40 rows) plus heels_x2 (icheck 2), heels_xm2 (icheck -2) and other_01 (category Other). */
    @Before
    public void copyDb() {
        ctx = RuntimeEnvironment.getApplication();
        copyBundledDb(ctx);
        // The new rows get _id 101 to 103, so they come first when sorted by _id descending.
        sql(ctx, "INSERT INTO wps (_id,filename,title,category,icheck) VALUES (101,'heels_x2','silk heels','Heels',2),"
                + "(102,'heels_xm2','minus two','Heels',-2),(103,'other_01','lace','Other',1)");
        ActivityCategories.initCategoriesInfo();
        db = new MyDatabase(ctx);
    }

    static void copyBundledDb(Context ctx) {
        Robolectric.buildActivity(ActivityMain.class).setup().get().initCopyDBFile(ctx, 0);
    }

    static void sql(Context ctx, String sql, Object... args) {
        // The SQL runs on the writable database, with args bound to its placeholders.
        MySQLiteHelper.getInstance(ctx).getWritableDatabase().execSQL(sql, args);
    }

    static List<String> names(List<MyWP> rows) {
        List<String> out = new ArrayList<>();
        for (MyWP w : rows) {
            out.add(w.filename);
        }
        return out;
    }

    @Test
    public void countsAndListsByCategoryFollowTheDoneFolder() {
        // folder, isBonusTooOver, then Heels, Heels bonus, All, All bonus, getCounts
        Object[][] table = {
                {"/DONE_PRE/", true, 5, 5, 20, 20, 21},
                {"/DONE_4US/", true, 6, 2, 21, 8, 22},
                {"/DONE/", true, 9, 2, 34, 8, 43},
                {"/DONE/", false, 9, 3, 34, 9, 43}};
        // Each row sets the folder and isBonusTooOver, then reads its four counts from column 2
        // on, in the order Heels, Heels bonus, All, All bonus; e.g. /DONE_4US/ with true expects
        // 6, 2, 21 and 8.
        for (Object[] row : table) {
            MyDatas.myDoneFolder = (String) row[0];
            MyDatas.isBonusTooOver = (Boolean) row[1];
            String at = row[0] + " " + row[1];
            int col = 2;
            for (String category : new String[] {"Heels", "All"}) {
                for (boolean bonus : new boolean[] {false, true}) {
                    int expected = (Integer) row[col++];
                    assertEquals(at + category + bonus, expected, db.getCountsByCategory(category, bonus));
                    // A limit of 128 is above every expected count, so the list size must equal
                    // the count.
                    assertEquals(at + category + bonus, expected,
                            db.getWpssByCategory(category, bonus, "_id", "DESC", 0, 128).size());
                }
            }
            assertEquals(at, row[6], db.getCounts());
        }
        // Under the last table row's settings, offset 2 with count 2 gives the third and fourth
        // Heels rows by _id descending.
        assertEquals(Arrays.asList("heels_09", "heels_06"),
                names(db.getWpssByCategory("Heels", false, "_id", "DESC", 2, 2)));
        // With RANDOM() as the order the All list is expected to hold 8 rows.
        assertEquals(8, db.getWpssByCategory("All", false, "RANDOM()", "DESC", 0, 128).size());
        MyDatas.QUERY_DB_BY_ICHECK = false;
        // With QUERY_DB_BY_ICHECK off the Heels count is expected to be 12 whether bonus is asked
        // or not.
        assertEquals(12, db.getCountsByCategory("Heels", false));
        assertEquals(12, db.getCountsByCategory("Heels", true));
    }

    @Test
    public void favoritesFollowTheDoneFolder() {
        // Four favourites are set; each folder below is expected to show a subset of them, newest
        // _id first.
        for (String name : new String[] {"heels_01", "heels_06", "heels_07", "heels_x2"}) {
            db.setFavoriteByFileName(name, "1");
        }
        String[][] table = {
                {"/DONE_PRE/", "heels_01"},
                {"/DONE_4US/", "heels_x2", "heels_01"},
                {"/DONE/", "heels_x2", "heels_06", "heels_01"}};
        for (String[] row : table) {
            MyDatas.myDoneFolder = row[0];
            // The expected names are the row without its folder, and the count must equal their
            // number.
            List<String> expected = Arrays.asList(row).subList(1, row.length);
            assertEquals(row[0], expected.size(), db.getCountsFavorite());
            assertEquals(row[0], expected, names(db.getWpssByFavorite("_id", "DESC", 0, 128)));
        }
    }

    @Test
    public void searchMatchesLikePatternsOfUpToFiveKeywords() {
        MyDatas.myDoneFolder = "/DONE_PRE/";
        Object[][] table = {
                {1, "lace"},            // in the middle; the title that is only "lace" matches no pattern
                {1, "long"},            // at the start
                {1, "stairs"},          // at the end
                {5, "heel"},            // part of a word
                {1, "LACE_STOCKINGS"},  // LIKE ignores case, and '_' stands for any one character
                {1, "long", "stairs"},  // one row, counted once
                {6, "lace", "heels"},
                {1, "zz", "zz", "zz", "zz", "long"},
                {0, "zz", "zz", "zz", "zz", "zz", "long"}};
        // Column 0 is the expected count; the remaining columns are the keywords.
        for (Object[] row : table) {
            ArrayList<String> keywords = new ArrayList<>();
            for (int i = 1; i < row.length; i++) {
                keywords.add((String) row[i]);
            }
            assertEquals(keywords.toString(), row[0], db.getSearchResultCounts(keywords));
            // The count query and the list query must agree for every keyword set.
            assertEquals(keywords.toString(), row[0], db.getWpssBySearch(keywords, "_id", "DESC", 0, 128).size());
        }
        ArrayList<String> heels = new ArrayList<>(Arrays.asList("heels"));
        // The same keyword "heels" is expected to give 5, 6 and 9 rows depending on the folder.
        Object[][] modes = {{"/DONE_PRE/", 5}, {"/DONE_4US/", 6}, {"/DONE/", 9}};
        for (Object[] mode : modes) {
            MyDatas.myDoneFolder = (String) mode[0];
            assertEquals((String) mode[0], mode[1], db.getSearchResultCounts(heels));
        }
        // This runs under /DONE/, the last mode set above, so heels_x2 with _id 101 comes first.
        assertEquals(Arrays.asList("heels_x2", "heels_10", "heels_09", "heels_06", "heels_05", "heels_04", "heels_03",
                "heels_02", "heels_01"),
                names(db.getWpssBySearch(heels, "_id", "DESC", 0, 128)));
    }

    @Test
    public void syncAllAppsReplacesTheStoredList() {
        db.syncAllApps(Arrays.asList(app("org.a", "A", "1", 1), app("org.b", "B", "2", 0)));
        // A second sync with one app must leave only that app.
        db.syncAllApps(Arrays.asList(app("org.c", "C", "3", 1)));
        Cursor c = MySQLiteHelper.getInstance(ctx).getReadableDatabase()
                .rawQuery("SELECT pkg,name,icon,rank,installed FROM apps", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The expected line shows the icon URL, rank and installed value as stored for org.c.
        assertEquals("org.c C icon-org.c 3 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " "
                + c.getString(3) + " " + c.getInt(4));
        c.close();
    }

    /**
     * The icon URL is derived from the package, so the stored row can be checked against it.
     */
    private static AppUnit app(String pkg, String name, String rank, int installed) {
        AppUnit a = new AppUnit();
        a.appPKGName = pkg;
        a.appName = name;
        a.appIconURL = "icon-" + pkg;
        a.rank = rank;
        a.installed = installed;
        return a;
    }
}
