/*
 * Checks the Board page screen and the home screen under Robolectric against the test servers.
 * session builds the JSON extra both screens read. board opens Board for one page name and waits
 * for its text. home opens ActivityHome and waits until its status text and a two-image carousel
 * have loaded. pick taps a drawer entry and returns the intent it started, or null. The home test
 * also counts open SQLite databases, to show that refreshing the unread count does not leave a
 * store open.
 */
package com.dorterio.procode.ndy.dorterio;

import static com.dorterio.procode.ndy.dorterio.Servers.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorterio.procode.ndy.dorterio.activity.ActivityHome;
import com.dorterio.procode.ndy.dorterio.activity.ActivityMessageList;
import com.dorterio.procode.ndy.dorterio.activity.ActivitySenaraiCalon;
import com.dorterio.procode.ndy.dorterio.activity.ActivitySenaraiFav;
import com.dorterio.procode.ndy.dorterio.activity.ActivitySetting;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewProfile;
import com.dorterio.procode.ndy.dorterio.activity.Board;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Board, and ActivityHome with its drawer. */
@RunWith(RobolectricTestRunner.class)
public class BoardHomeTest {

    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    /**
     * Serialises a Session holding only a ProfileBean with this user id, a fixed name and the
     * status, for use as the SESSION extra.
     */
    static String session(String userId, Status status) {
        ProfileBean p = new ProfileBean();
        p.setUserId(userId);
        p.setName("Aminah");
        p.setStatus(status);
        Session s = new Session();
        s.setProfileBean(p);
        return new Gson().toJson(s);
    }

    private static String board(String name, String userId) throws Exception {
        Intent i = new Intent().putExtra("BOARD", name).putExtra("SESSION", session(userId, Status.ACTIVE));
        TextView text = Robolectric.buildActivity(Board.class, i).setup().get().findViewById(R.id.txt_board);
        // Page text arrives from the server asynchronously, so poll until it is non-empty.
        Servers.waitFor(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    @Test
    public void boardShowsPagesAndPremiumPackage() throws Exception {
        // System.nanoTime makes the user id differ between runs, so no earlier premium record can
        // match it.
        String uid = "board" + System.nanoTime();
        Map<String, Object> pakej = new HashMap<>();
        pakej.put("pakej", "Pakej Emas");
        pakej.put("dateStart", "2024-01-15T10:00:00");
        pakej.put("dateEnd", "2024-07-14T10:00:00");
        put("premium/" + uid, pakej);

        assertTrue(board("aboutus", uid).startsWith("Tentang Kami"));
        assertTrue(board("premium", uid).startsWith("Keahlian Premium"));
        assertEquals("Page not found", board("nosuchpage", uid));
        // The stored date-time strings are shown as day-month-year with the time dropped, under
        // the package name.
        assertEquals("Pakej Emas\nTarikh Mula   : 15-01-2024\nTarikh Tamat : 14-07-2024", board("checkpremium", uid));
        // A user id with no premium record gets the same Page not found text as an unknown page.
        assertEquals("Page not found", board("checkpremium", uid + "x"));
    }

    /** Picks a drawer entry as a user does: open the drawer, tap the entry, the drawer closes. */
    private static Intent pick(ActivityHome home, int item) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Passing false skips the animation, so the drawer opens and closes at once.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        // Returns null when the tap started no activity, which the pending-account checks below
        // rely on.
        return shadowOf(home).getNextStartedActivity();
    }

    private static ActivityHome home(Status status) throws Exception {
        Intent i = new Intent().putExtra("SESSION", session("home" + System.nanoTime(), status));
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, i).setup().get();
        TextView content = home.findViewById(R.id.txt_content);
        ViewPager pager = home.findViewById(R.id.pager);
        // Both the status text and the carousel images load asynchronously, and the count of 2
        // relies on the caller having put two images under home/image first.
        Servers.waitFor(() -> content.getText().length() > 0 && pager.getAdapter().getCount() == 2);
        return home;
    }

