/*
 * Drives the Bottom screen under Robolectric against a local database server that each test starts
 * fresh. Each test writes user profiles under user/, seeds the local user, setting and block
 * tables as a returning user would have them, then starts Bottom with a JSON SESSION. It then
 * checks the candidate, message, favourite and settings tabs through views, started intents and
 * the local tables. Candidate filtering is checked from both sides: the server's status, sex and
 * block rules, and a saved search filter. The static helpers are package-visible so other tests
 * reuse the same setup, and settle gives late database answers time to land before a test ends.
 */
package com.dorterio.procode.ndy.dorterio;

import static com.dorterio.procode.ndy.dorterio.Servers.read;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorterio.procode.ndy.dorterio.activity.ActivityBlockList;
import com.dorterio.procode.ndy.dorterio.activity.ActivityMessage;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewProfile;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewProfileCalon;
import com.dorterio.procode.ndy.dorterio.activity.Bottom;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.Favourite;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalFavSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSearchSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;
import com.firebase.client.Firebase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Bottom and its four tabs, and the candidate filters as Bottom applies them. */
@RunWith(RobolectricTestRunner.class)
public class BottomTest {
    /**
     * Appended by key so that two keys asked for in the same millisecond still differ.
     */
    private static int seq;

    @Before
    public void setUp() throws Exception {
        // The server must run before any profile is written, and Firebase needs the application
        // context before a screen creates a reference.
        Servers.start();
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void candidateTabListsActiveOppositeSexNotBlockedAndRefreshes() throws Exception {
        String me = key("me"), a = key("a"), blocksMe = key("b"), blocked = key("c"), man = key("d"), pending = key("e");
        put(a, profile("Siti Aminah", "F", "ACTIVE", 25));
        put(blocksMe, profile("Nur Ain", "F", "ACTIVE", 25, "blocklist", singletonMap("-k2", me)));
        put(blocked, profile("Nur Huda", "F", "ACTIVE", 25, "blocklist", singletonMap("-k3", key("x"))));
        put(man, profile("Abu Bakar", "M", "ACTIVE", 25));
        put(pending, profile("Nur Iman", "F", "REGISTER", 25));
        // Opened after the others are written, so the first load already sees them. open copies my
        // block list entry for blocked into the local block table.
        Bottom screen = open(Bottom.class, me, profile("Ali bin Abu", "M", "ACTIVE", 30, "blocklist", singletonMap("-k1", blocked)));
        ListView list = screen.findViewById(R.id.listCalon);
        // The list fills from asynchronous database answers, so the test polls instead of checking
        // at once.
        Servers.waitFor(() -> ids(list).contains(a));
        assertTrue(row(list, ids(list).indexOf(a)).contains("AMINAH|"));
        // Each of the four is kept out by a different rule, so a failure names the id of the user
        // that leaked through.
        absent(list, blocksMe, blocked, man, pending);

        String late = key("f");
        put(late, profile("Nur Lina", "F", "ACTIVE", 28));
        ((SwipeRefreshLayout.OnRefreshListener) field(screen.findViewById(R.id.swipe_calon), "mListener")).onRefresh();
        Servers.waitFor(() -> ids(list).contains(late));
        // late's lastOnline was stamped after a's, so it must land at index 0.
        assertEquals(0, ids(list).indexOf(late)); // latest online first

        // A tap passes the tapped profile to the candidate screen as JSON under CalonSess, which
        // is why a's id can be found inside that string.
        list.performItemClick(null, ids(list).indexOf(a), 0);
        Intent next = next(screen);
        assertEquals(ActivityViewProfileCalon.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("CalonSess").contains(a));
        // Lets any late answer land in this test rather than in the next one.
        settle();
    }

    @Test
    public void nonActiveUserSeesStatusText() throws Exception {
        // A REGISTER user has not been approved, so the candidate list must not load.
        Bottom screen = open(Bottom.class, key("me"), profile("Ali", "M", "REGISTER", 30));
        TextView content = screen.findViewById(R.id.txt_content);
        Servers.waitFor(() -> content.getText().toString().contains("Pendaftaran diterima."));
        // A user who is not ACTIVE gets the content pane instead of the candidate list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.swipe_content).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.swipe_calon).getVisibility());
        settle();
    }

    @Test
    public void searchDialogSavesFilterForPremiumOnly() throws Exception {
        // bujang keeps the default status Bujang. johor is Janda but keeps the default state and
        // school. janda matches every field the search below picks.
        String bujang = key("a"), janda = key("b"), johor = key("c");
        put(bujang, profile("Nur Ain", "F", "ACTIVE", 25));
        put(johor, profile("Nur Huda", "F", "ACTIVE", 25, "userStatus", "Janda"));
        put(janda, profile("Nur Huda", "F", "ACTIVE", 25, "userStatus", "Janda", "negeri", 10, "school", "DEGREE"));

        Bottom plain = open(Bottom.class, key("me"), profile("Ali", "M", "ACTIVE", 30));
        // A non-premium user pressing search is sent to the premium board, and no filter row may
        // be written.
        search(plain, 0);
        assertEquals("premium", next(plain).getStringExtra("BOARD"));
        assertNull(saved());
        settle();

        Bottom premium = open(Bottom.class, key("me"), profile("Ali", "M", "ACTIVE", 30, "premium", "YES"));
        ListView list = premium.findViewById(R.id.listCalon);
        Servers.waitFor(() -> ids(list).contains(bujang));
        // Status place 2 is expected to be Janda, as the saved filter below shows.
        search(premium, 2);
        // The list must both gain janda and lose bujang, so the test waits for the reloaded
        // result, not just any change.
        Servers.waitFor(() -> ids(list).contains(janda) && !ids(list).contains(bujang));
        // johor matches the status and age and fails only on state and school, so it shows those
        // fields are applied too.
        absent(list, johor);
        ProfileSearch saved = saved();
        assertEquals("Janda", saved.getUserStatus());
        assertEquals(20, saved.getAge1());
        assertEquals(40, saved.getAge2());
        // The picked list item is stored wrapped in two brackets. The profile with negeri 10 is
        // expected to match this value.
        assertEquals("[[9]]", saved.getNegeri());
        assertEquals("[[DEGREE]]", saved.getSchool());
        settle();
    }

    @Test
    public void savedFilterKeepsAgeStatusStateSchoolAndJobMatches() throws Exception {
        // Two states and two schools are given in the same bracketed form the search dialog saves.
        ProfileSearch ps = new ProfileSearch();
        ps.setAge1(25);
        ps.setAge2(30);
        ps.setUserStatus("Bujang");
        ps.setNegeri("[[0], [9]]");
        ps.setSchool("[[SPM], [DEGREE]]");
        ps.setJob("GURU");
        // Saved before Bottom opens, so its first load already applies the filter.
        LocalSearchSvc svc = new LocalSearchSvc(RuntimeEnvironment.getApplication());
        svc.open();
        svc.create(ps);
        svc.close();
        // The two calls share a name, but seq keeps the keys apart.
        String young = key("k"), old = key("k");
        put(young, profile("Nur Satu", "F", "ACTIVE", 25));
        // old sits at the upper age bound and matches the second state and school. Its job "Guru
        // Besar" is expected to match GURU, so the job test is neither exact nor case-sensitive.
        put(old, profile("Nur Dua", "F", "ACTIVE", 30, "negeri", 10, "school", "DEGREE", "job", "Guru Besar"));
        List<String> dropped = new ArrayList<>();
        // Each row gives an age and then key/value overrides. Ages 24 and 31 fall just outside 25
        // to 30. The rest are age 26 with one field that fails the filter.
        for (Object[] o : new Object[][] {{24}, {31}, {26, "userStatus", "Janda"}, {26, "negeri", 8}, {26, "school", "STPM"}, {26, "job", "Jururawat"}}) {
            dropped.add(key("x"));
            // The overrides after the age go to profile as its extra pairs.
            put(dropped.get(dropped.size() - 1), profile("Nur Tiga", "F", "ACTIVE", (Integer) o[0], Arrays.copyOfRange(o, 1, o.length)));
        }
        Bottom screen = open(Bottom.class, key("me"), profile("Ali", "M", "ACTIVE", 30));
        ListView list = screen.findViewById(R.id.listCalon);
        Servers.waitFor(() -> ids(list).containsAll(Arrays.asList(young, old)));
        // Every dropped user is checked by id, so a failure shows which rule let it through.
        absent(list, dropped.toArray(new String[0]));
        settle();
    }

    @Test
    public void messageTabShowsLatestPerPartnerOpensAndDeletes() throws Exception {
        // Chat timestamps are taken at insert, so the insert order decides the latest message: for
        // a it is baik, sent by me.
        String me = key("me"), a = key("a"), b = key("b"); // b's profile is gone
        put(a, profile("Siti Aminah", "F", "ACTIVE", 25));
        chat(a, "Siti Aminah", "salam", 0);
        chat(b, "Nur Huda", "hai", 0);
        chat(a, "Siti Aminah", "apa khabar", 0);
        chat(a, "Siti Aminah", "baik", 1);
        Bottom screen = open(Bottom.class, me, profile("Ali", "M", "ACTIVE", 30));
        tab(screen, "Senarai Mesej");
        ListView list = screen.findViewById(R.id.listMessage);
        // One row per partner, although a has three messages. b still gets a row without a
        // profile, taken from the local message table.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Aminah|me : baik|"));
        // a has two messages not from me, and the row is expected to show that 2 as its count.
        assertTrue(row(list, 0).contains("|2|"));
        assertTrue(row(list, 1).contains("hai"));
        // The badge view is a private field of Bottom, reached by reflection.
        TextView badge = (TextView) field(screen, "unreadMessages");
        // a's two messages not from me plus b's one.
        assertEquals("3", badge.getText().toString());

        list.performItemClick(null, 0, 0);
        // The activity may start only after a database answer, so the test polls before taking it.
        Servers.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = next(screen);
        assertEquals(ActivityMessage.class.getName(), next.getComponent().getClassName());
        assertEquals(a, next.getStringExtra("userId"));
        // Opening a's chat clears a's two messages, leaving b's one.
        assertEquals("1", badge.getText().toString());
        list.performItemClick(null, 1, 0);
        Servers.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(b, next(screen).getStringExtra("userId"));

        // A long press on b's row asks for confirmation, and yes accepts it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        yes();
        assertEquals("Kemaskini telah berjaya", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(a, ((ChatBean) list.getAdapter().getItem(0)).getChatWith());

        // once closed, the screen takes no more messages nor changes of the profile
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        // After destroy, a new message, its broadcast and a profile change that blocks b must all
        // go unheeded, so neither the list nor the local block table may change.
        chat(b, "Nur Huda", "hai lagi", 0);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("BROADCAST_MESSAGE").putExtra("chatWith", b));
        put(me, profile("Ali", "M", "ACTIVE", 30, "blocklist", singletonMap("-k", b)));
        settle();
        assertEquals(1, list.getAdapter().getCount());
        LocalBlockListSvc blocks = new LocalBlockListSvc(screen);
        blocks.open();
        assertNull(blocks.findByUserId(b));
        blocks.close();
    }

    @Test
    public void failedUploadClosesItsDialog() throws Exception {
        // Registers the picture provider that RegisterTest.givePicture answers the picker from.
        Robolectric.setupContentProvider(RegisterTest.Pictures.class, "pictures");
        Bottom screen = open(Bottom.class, key("me"), profile("Ali", "M", "ACTIVE", 30));
        ((Menu) field(screen, "menu")).performIdentifierAction(R.id.menu_upload, 0);
        // The file does not exist, so the upload must fail.
        RegisterTest.givePicture(screen, new File("target/pictures/none.png").getAbsoluteFile());
        Servers.waitFor(() -> "Gambar anda tidak berjaya di muat naik".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed on failure, not left open over the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settle();
    }

    @Test
    public void favouritesTabOpensAndRemoves() throws Exception {
        String me = key("me"), a = key("a"), b = key("b");
        // Four favourites are stored, but only a and b are expected in the list.
        favourites(me, a, b);
        Bottom screen = open(Bottom.class, me, profile("Ali", "M", "ACTIVE", 30, "blocklist", singletonMap("-k", key("x"))));
        tab(screen, "Senarai Calon kegemaran");
        ListView list = screen.findViewById(R.id.listFav);
        Servers.waitFor(() -> ids(list).size() == 2);
        assertTrue(ids(list).containsAll(Arrays.asList(a, b)));
        opensAndRemoves(screen, list, a, b);
    }

    @Test
    public void settingsTabSavesSwitchesAndOpensBoards() throws Exception {
        String me = key("me");
        Bottom screen = open(Bottom.class, me, profile("Ali", "M", "ACTIVE", 30));
        tab(screen, "Tetapan");
        settingsChecks(screen);
        screen.findViewById(R.id.btn_selectProfile).performClick();
        assertEquals(ActivityViewProfile.class.getName(), next(screen).getComponent().getClassName());
        // Each button opens the board, and the about-us button is the only one that asks for
        // aboutus.
        for (int button : new int[] {R.id.btn_status_ahli, R.id.btn_how_to_become_premium, R.id.btn_about_us}) {
            screen.findViewById(button).performClick();
            assertEquals(button == R.id.btn_about_us ? "aboutus" : "premium", next(screen).getStringExtra("BOARD"));
        }
        screen.findViewById(R.id.btn_share).performClick();
        // The started intent carries the share intent inside EXTRA_INTENT, as a chooser does.
        Intent share = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.dorterio.procode.ndy.dorterio"));

        // Deactivating needs the dialog's Yes before anything changes.
        screen.findViewById(R.id.btnDiaktifAkaun).performClick();
        yes();
        deactivated(screen, me);
    }

    /** After the deactivate's Yes: the screen closes, the local user is gone and the status is INACTIVE. */
    static void deactivated(Activity screen, String me) throws Exception {
        // Finishing is checked first because it happens at once, while the server write may come
        // later.
        assertTrue(screen.isFinishing());
        LocalUserSvc users = new LocalUserSvc(screen);
        users.open();
        assertNull(users.getUser());
        users.close();
        // The status write is asynchronous, so the server is read only after settling.
        settle();
        assertEquals("INACTIVE", read("user/" + me + "/status"));
    }

    /** Shared by the settings tab and ActivitySetting: phone, member status, switches, ringtone, block list. */
    static void settingsChecks(Activity screen) throws Exception {
        // open sets the local user id to "01" plus a hash, and that id is what this field shows.
        assertTrue(((TextView) screen.findViewById(R.id.txt_phoneNumber)).getText().toString().startsWith("01"));
        // The profile's premium is NO, so the plain member status is expected.
        assertEquals("Biasa", ((TextView) screen.findViewById(R.id.txt_statusAhli)).getText().toString());
        ((Switch) screen.findViewById(R.id.switch_sound)).setChecked(false);
        ((Switch) screen.findViewById(R.id.switch_vibration)).setChecked(false);
        screen.findViewById(R.id.btn_selectRingtone).performClick();
        Intent pick = next(screen);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        // Registered with the shadow media player first, so the screen can open the picked tone.
        Uri tone = sound("content://media/internal/audio/media/7");
        // Hands the picked uri back through onActivityResult, as the system picker would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        LocalSettingSvc settings = new LocalSettingSvc(screen);
        settings.open();
        SettingBean row = settings.getSetting();
        settings.close();
        // Only the sound and vibration switches were turned off, so notification keeps the value
        // 1.
        assertEquals(1, row.getNotification());
        assertEquals(0, row.getSound());
        assertEquals(0, row.getVibration());
        assertEquals(tone.toString(), row.getSoundUri());
        screen.findViewById(R.id.btn_block).performClick();
        // The block button is the last thing checked, and next consumes its intent.
        assertEquals(ActivityBlockList.class.getName(), next(screen).getComponent().getClassName());
    }

    // ---- helpers, shared with ListScreensTest ----

    static String key(String name) {
        // For example, key("a") gives "a" followed by the current millis and the next seq value.
        return name + System.currentTimeMillis() + (++seq);
    }

    /** A registered profile as ActivityRegister writes it; more holds other keys and values. */
    static Map<String, Object> profile(String name, String sex, String status, int age, Object... more) {
        Map<String, Object> p = new HashMap<>();
        // With age 25, born is 25 years and one day before today, so the birthday has just passed
        // and the age reads exactly 25.
        p.put("born", LocalDate.now().minusYears(age).minusDays(1).toString("ddMMyyyy"));
        Object[] kv = {"name", name, "sex", sex, "status", status, "userStatus", "Bujang", "job", "Guru", "school", "SPM",
                "negeri", 1, "daerah", 1, "premium", "NO", "aboutMe", "Suka membaca", "created", 1L, "lastOnline", System.currentTimeMillis()};
        // Defaults go in first, so the pairs in more, put after them, replace any default with the
        // same key.
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        for (int i = 0; i < more.length; i += 2) p.put((String) more[i], more[i + 1]);
        return p;
    }

    /** Writes a profile under user/ and waits for the database to take it. */
    static void put(String uid, Object value) throws Exception {
        Servers.put("user/" + uid, value);
    }

    /** Leaves things as ActivityStarter does for a returning user and starts the screen with its SESSION. */
    static <T extends Activity> T open(Class<T> screen, String uid, Map<String, Object> me) throws Exception {
        put(uid, me);
        Gson gson = new Gson();
        // A Gson round trip maps the profile's keys onto ProfileBean's fields.
        ProfileBean bean = gson.fromJson(gson.toJson(me), ProfileBean.class);
        // The local user row is keyed by a phone-like id that starts with "01", which
        // settingsChecks expects to see.
        bean.setUserId("01" + uid.hashCode());
        LocalUserSvc users = new LocalUserSvc(RuntimeEnvironment.getApplication());
        users.open();
        // Only the first open in a test creates the user. Later opens keep that row and only
        // switch its U_ID.
        if (users.getUser() == null) users.createUser(bean);
        users.updateU_ID(uid);
        users.close();
        LocalSettingSvc settings = new LocalSettingSvc(RuntimeEnvironment.getApplication());
        settings.open();
        // The setting row is made once, with a default sound the shadow media player knows.
        if (settings.getSetting() == null) {
            SettingBean row = settings.create();
            row.setSoundUri(sound(Settings.System.DEFAULT_NOTIFICATION_URI.getPath()).toString());
            settings.updateSetting(row);
        }
        settings.close();
        LocalBlockListSvc blocks = new LocalBlockListSvc(RuntimeEnvironment.getApplication());
        blocks.open();
        // A profile with no blocklist copies nothing. Each map entry becomes one local row,
        // holding its push key and the blocked id.
        for (String push : bean.getBlocklist() == null ? new ArrayList<String>() : bean.getBlocklist().keySet()) {
            BlockBean b = new BlockBean();
            b.setPushId(push);
            b.setU_id(bean.getBlocklist().get(push));
            blocks.insert(b);
        }
        blocks.close();
        // The session must carry the server id, not the phone-like id kept locally.
        bean.setUserId(uid);
        Session sess = new Session();
        sess.setProfileBean(bean);
        // The state list for the session comes from the server's seed file. The stubs.dir property
        // can move its folder, and the default is stubs.
        JsonObject seed = gson.fromJson(new FileReader(new File(System.getProperty("stubs.dir", "stubs"), "server/seed.json")), JsonObject.class);
        sess.setSessionNegeri(gson.fromJson(seed.get("place"), new TypeToken<List<NegeriBean>>() {}.getType()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SESSION", gson.toJson(sess));
        // setup carries the activity through create, start and resume, so its first loads have
        // begun when this returns.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Servers.waitFor(() -> true);
        return activity;
    }

    /** Lets the test device's media player open the sound at this uri. */
    static Uri sound(String uri) {
        // Without registered media info, the shadow media player cannot open this data source. The
        // info gives it a duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Uri.parse(uri);
    }

    /** Saves these users as favourites, as the profile screen's star does, and returns the store. */
    static LocalFavSvc favs(String... ids) {
        LocalFavSvc svc = new LocalFavSvc(RuntimeEnvironment.getApplication());
        svc.open();
        for (String id : ids) {
            Favourite f = new Favourite();
            f.setUserId(id);
            // The stored user data is an empty JSON object, so the list must fetch each profile
            // from the server.
            f.setUserData("{}");
            svc.insert(f);
        }
        return svc;
    }

    /** Favourites a and b, one who blocked me and one whose profile is gone. */
    static void favourites(String me, String a, String b) throws Exception {
        String blocksMe = key("c");
        put(a, profile("Siti Aminah", "F", "ACTIVE", 25));
        put(b, profile("Nur Huda", "F", "ACTIVE", 25));
        put(blocksMe, profile("Nur Ain", "F", "ACTIVE", 25, "blocklist", singletonMap("-k", me)));
        // key("gone") is never written, so that favourite has no profile on the server. The store
        // is closed here because no caller uses it.
        favs(a, b, blocksMe, key("gone")).close();
    }

    /** On a favourite list: a tap on b opens its profile, a long press on a removes it. */
    static void opensAndRemoves(Activity screen, ListView list, String a, String b) throws Exception {
        // A tap passes the profile on as JSON under CalonSess, so b's id can be found inside that
        // string.
        list.performItemClick(null, ids(list).indexOf(b), 0);
        assertTrue(next(screen).getStringExtra("CalonSess").contains(b));
        list.getOnItemLongClickListener().onItemLongClick(list, null, ids(list).indexOf(a), 0);
        yes();
        // After the removal, only b is left, both in the list and in the favourite store.
        assertEquals(Arrays.asList(b), ids(list));
        assertNull(favs().findByUserId(a));
        settle();
    }

    /** A message stored locally as MessageService stores it; fromMe 1 for one this user sent. */
    static void chat(String with, String name, String text, int fromMe) {
        ChatBean c = new ChatBean();
        c.setChatWith(with);
        c.setReceiverName(name);
        c.setMessage(text);
        c.setFromMe(fromMe);
        // The timestamp comes from the clock at insert, so the insert order sets the order of the
        // messages.
        c.setCreated(System.currentTimeMillis());
        LocalMessageSvc svc = new LocalMessageSvc(RuntimeEnvironment.getApplication());
        svc.open();
        svc.insert(c);
        svc.close();
    }

    /** The search filter saved in the local table, or null. */
    static ProfileSearch saved() {
        LocalSearchSvc svc = new LocalSearchSvc(RuntimeEnvironment.getApplication());
        svc.open();
        ProfileSearch ps = svc.getProfileSearch();
        svc.close();
        return ps;
    }

    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Before the adapter is set, the result is an empty list rather than an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((ProfileBean) list.getAdapter().getItem(i)).getUserId());
        }
        return ids;
    }

    static void absent(ListView list, String... hidden) {
        // The id is the assert message, so a failure names the user that should have been hidden.
        for (String id : hidden) assertFalse(id, ids(list).contains(id));
    }

    /** The texts a list row shows, each followed by "|". */
    static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // Hidden text views are skipped, but a ViewGroup's children are still visited whatever the
        // group's visibility.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) s.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static Intent next(Activity screen) {
        // Takes the intent off the shadow's queue, so each call returns the next started activity,
        // or null if none is queued.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Presses the latest dialog's positive button; its listener runs through the main looper. */
    static void yes() throws Exception {
        // button1 is the platform id of a dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Servers.waitFor(() -> true);
    }

    /** Idles the main looper a little more, so that late database answers land in this test. */
    static void settle() throws Exception {
        // 300 ms past the current time gives callbacks that are already on their way time to run.
        long end = System.currentTimeMillis() + 300;
        Servers.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared in
        // that class itself.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Sets the latest dialog's age and status spinners to these places and returns it. */
    static Dialog fill(int age1, int age2, int status) {
        // The caller must have just opened the dialog, since whichever dialog is latest gets
        // filled.
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_age1)).setSelection(age1);
        ((Spinner) d.findViewById(R.id.spinner_age2)).setSelection(age2);
        ((Spinner) d.findViewById(R.id.spinner_status)).setSelection(status);
        return d;
    }

    private static void tab(Activity screen, String title) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains the title, ignoring case, so only
        // an exact match is clicked.
        for (View v : found) if (((TextView) v).getText().toString().equals(title)) v.performClick();
    }

    /** Searches from the menu's dialog: ages 20 to 40, the status at this place, Selangor, DEGREE. */
    private static void search(Bottom screen, int status) throws Exception {
        ((Menu) field(screen, "menu")).performIdentifierAction(R.id.menu_search, 0);
        Dialog d = fill(20, 40, status);
        // Each pair is a multi-choice spinner and the position of the item to tick in the list it
        // pops up.
        for (int[] tick : new int[][] {{R.id.multi_spinner_location, 9}, {R.id.multi_spinner_school, 5}}) {
            d.findViewById(tick[0]).performClick();
            AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
            pick.getListView().performItemClick(null, tick[1], 0);
            // Cancel closes the picker and keeps the ticked item as the spinner's choice.
            pick.cancel();
        }
        // Lets the picks settle before the search button reads them.
        Servers.waitFor(() -> true);
        d.findViewById(R.id.btn_search).performClick();
    }
}
