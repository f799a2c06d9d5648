package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorterio.procode.ndy.dorterio.activity.Config;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in servers of stubs/server once per JVM on the ports Maven reserved, points the
 * app's settings at them, waits for the app's callbacks on the main looper, and reads and writes
 * the database and the sign-in accounts as the tests set them up and check them.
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

    private static Firebase ref(String path) {
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        return new Firebase(Config.FB + path);
    }

    /** Sets a value in the database and waits until the server has taken it. */
    public static void put(String path, Object value) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        ref(path).setValue(value, (error, ref) -> done.set(error == null));
        waitFor(() -> done.get() != null);
        assertTrue(done.get());
    }

    public static DataSnapshot snapshot(String path) throws Exception {
        AtomicReference<DataSnapshot> snap = new AtomicReference<>();
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                snap.set(s);
            }

            public void onCancelled(FirebaseError e) {
            }
        });
        waitFor(() -> snap.get() != null);
        return snap.get();
    }

    public static Object read(String path) throws Exception {
        return snapshot(path).getValue();
    }

    /** A sign-in account for the phone, as the app makes it; returns its uid, or the error code. */
    public static String account(String phone) throws Exception {
        AtomicReference<String> uid = new AtomicReference<>();
        ref("").createUser(phone + Config.EMAIL, phone, new Firebase.ValueResultHandler<Map<String, Object>>() {
            public void onSuccess(Map<String, Object> result) {
                uid.set(result.get("uid").toString());
            }

            public void onError(FirebaseError e) {
                uid.set("error " + e.getCode());
            }
        });
        waitFor(() -> uid.get() != null);
        return uid.get();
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