    @Test
    public void homeShowsCarouselStatusAndDrawer() throws Exception {
        Map<String, Object> images = new HashMap<>();
        for (String id : new String[]{"a", "b"}) {
            Map<String, Object> img = new HashMap<>();
            img.put("url", "file:///nonexistent/" + id + ".png");
            img.put("name", id);
            images.put(id, img);
        }
        put("home/image", images);
        LocalMessageSvc ms = new LocalMessageSvc(RuntimeEnvironment.getApplication());
        ms.open();
        // Two incoming messages and one sent one; only the two with fromMe 0 are expected to count
        // as new, which gives the 2 in the drawer title.
        for (int fromMe : new int[]{0, 0, 1}) {
            ChatBean c = new ChatBean();
            c.setChatWith("partner");
            c.setMessage("salam");
            c.setFromMe(fromMe);
            c.setCreated(1L);
            ms.insert(c);
        }
        ms.close();

        ActivityHome home = home(Status.ACTIVE);
        assertTrue(((TextView) home.findViewById(R.id.txt_content)).getText().toString().startsWith("Selamat datang!"));
        NavigationView nav = home.findViewById(R.id.nav_view);
        Map<Integer, Class<? extends Activity>> entries = new HashMap<>();
        entries.put(R.id.nav_profileSaya, ActivityViewProfile.class);
        entries.put(R.id.nav_senaraiCalon, ActivitySenaraiCalon.class);
        entries.put(R.id.nav_setting, ActivitySetting.class);
        entries.put(R.id.nav_message, ActivityMessageList.class);
        entries.put(R.id.nav_favourite, ActivitySenaraiFav.class);
        // Each entry must start its own screen and pass the session on, with the user's ACTIVE
        // status inside.
        for (Map.Entry<Integer, Class<? extends Activity>> e : entries.entrySet()) {
            Intent next = pick(home, e.getKey());
            assertEquals(e.getValue().getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("SESSION").contains("\"status\":\"ACTIVE\""));
        }
        // The unread count is written into the message entry's title, and the exact spacing around
        // "2 New" is part of the expected text.
        assertEquals("Mesej   2 New  ", nav.getMenu().findItem(R.id.nav_message).getTitle().toString());
        // Measured just before the pick, so databases opened earlier in the test do not affect the
        // comparison.
        int open = openDatabases();
        pick(home, R.id.nav_home);
        assertEquals(open, openDatabases()); // the drawer's count leaves no store open
        Intent share = pick(home, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());

        // With REGISTER status the candidate and favourite entries start nothing and show an alert
        // instead, while the own profile still opens.
        ActivityHome pending = home(Status.REGISTER);
        assertTrue(((TextView) pending.findViewById(R.id.txt_content)).getText().toString().startsWith("Pendaftaran diterima."));
        for (int item : new int[]{R.id.nav_senaraiCalon, R.id.nav_favourite}) {
            assertNull(pick(pending, item));
            assertEquals("Akaun anda perlu diaktifkan untuk menggunakan fungsi ini!",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertEquals(ActivityViewProfile.class.getName(), pick(pending, R.id.nav_profileSaya).getComponent().getClassName());

        // a closed home takes no more changes; a status without a text shows none
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        // A third image is added after home is destroyed: the new ADMIN screen must see three,
        // while the destroyed one must keep its two.
        images.put("c", images.get("a"));
        put("home/image", images);
        // The ADMIN status text is saved and removed so that the new screen has no text to show,
        // then restored at the end for later tests.
        Object admin = Servers.read("home/status/ADMIN");
        put("home/status/ADMIN", null);
        ActivityHome none = Robolectric.buildActivity(ActivityHome.class,
                new Intent().putExtra("SESSION", session("home" + System.nanoTime(), Status.ADMIN))).setup().get();
        Servers.waitFor(() -> ((ViewPager) none.findViewById(R.id.pager)).getAdapter().getCount() == 3);
        BottomTest.settle();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(0, ((TextView) none.findViewById(R.id.txt_content)).length());
        put("home/status/ADMIN", admin);
    }

    /** The local databases that are open now. */
    @SuppressWarnings("unchecked")
    private static int openDatabases() throws Exception {
        // Looked up with getDeclaredMethod and made accessible because it is not part of the
        // public API; invoke is given null because the method is static.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        int n = 0;
        // Databases in the returned list that are already closed are not counted.
        for (SQLiteDatabase db : (List<SQLiteDatabase>) active.invoke(null)) if (db.isOpen()) n++;
        return n;
    }
}
