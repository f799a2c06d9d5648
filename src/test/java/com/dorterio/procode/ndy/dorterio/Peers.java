package com.dorterio.procode.ndy.dorterio;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorterio.procode.ndy.dorterio.activity.Config;
import com.firebase.client.Firebase;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Profiles, sessions and database reads/writes for the candidate, chat and block list tests. */
final class Peers {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private Peers() {
    }

    /** The servers, and the database context the launcher sets first in the app's process. */
    static void start() throws Exception {
        Servers.start();
        if (Config.FB != null) Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
    }

    static String uid(String prefix) {
        return prefix + System.currentTimeMillis() + "n" + COUNT.incrementAndGet();
    }

    static Map<String, Object> profile(String uid, String name, String status, String premium) {
        Map<String, Object> p = new HashMap<>();
        p.put("userId", uid);
        p.put("name", name);
        p.put("status", status);
        p.put("premium", premium);
        p.put("born", "15031990");
        p.put("sex", "P");
        p.put("job", "Guru");
        p.put("userStatus", "Bujang");
        p.put("aboutMe", "Suka membaca");
        p.put("candidateCriteria", "Jujur");
        p.put("school", "SPM");
        p.put("negeri", 1);
        p.put("daerah", 2);
        return p;
    }

    /** The session extra as ActivityStarter builds it: the profile and the place list. */
    static Intent intent(Class<?> screen, Map<String, Object> me) {
        Map<String, Object> daerah = new HashMap<>();
        daerah.put("id", 2);
        daerah.put("negeriId", 1);
        daerah.put("name", "Batu Pahat");
        Map<String, Object> negeri = new HashMap<>();
        negeri.put("id", 1);
        negeri.put("name", "Johor");
        negeri.put("listDaerah", Collections.singletonList(daerah));
        Map<String, Object> sess = new HashMap<>();
        sess.put("profileBean", me);
        sess.put("sessionNegeri", Collections.singletonList(negeri));
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SESSION", new Gson().toJson(sess));
    }

    /** The views of a class under a root, in layout order (dialogs drawn into the decor view). */
    static <T extends View> void find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        }
    }
}
