package com.hd.desktop.beauty.stockings.girl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start tool behind run.sh, not a test (the test run leaves it out): starts the stub server,
 * starts a screen as Android would, from an Intent to the Activity that the manifest names (the
 * launcher's by default, or -Dscreen=ClassName, with -Dextra.NAME=VALUE string extras), runs its
 * looper until the start-up work is done, prints the texts that the screen shows and those of
 * each dialog still up, and saves the screen as target/screens/NAME.png.
 */
public class Launch extends AppTest {
    @Test
    public void launch() throws Exception {
        Intent intent;
        String screen = System.getProperty("screen", "");
        if (screen.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        } else {
            String name = getClass().getPackage().getName() + "." + screen;
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                name = getClass().getPackage().getName() + ".acv." + screen;
            }
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), System.getProperty(key));
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(() -> false, Long.getLong("wait", 4000));
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName() + " shows:");
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts Fresco's fade-in, which the looper's clock then completes.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + cls.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getPath());
    }
}
