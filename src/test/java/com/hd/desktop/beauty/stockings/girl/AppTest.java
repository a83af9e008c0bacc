package com.hd.desktop.beauty.stockings.girl;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests and of the start tool: starts the stub server (stubs/server) once per JVM, and
 * puts the app's static state back as the class loader first had it before each test, since
 * Robolectric keeps the app's statics from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final int PORT = 8765;
    protected static final String SERVER = "http://127.0.0.1:" + PORT + "/";
    private static Process server;
    private static final Map<Field, Object> STATICS = new HashMap<>();

    @Before
    public void resetApp() throws Exception {
        startServer();
        Class<?>[] classes = {MyDatas.class, ActivityBase.class, ActivityCategories.class, MySQLiteHelper.class,
                ActivityImage.class, com.hd.desktop.beauty.stockings.girl.acv.AcvBase.class};
        if (STATICS.isEmpty()) {
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        STATICS.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : STATICS.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    protected static synchronized void startServer() throws Exception {
        if (server != null || answers()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(PORT));
        pb.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log"));
        server = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!answers()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("stub server did not start, see target/stub-server.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A GET on the stub server, its body, or null when it answers with an error. */
    protected static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Runs the main looper, with its clock, until the condition holds or the time is up. */
    protected static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    /** Waits until no worker thread started by the app's code still sits in a looper's loop. */
    protected static boolean workerLoopersEnded() throws InterruptedException {
        return waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(e -> e.getClassName().equals("android.os.Looper") && e.getMethodName().contains("loop"))
                && Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith("com.hd.desktop.beauty.stockings.girl."))), 10000);
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
