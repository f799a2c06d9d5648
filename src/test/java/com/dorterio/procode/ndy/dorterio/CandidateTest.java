/*
 * Checks the candidate profile screen, which gets its profile either as JSON under CalonSess, as
 * lists send it, or as a userId that it loads from the server, as a chat sends it. Both paths go
 * through the Peers helpers, which start the screen with a session for a given user. The first
 * test covers what a non-premium viewer may see and do, then a premium candidate's pictures,
 * favourite, salam, chat and block actions, and that a closed screen stops following the pictures.
 * The second test runs each status or block case that replaces the profile with a single message,
 * including a userId with no record.
 */
package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.activity.ActivityMessage;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewProfileCalon;
import com.dorterio.procode.ndy.dorterio.activity.Board;
import com.dorterio.procode.ndy.dorterio.activity.Bottom;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalFavSvc;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A candidate's profile, opened from a list or from a chat. */
@RunWith(RobolectricTestRunner.class)
public class CandidateTest {

    @Before
    public void setUp() throws Exception {
        // Sets up the server and any peer data before each test; that code is not in this file.
        Peers.start();
    }

    private static ActivityViewProfileCalon open(Map<String, Object> me, String extra, String value) {
        Intent i = Peers.intent(ActivityViewProfileCalon.class, me).putExtra(extra, value);
        // setup carries the screen through create, start and resume, so its first loads have
        // begun.
        return Robolectric.buildActivity(ActivityViewProfileCalon.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the message dialog and taps one of its items (0 salam, 1 chat). */
    private static Intent choose(Activity a, int item) {
        // The message button pops up a list dialog over the screen.
        a.findViewById(R.id.btn_message).performClick();
        List<ListView> lists = new ArrayList<>();
        Peers.find(a.getWindow().getDecorView(), ListView.class, lists);
        // The dialog's list is taken to be the last ListView found in the window.
        ListView list = lists.get(lists.size() - 1);
        // The header count is added, so item 0 is the first real choice however many headers the
        // list has.
        list.performItemClick(null, item + list.getHeaderViewsCount(), 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void profileFromListAndFromChat() throws Exception {
        Map<String, Object> me = Peers.profile(Peers.uid("me"), "Ali bin Abu", "ACTIVE", "NO");
        LocalFavSvc fav = new LocalFavSvc(RuntimeEnvironment.getApplication());
        fav.open();

        // from a list, both not premium: short name, hidden job and about-me, favourite toggles
        Map<String, Object> nur = Peers.profile(Peers.uid("nur"), "Nur binti Ahmad", "ACTIVE", "NO");
        // From a list, the profile is already in the intent, so no server record is needed.
        ActivityViewProfileCalon a = open(me, "CalonSess", new Gson().toJson(nur));
        ViewPager pager = a.findViewById(R.id.profile_img);
        Servers.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // Neither side is premium, so the name is expected to be cut to the first word in
        // capitals.
        assertEquals("NUR", text(a, R.id.txt_name));
        assertEquals("Johor Batu Pahat", text(a, R.id.txt_location));
        assertEquals("Pendidikan : Sijil Pelajaran Malaysia (SPM)", text(a, R.id.txt_school));
        // The job and about-me fields hold a premium prompt instead of their text.
        assertTrue(text(a, R.id.txt_job).contains("Ahli Premium"));
        assertTrue(text(a, R.id.txt_aboutMe).contains("Ahli Premium"));
        a.findViewById(R.id.btn_favourite).performClick();
        assertNotNull(fav.findByUserId((String) nur.get("userId")));
        a.findViewById(R.id.btn_favourite).performClick();
        // A second tap on the favourite button removes the row the first tap added.
        assertNull(fav.findByUserId((String) nur.get("userId")));
        // Even the salam choice sends a non-premium viewer to the premium board.
        Intent board = choose(a, 0);
        assertEquals(Board.class.getName(), board.getComponent().getClassName());
        assertEquals("premium", board.getStringExtra("BOARD"));

        // from a chat by userId, a premium candidate with two pictures: all shown, salam, chat, block
        String siti = Peers.uid("siti");
        Servers.put("user/" + siti, Peers.profile(siti, "Siti Aminah", "ACTIVE", "YES"));
        Map<String, Object> images = new HashMap<>();
        for (String k : new String[]{"i1", "i2"}) {
            Map<String, Object> img = new HashMap<>();
            // The urls are left empty; only the count of public pictures is checked.
            img.put("url", "");
            img.put("name", k + ".jpg");
            img.put("status", "PUBLIC");
            images.put(k, img);
        }
        Servers.put("image/" + siti, images);
        ActivityViewProfileCalon b = open(me, "userId", siti);
        ViewPager pager2 = b.findViewById(R.id.profile_img);
        // The pictures arrive asynchronously, so the test waits until the pager holds both.
        Servers.waitFor(() -> pager2.getAdapter() != null && pager2.getAdapter().getCount() == 2);
        assertEquals("Siti Aminah", text(b, R.id.txt_name));
        // Here the full name, job and about-me text are shown, unlike the masked fields for the
        // first candidate.
        assertEquals("Pekerjaan : Guru", text(b, R.id.txt_job));
        assertEquals("Suka membaca", text(b, R.id.txt_aboutMe));
        b.findViewById(R.id.btn_favourite).performClick();
        // Favouriting here stores the candidate's data, so the stored row holds the name.
        assertTrue(fav.findByUserId(siti).getUserData().contains("Siti Aminah"));

        // a closed screen no longer follows the candidate's pictures
        ActivityController<ActivityViewProfileCalon> closed = Robolectric.buildActivity(ActivityViewProfileCalon.class,
                Peers.intent(ActivityViewProfileCalon.class, me).putExtra("userId", siti)).setup();
        ViewPager pager3 = closed.get().findViewById(R.id.profile_img);
        Servers.waitFor(() -> pager3.getAdapter() != null && pager3.getAdapter().getCount() == 2);
        // Destroyed before the picture list changes, so the later write must not reach this pager.
        closed.destroy();
        images.remove("i1");
        Servers.put("image/" + siti, images);
        // Still two after destroy, so the listener was removed along with the screen.
        assertEquals(2, pager3.getAdapter().getCount());

        // A salam starts no activity, so choose returns null. The message is written to the server
        // instead.
        assertNull(choose(b, 0));
        // The first message under the candidate is the salam, stored with my id as its partner and
        // my name.
        Map<?, ?> salam = (Map<?, ?>) ((Map<?, ?>) Servers.read("message/" + siti)).values().iterator().next();
        assertEquals("Assalamualaikum", salam.get("message"));
        assertEquals(me.get("userId"), salam.get("chatWith"));
        assertEquals("Ali bin Abu", salam.get("receiverName"));

        Intent chat = choose(b, 1);
        assertEquals(ActivityMessage.class.getName(), chat.getComponent().getClassName());
        assertEquals(siti, chat.getStringExtra("userId"));

        b.findViewById(R.id.btn_block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servers.waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(Bottom.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // The block must land in both places: my server block list and the local block table.
        Map<?, ?> blocked = (Map<?, ?>) Servers.read("user/" + me.get("userId") + "/blocklist");
        assertTrue(blocked.containsValue(siti));
        LocalBlockListSvc bl = new LocalBlockListSvc(RuntimeEnvironment.getApplication());
        bl.open();
        assertNotNull(bl.findByUserId(siti));
        bl.close();
        fav.close();
    }

    @Test
    public void restrictedProfilesShowTheirMessage() throws Exception {
        Map<String, Object> me = Peers.profile(Peers.uid("me"), "Ali bin Abu", "ACTIVE", "NO");
        String[][] cases = {
                {"REQUEST_UPDATE", "Profil calon ini sedang dikemaskini, sila cuba lagi sebentar lagi."},
                {"BLOCKED", "Akaun  telah di sekat."},
                {"INACTIVE", "Akaun sudah tidak aktif"}};
        // Each status replaces the profile with its own message.
        for (String[] c : cases) {
            Map<String, Object> p = Peers.profile(Peers.uid("c"), "Nur Aina", c[0], "NO");
            assertEquals(c[1], text(open(me, "CalonSess", new Gson().toJson(p)), R.id.message));
        }
        // an active candidate who blocked me, then one I blocked
        Map<String, Object> blocker = Peers.profile(Peers.uid("c"), "Nur Aina", "ACTIVE", "NO");
        blocker.put("blocklist", Collections.singletonMap("k1", me.get("userId")));
        String denied = "Anda tidak mendapat akses untuk calon ini";
        // The block is read from the candidate's own block list, carried in the JSON.
        assertEquals(denied, text(open(me, "CalonSess", new Gson().toJson(blocker)), R.id.message));
        Map<String, Object> mine = Peers.profile(Peers.uid("c"), "Nur Aina", "ACTIVE", "NO");
        LocalBlockListSvc bl = new LocalBlockListSvc(RuntimeEnvironment.getApplication());
        bl.open();
        BlockBean row = new BlockBean();
        row.setPushId("k2");
        row.setU_id((String) mine.get("userId"));
        // A local row is enough to count as my block of this candidate; the server block list is
        // never written.
        bl.insert(row);
        bl.close();
        assertEquals(denied, text(open(me, "CalonSess", new Gson().toJson(mine)), R.id.message));
        // The candidate who blocked me is checked again, now with a local block row present as
        // well.
        assertEquals(denied, text(open(me, "CalonSess", new Gson().toJson(blocker)), R.id.message));

        // a user id whose record is gone
        ActivityViewProfileCalon gone = open(me, "userId", Peers.uid("gone"));
        // The lookup for a missing record is asynchronous, so the test waits for the message view.
        Servers.waitFor(() -> gone.findViewById(R.id.message) != null);
        // The loading dialog must be closed once the record turns out to be missing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Halaman tidak dijumpai", text(gone, R.id.message));
    }
}
