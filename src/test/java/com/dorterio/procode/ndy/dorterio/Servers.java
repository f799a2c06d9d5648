package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in servers of stubs/server once per JVM on the ports Maven reserved, points the
 * app's settings at them, and waits for the app's callbacks on the main looper.
 */
public final class Servers {

    private Servers() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("app.firebase") != null) return;
        String db = System.getProperty("db.port"), auth = System.getProperty("auth.port"), rest = System.getProperty("rest.port");
        File script = new File(System.getProperty("stubs.dir", "stubs"), "server/start.js");
        final Process node = new ProcessBuilder("node", script.getPath(), db, auth, rest)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("ready")) {
            System.out.println(line);
        }
        assertTrue("stand-in servers did not start", line != null);
        System.setProperty("app.firebase", "http://localhost:" + db + "/");
        System.setProperty("app.auth", "http://localhost:" + auth + "/");
        System.setProperty("app.rest", "http://localhost:" + rest + "/");
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }
}
