/*
 * Tests the candidate, favourite, message list and settings screens, each opened on its own with a
 * session profile against the started servers. Profiles, favourites and chats are seeded through
 * the shared helpers. Each test then waits for rows and drives clicks, menu items and dialogs. It
 * checks filtering, saved search criteria, read marks, deletion, reloads and account deactivation.
 */
package com.dorterio.procode.ndy.dorterio;

import static com.dorterio.procode.ndy.dorterio.BottomTest.*;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorterio.procode.ndy.dorterio.activity.ActivityMessage;
import com.dorterio.procode.ndy.dorterio.activity.ActivityMessageList;
import com.dorterio.procode.ndy.dorterio.activity.ActivitySenaraiCalon;
import com.dorterio.procode.ndy.dorterio.activity.ActivitySenaraiFav;
import com.dorterio.procode.ndy.dorterio.activity.ActivitySetting;
import com.dorterio.procode.ndy.dorterio.adapter.AdapterSenaraiCalon2;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;
import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The stand-alone candidate, favourite, message and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // The Firebase client needs the application context before any screen uses it.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void senaraiCalonListsRefreshesAndFilters() throws Exception {
        // Besides a plain candidate, the seeded profiles differ in one field each: a status of
        // Duda, age 45, membership of my block list, and REGISTER status.
        String me = key("me"), a = key("a"), duda = key("b"), old = key("c"), blocked = key("d"), pending = key("e");
        put(a, profile("Ahmad bin Ali", "M", "ACTIVE", 30));
        put(duda, profile("Abu Bakar", "M", "ACTIVE", 30, "userStatus", "Duda"));
        put(old, profile("Umar Hakim", "M", "ACTIVE", 45));
        put(blocked, profile("Ali Imran", "M", "ACTIVE", 30, "blocklist", singletonMap("-x", key("x"))));
        put(pending, profile("Zaid Harith", "M", "REGISTER", 30));
        // The viewer's blocklist holds the blocked candidate's key, which keeps that profile out
        // of the list. The REGISTER profile is absent as well.
        ActivitySenaraiCalon screen = open(ActivitySenaraiCalon.class, me, profile("Siti Aminah", "F", "ACTIVE", 28, "blocklist", singletonMap("-k", blocked)));
        ListView list = screen.findViewById(R.id.listview);
        // Before any filter is saved, candidates of every age and status appear.
        Servers.waitFor(() -> ids(list).containsAll(Arrays.asList(a, duda, old)));
        assertTrue(row(list, ids(list).indexOf(a)).contains("AHMAD|"));
        absent(list, blocked, pending);
        // a stored profile without a blocklist, in the list adapter made by view type
        ProfileBean ahmad = ProfileBean.getProfileBean(Servers.snapshot("user/" + a));
        View tile = new AdapterSenaraiCalon2(screen, Arrays.asList(ahmad), Collections.emptyList(), AdapterSenaraiCalon2.TYPE_TILES).getView(0, null, list);
        assertEquals("Untuk membaca maklumat ini anda perlu menjadi Ahli Premium", ((TextView) tile.findViewById(R.id.txt_about_me)).getText().toString());

        String late = key("f");
        put(late, profile("Hassan Basri", "M", "ACTIVE", 27));
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // Clicks each row while the refresh is loading; the test only needs these clicks not to
        // fail.
        for (int i = 0; i < ids(list).size(); i++) list.performItemClick(null, i, 0); // rows shown while it loads
        Servers.waitFor(() -> ids(list).contains(late));
        // The first and last index of a are equal, so refreshing does not duplicate existing rows.
        assertEquals(ids(list).indexOf(a), ids(list).lastIndexOf(a));

        // Ages 25 to 35 with status place 1 and a partial job text keep a (30) and late (27). They
        // drop duda by status and old by age.
        filter(screen, 25, 35, 1, "gur");
        assertTrue(ids(list).containsAll(Arrays.asList(a, late)));
        absent(list, duda, old);
        // The search is saved with place 1 recorded as Bujang and the job exactly as typed.
        ProfileSearch saved = saved();
        assertEquals("Bujang", saved.getUserStatus());
        assertEquals(25, saved.getAge1());
        assertEquals(35, saved.getAge2());
        assertEquals("gur", saved.getJob());
        list.performItemClick(null, ids(list).indexOf(late), 0);
        // Tapping a row passes the chosen candidate in the CalonSess extra of the next started
        // activity.
        assertTrue(next(screen).getStringExtra("CalonSess").contains(late));

        // No candidate matches this job, so the list empties and the no-record toast shows.
        filter(screen, 25, 35, 0, "Angkasawan");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Tiada rekod", ShadowToast.getTextOfLatestToast());
        settle();
    }

    @Test
    public void senaraiFavShowsNoRecordThenListsOpensAndRemoves() throws Exception {
        ActivitySenaraiFav empty = open(ActivitySenaraiFav.class, key("me"), profile("Ali", "M", "ACTIVE", 30));
        assertEquals("Tiada rekod", ((TextView) empty.findViewById(R.id.txt_message)).getText().toString());

        String me = key("me"), a = key("a"), b = key("b");
        favourites(me, a, b);
        // This blocklist entry matches neither favourite, so both rows still show.
        ActivitySenaraiFav screen = open(ActivitySenaraiFav.class, me, profile("Ali", "M", "ACTIVE", 30, "blocklist", singletonMap("-k", key("x"))));
        ListView list = screen.findViewById(R.id.listview);
        Servers.waitFor(() -> ids(list).size() == 2);
        assertTrue(row(list, ids(list).indexOf(b)).contains("HUDA|"));
        opensAndRemoves(screen, list, a, b);
    }

    @Test
    public void messageListMarksReadOpensChatAndDeletes() throws Exception {
        String a = key("a"), b = key("b"), me = key("me");
        chat(a, "Siti Aminah", "salam", 0);
        chat(b, "Nur Huda", "hai", 0);
        chat(b, "Nur Huda", "apa khabar", 0);
        chat(a, "Siti Aminah", "baik", 1);
        ActivityMessageList screen = open(ActivityMessageList.class, me, profile("Ali", "M", "ACTIVE", 30));
        ListView list = screen.findViewById(R.id.listview);
        // One row per chat. a comes first and shows its sent message with a "me : " prefix; b's
        // row shows the unread count 2.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("me : baik"));
        assertTrue(row(list, 1).contains("Huda|"));
        assertTrue(row(list, 1).contains("|2|"));

        list.performItemClick(null, 1, 0);
        Intent next = next(screen);
        assertEquals(ActivityMessage.class.getName(), next.getComponent().getClassName());
        assertEquals(b, next.getStringExtra("userId"));
        // Opening the chat clears b's unread mark in its row.
        assertFalse(row(list, 1).contains("|2|")); // read now

        // Each long click on row 0 followed by yes deletes one chat; after the second the empty
        // message shows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        yes();
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        yes();
        assertEquals("Tiada rekod", ((TextView) screen.findViewById(R.id.txt_message)).getText().toString());

        // a later message brings the list back; once the screen is gone, none reloads it
        chat(a, "Siti Aminah", "lagi", 0);
        Servers.put("message/" + me, singletonMap("m1", "x"));
        Servers.waitFor(() -> row(list, 0).contains("lagi"));
        assertSame(list, screen.findViewById(R.id.listview));
        // After destroy, the same kind of write leaves the list at one row, so the screen stops
        // listening once gone.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        chat(b, "Nur Huda", "hai", 0);
        Servers.put("message/" + me, singletonMap("m2", "x"));
        settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void settingScreenSavesAndDeactivatesOnYesOnly() throws Exception {
        String me = key("me");
        ActivitySetting screen = open(ActivitySetting.class, me, profile("Ali", "M", "ACTIVE", 30));
        settingsChecks(screen);
        screen.findViewById(R.id.btnDiaktifAkaun).performClick();
        // button2 is the dialog's negative button: the screen stays open and the local user row
        // survives.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        Servers.waitFor(() -> true);
        assertFalse(screen.isFinishing());
        LocalUserSvc users = new LocalUserSvc(screen);
        users.open();
        assertTrue(users.getUser() != null);
        users.close();
        screen.findViewById(R.id.btnDiaktifAkaun).performClick();
        yes();
        deactivated(screen, me);
    }

    /** Searches from the menu's filter dialog with these age and status places and job. */
    private static void filter(ActivitySenaraiCalon screen, int age1, int age2, int status, String job) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        Dialog d = fill(age1, age2, status);
        ((EditText) d.findViewById(R.id.input_job)).setText(job);
        Servers.waitFor(() -> true);
        d.findViewById(R.id.btn_search).performClick();
    }
}
