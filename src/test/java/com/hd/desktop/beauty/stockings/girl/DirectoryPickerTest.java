/*
 * Drives the DirectoryPicker screen under Robolectric over a small temporary folder tree. Each
 * test stores a start folder in the picker's preferences and builds the activity. It then clicks
 * list rows, presses back, or taps the save and cancel buttons, and checks the title, the listed
 * row texts and the result handed back. makeFolders builds a fresh tree before every test and
 * removeFolders deletes it afterwards, so no test sees files another one made, such as b_dir/aaa.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DirectoryPickerTest extends AppTest {
    private File root;

    @Before
    public void makeFolders() throws Exception {
        root = Files.createTempDirectory("picker").toFile();
        // Entries ending in a slash become folders, and mkdirs also creates a_dir on the way to
        // a_dir/inner. The rest become empty files. The top level gets two folders and two files,
        // so the order of folders before files, each sorted by name, can be checked.
        for (String path : new String[] {"b_dir/", "a_dir/inner/", "c.txt", "0.jpg", "a_dir/x.pdf"}) {
            File f = new File(root, path);
            if (path.endsWith("/")) {
                f.mkdirs();
            } else {
                f.createNewFile();
            }
        }
    }

    @After
    public void removeFolders() throws Exception {
        try (Stream<Path> s = Files.walk(root.toPath())) {
            // Reverse path order puts every child before its parent, since a parent's path is a
            // prefix of its children's paths. Each folder is therefore already empty when
            // File.delete reaches it.
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /**
     * The picker opens in the folder stored under TAG_NAME, so that value is committed
     * synchronously before the activity is built. The FILE_NAME extra "aaa" is the name the save
     * test later creates inside b_dir to trigger the overwrite question.
     */
    private DirectoryPicker start(String dir) {
        RuntimeEnvironment.getApplication().getSharedPreferences(DirectoryPicker.PREF_INFO, Context.MODE_PRIVATE)
                .edit().putString(DirectoryPicker.TAG_NAME, dir).commit();
        Intent intent = new Intent().putExtra(DirectoryPicker.FILE_NAME, "aaa");
        return Robolectric.buildActivity(DirectoryPicker.class, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.directorypicker_lv_directory);
    }

    /**
     * Flattens the texts of every row view the adapter builds, in list order, so a test can
     * compare the whole listing at once.
     */
    private static List<String> rows(Activity a) {
        ListView list = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static void click(Activity a, int position) {
        ListView list = list(a);
        // Builds a fresh row view and passes the position as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void back(Activity a) {
        // Sends a complete key press: the down event, then the up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browsesFoldersUpAndBackThroughHistory() {
        String top = root + "/";
        DirectoryPicker a = start(top);
        assertEquals(top, a.getTitle().toString());
        // Up comes first, then folders, then files, each sorted by name, so "0.jpg" sorts before
        // "c.txt".
        assertEquals(Arrays.asList("Up", "a_dir", "b_dir", "0.jpg", "c.txt"), rows(a));
        // Row 4 is c.txt, a file, so clicking it must leave the current folder unchanged.
        click(a, 4);
        assertEquals(top, a.getTitle().toString());
        click(a, 1);
        assertEquals(top + "a_dir/", a.getTitle().toString());
        assertEquals(Arrays.asList("Up", "inner", "x.pdf"), rows(a));
        click(a, 1);
        // inner is empty, so only the Up row remains.
        assertEquals(Arrays.asList("Up"), rows(a));
        click(a, 0);
        assertEquals(top + "a_dir/", a.getTitle().toString());
        // Back replays the visited folders in reverse, Up moves included: a_dir, then inner, then
        // a_dir, then the top folder. One more back, with no history left, finishes the activity.
        back(a);
        assertEquals(top + "a_dir/inner/", a.getTitle().toString());
        back(a);
        assertEquals(top + "a_dir/", a.getTitle().toString());
        back(a);
        assertEquals(top, a.getTitle().toString());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void upReachesTheRootWhichHasNoUpRow() {
        DirectoryPicker a = start(root + "/");
        // Takes at most ten Up steps from the temporary folder and stops as soon as the title is
        // "/". Every step before that must still offer Up at index 0.
        for (int i = 0; i < 10 && !a.getTitle().toString().equals("/"); i++) {
            assertEquals("Up", rows(a).get(0));
            click(a, 0);
        }
        assertEquals("/", a.getTitle().toString());
        // At "/" the rows are exactly the root's entries, with no Up row ahead of them.
        assertEquals(new File("/").list().length, rows(a).size());
        assertNotEquals("Up", rows(a).get(0));
    }

    @Test
    public void saveReturnsTheFolderAsksBeforeOverwritingAndCancelReturnsNothing() throws Exception {
        DirectoryPicker a = start(root + "/");
        a.findViewById(R.id.directorypicker_btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The chosen folder comes back in the M_DIR extra, trailing slash included.
        assertEquals(root + "/", shadowOf(a).getResultIntent().getStringExtra("M_DIR"));
        assertTrue(a.isFinishing());

        // b_dir now holds a file with the same name as the FILE_NAME extra. Saving there must ask
        // first and finish only after the positive button is pressed.
        new File(root, "b_dir/aaa").createNewFile();
        DirectoryPicker b = start(root + "/b_dir/");
        b.findViewById(R.id.directorypicker_btn_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(b.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog button posted to the main looper before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(root + "/b_dir/", shadowOf(b).getResultIntent().getStringExtra("M_DIR"));
        assertTrue(b.isFinishing());

        DirectoryPicker c = start(root + "/");
        c.findViewById(R.id.directorypicker_btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
    }
}
