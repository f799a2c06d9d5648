/*
 * Tests the chat screen and the background message service against the servers and the local
 * database. setUp registers a local receiver and a fake media player, which every service run
 * reports to. Each service test seeds a remote message node and a local user and settings row,
 * starts MessageService and waits until the service empties that node. It then checks the stored
 * rows, broadcasts, notifications, sound and vibration. Within one test the local database, the
 * broadcast list and the player list build up from step to step, so later counts include earlier
 * ones.
 */
package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorterio.procode.ndy.dorterio.activity.ActivityMessage;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backgroundservice.BootCompletedReceiver;
import backgroundservice.MessageService;

/** The chat screen and the message service, and the service's rules. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The same URI goes into the settings row and into the shadow media table, so a player the
     * service opens from the settings finds media info registered for it.
     */
    private static final Uri SOUND = Settings.System.DEFAULT_NOTIFICATION_URI;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each local BROADCAST_MESSAGE intent sent during a test, in order of arrival.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Shadows of every MediaPlayer created during a test, filled by the create listener set in
     * setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts the servers and, when Config.FB is set, gives Firebase the application context
        // before any screen or service touches it.
        Peers.start();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i);
            }
        }, new IntentFilter("BROADCAST_MESSAGE"));
        // MediaInfo(300, 0) gives the notification sound a 300 ms duration and no preparation
        // delay, so a player for it can prepare and start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
    }

    /**
     * Builds one entry of a remote message node; fromMe is 0 for a received message and 1 for the
     * user's own sent copy.
     */
    private static Map<String, Object> message(String from, String text, int fromMe, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("chatWith", from);
        m.put("message", text);
        m.put("fromMe", fromMe);
        m.put("created", System.currentTimeMillis());
        m.put("receiverName", name);
        return m;
    }

    /** The local user (whose u_id the service listens on) and the settings row. */
    private void local(String uid, int notification, int sound, int vibration) {
        LocalUserSvc users = new LocalUserSvc(app);
        users.open();
        if (users.getUser() == null) {
            ProfileBean p = new ProfileBean();
            p.setUserId("1");
            p.setStatus(Status.ACTIVE);
            users.createUser(p);
        }
        users.updateU_ID(uid);
        users.close();
        LocalSettingSvc settings = new LocalSettingSvc(app);
        settings.open();
        // The settings row is created only once; later calls overwrite its flags through
        // updateSetting.
        if (settings.getSetting() == null) settings.create();
        SettingBean sb = new SettingBean();
        sb.setNotification(notification);
        sb.setSound(sound);
        sb.setSoundUri(SOUND.toString());
        sb.setVibration(vibration);
        settings.updateSetting(sb);
        settings.close();
    }

    /**
     * Counts every message in the local table, across all chats and all earlier steps of the same
     * test.
     */
    private int stored() {
        LocalMessageSvc ms = new LocalMessageSvc(app);
        ms.open();
        int n = ms.getTotalMessage();
        ms.close();
        return n;
    }

    private void block(String uid) {
        LocalBlockListSvc bl = new LocalBlockListSvc(app);
        bl.open();
        BlockBean b = new BlockBean();
        // The push id is just the uid with a "k" prefix; the service checks are keyed by the u_id.
        b.setPushId("k" + uid);
        b.setU_id(uid);
        bl.insert(b);
        bl.close();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Starts the service from the intent the code sent, and waits until the node is emptied. */
    private void serve(Intent started, String uid) throws Exception {
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
        Servers.waitFor(() -> {
            try {
                return Servers.read("message/" + uid) == null;
            } catch (Exception e) {
                // The polled lambda cannot throw a checked exception, so a read failure is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void chatShowsHistorySendsAndHidesInputForBlocked() throws Exception {
        Map<String, Object> me = Peers.profile(Peers.uid("me"), "Ali bin Abu", "ACTIVE", "YES");
        String nur = Peers.uid("nur");
        LocalMessageSvc ms = new LocalMessageSvc(app);
        ms.open();
        // The loop index doubles as fromMe, so one row is received (0) and one is sent (1).
        for (int i = 0; i < 2; i++) {
            ChatBean c = new ChatBean();
            c.setChatWith(nur);
            c.setMessage(i == 0 ? "Salam" : "Waalaikumsalam");
            c.setFromMe(i);
            c.setCreated(System.currentTimeMillis());
            c.setReceiverName("Nur Aina");
            ms.insert(c);
        }
        // The userId extra names the chat partner; the SESSION extra carries the local user's
        // profile.
        Intent i = Peers.intent(ActivityMessage.class, me).putExtra("userId", nur);
        ActivityController<ActivityMessage> chat = Robolectric.buildActivity(ActivityMessage.class, i).setup();
        ActivityMessage screen = chat.get();
        ListView list = screen.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        Servers.waitFor(() -> true); // the menu, with the short name

        Button send = screen.findViewById(R.id.buttonSend);
        EditText text = screen.findViewById(R.id.chatText);
        // Send is enabled only while the input holds text; clearing it disables the button again.
        assertFalse(send.isEnabled());
        text.setText("Apa khabar");
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
        text.setText("Apa khabar");
        send.performClick();
        // The input is cleared once the send has gone through, so this is the signal to read the
        // nodes.
        Servers.waitFor(() -> text.length() == 0);
        // Both nodes were empty before, so each holds exactly this one message. Numbers come back
        // as Long, hence 1L and 0L.
        Map<?, ?> mine = (Map<?, ?>) ((Map<?, ?>) Servers.read("message/" + me.get("userId"))).values().iterator().next();
        assertEquals(nur, mine.get("chatWith"));
        assertEquals(1L, mine.get("fromMe"));
        assertEquals("Apa khabar", mine.get("message"));
        assertEquals("Nur Aina", mine.get("receiverName"));
        // The partner's copy is mirrored: chatWith is the sender, fromMe is 0 and receiverName is
        // the sender's name.
        Map<?, ?> theirs = (Map<?, ?>) ((Map<?, ?>) Servers.read("message/" + nur)).values().iterator().next();
        assertEquals(me.get("userId"), theirs.get("chatWith"));
        assertEquals(0L, theirs.get("fromMe"));
        assertEquals("Ali bin Abu", theirs.get("receiverName"));

        // Only the history row with fromMe 0 is unread; leaving the screen marks the chat as read.
        assertEquals(1, ms.countUnreadMessage(nur));
        screen.onBackPressed();
        assertEquals(0, ms.countUnreadMessage(nur));
        ms.close();
        chat.pause().stop().destroy();
        // The screen was destroyed first, so this broadcast for the same partner must leave the
        // old list at its two rows.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BROADCAST_MESSAGE").putExtra("chatWith", nur).putExtra("message", "Hai"));
        Servers.waitFor(() -> true);
        assertEquals(2, list.getAdapter().getCount()); // a closed chat takes no more messages

        // a partner with neither history nor profile: the screen stays
        Robolectric.buildActivity(ActivityMessage.class, Peers.intent(ActivityMessage.class, me).putExtra("userId", Peers.uid("gone"))).setup();
        Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // a partner in my block list: no input
        me.put("blocklist", Collections.singletonMap("k1", nur));
        ActivityMessage blocked = Robolectric.buildActivity(ActivityMessage.class,
                Peers.intent(ActivityMessage.class, me).putExtra("userId", nur)).setup().get();
        assertEquals(View.GONE, blocked.findViewById(R.id.chatText).getVisibility());
        assertEquals(View.GONE, blocked.findViewById(R.id.buttonSend).getVisibility());
    }

    @Test
    public void serviceStoresBroadcastsRemovesAndNotifies() throws Exception {
        String me = Peers.uid("me"), nur = Peers.uid("nur");
        // The partner's remote profile exists here, unlike the uid used for the screen that must
        // stay open in the first test.
        Servers.put("user/" + nur, Peers.profile(nur, "Nur Aina", "ACTIVE", "NO"));
        Map<String, Object> node = new HashMap<>();
        node.put("m1", message(nur, "Salam", 0, "Nur Aina"));
        node.put("m2", message(nur, "Apa khabar", 0, "Nur Aina"));
        Servers.put("message/" + me, node);
        // Notification, sound and vibration are all on, so every announcement path is exercised.
        local(me, 1, 1, 1);

        // the open chat screen starts the service and shows what it broadcasts
        ActivityMessage screen = Robolectric.buildActivity(ActivityMessage.class,
                Peers.intent(ActivityMessage.class, Peers.profile(me, "Ali", "ACTIVE", "NO")).putExtra("userId", nur)).setup().get();
        // The service is started by the open chat screen, so the started intent is taken from the
        // shadow application.
        serve(shadowOf(app).getNextStartedService(), me);
        Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(2, stored());
        assertEquals(2, broadcasts.size());
        assertEquals(2, ((ListView) screen.findViewById(R.id.listView1)).getAdapter().getCount());
        // Two messages produce a single notification; its text joins receiverName and message with
        // a colon.
        assertEquals(1, notifications().size());
        assertEquals("Nur Aina:Apa khabar", shadowOf(notifications().get(0)).getContentText().toString());
        // Exactly one player is created for the two messages, and it is actually playing.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isReallyPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void serviceDropsBlockedSendersAndFollowsSettings() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        String nur = Peers.uid("nur"), spam = Peers.uid("spam");
        // The blocked uid is in the local block list only; it never gets a remote profile.
        block(spam);

        // after boot; a blocked sender among others: dropped, yet removed remotely
        String me = Peers.uid("me");
        Map<String, Object> node = new HashMap<>();
        node.put("m1", message(spam, "Beli sekarang", 0, "Spam"));
        node.put("m2", message(nur, "Salam", 0, "Nur Aina"));
        Servers.put("message/" + me, node);
        local(me, 1, 0, 0);
        // The boot receiver, not a screen, starts the service here.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        serve(shadowOf(app).getNextStartedService(), me);
        // The wait inside serve already proved the node is empty, so the blocked message was
        // removed remotely even though only the other one is stored and broadcast.
        assertEquals(1, stored());
        assertEquals(1, broadcasts.size());
        assertEquals(nur, broadcasts.get(0).getStringExtra("chatWith"));
        assertEquals("Nur Aina:Salam", shadowOf(notifications().get(0)).getContentText().toString());
        // Settings 1, 0, 0 give a notification but create no player and start no vibration.
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        // only blocked senders: nothing stored, told or played
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A fresh uid makes the service read a new node, with the settings switched fully on
        // again.
        me = Peers.uid("me");
        Servers.put("message/" + me, Collections.singletonMap("m1", message(spam, "Beli", 0, "Spam")));
        local(me, 1, 1, 1);
        serve(new Intent(app, MessageService.class), me);
        // Both counts are unchanged from the step before, since the only sender is blocked.
        assertEquals(1, stored());
        assertEquals(1, broadcasts.size());
        assertTrue(notifications().isEmpty());
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        // notification off, sound and vibration on; my own sent copy is stored but not announced
        me = Peers.uid("me");
        node = new HashMap<>();
        node.put("m1", message(nur, "Hai", 0, "Nur Aina"));
        node.put("m2", message(nur, "Hai juga", 1, "Nur Aina"));
        Servers.put("message/" + me, node);
        // With notification off and sound and vibration on, both messages are stored (1 + 2 = 3)
        // and one player is created.
        local(me, 0, 1, 1);
        serve(new Intent(app, MessageService.class), me);
        assertEquals(3, stored());
        assertTrue(notifications().isEmpty());
        assertEquals(1, players.size());
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
