/*
 * Tests the local SQLite stores directly, without any screen. One test saves and reads back a row
 * through each store. The other checks the rules the screens depend on: unread counts, one latest
 * row per chat, how the settings row is created and updated, unique favourites, and that an
 * upgrade starts afresh.
 */
package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.Favourite;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.bean.User;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalDb;
import com.dorterio.procode.ndy.dorterio.service.LocalFavSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSearchSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** LocalDb and the Local*Svc stores, and the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every message gets created = 1000, so timestamps cannot tell these rows apart.
     */
    private static ChatBean chat(String with, int fromMe, String text) {
        ChatBean c = new ChatBean();
        c.setChatWith(with);
        c.setFromMe(fromMe);
        c.setMessage(text);
        c.setCreated(1000L);
        c.setReceiverName("Name " + with);
        return c;
    }

    private static Favourite fav(String userId) {
        Favourite f = new Favourite();
        f.setUserId(userId);
        // userData is a small JSON text holding only the id, and it is read back unchanged.
        f.setUserData("{\"userId\":\"" + userId + "\"}");
        return f;
    }

    private static BlockBean block(String uid, String pushId) {
        BlockBean b = new BlockBean();
        b.setU_id(uid);
        b.setPushId(pushId);
        return b;
    }

    @Test
    public void storesKeepUsersFavouritesMessagesBlocksSettingsAndSearch() {
        // Before a user row exists, getUser returns null.
        assertNull(Utils.getUser(ctx));
        LocalUserSvc users = new LocalUserSvc(ctx);
        users.open();
        ProfileBean p = new ProfileBean();
        p.setUserId("0123456789");
        p.setStatus(Status.VALIDATED);
        users.createUser(p);
        users.updateU_ID("uid-1");
        users.close();
        User u = Utils.getUser(ctx);
        // The u_id set after creation is read back alongside userId and status.
        assertEquals("0123456789 VALIDATED uid-1", u.getUserId() + " " + u.getStatus() + " " + u.getU_id());

        LocalFavSvc favs = new LocalFavSvc(ctx);
        favs.open();
        favs.insert(fav("a"));
        favs.insert(fav("b"));
        favs.delete("a");
        assertNull(favs.findByUserId("a"));
        assertEquals("{\"userId\":\"b\"}", favs.findByUserId("b").getUserData());
        assertEquals(1, favs.getAll().size());
        favs.close();

        LocalMessageSvc ms = new LocalMessageSvc(ctx);
        ms.open();
        ms.insert(chat("a", 1, "salam"));
        ms.insert(chat("a", 0, "waalaikumsalam"));
        List<ChatBean> withA = ms.findByChatWith("a");
        assertEquals(2, withA.size());
        // findByChatWith returns rows in insertion order, so index 1 is the reply.
        assertEquals("waalaikumsalam Name a", withA.get(1).getMessage() + " " + withA.get(1).getReceiverName());
        assertEquals(0, ms.findByChatWith("b").size());
        ms.close();

        LocalBlockListSvc blocks = new LocalBlockListSvc(ctx);
        blocks.open();
        blocks.insert(block("x", "push-x"));
        blocks.insert(block("y", "push-y"));
        assertEquals("push-y", blocks.findByUserId("y").getPushId());
        blocks.delete("y");
        assertNull(blocks.findByUserId("y"));
        assertEquals(1, blocks.getAll().size());
        // deleteAll returns the number of rows it removed, here the one left after deleting y.
        assertEquals(1, blocks.deleteAll());
        blocks.close();

        LocalSettingSvc settings = new LocalSettingSvc(ctx);
        settings.open();
        // There is no setting row until create. create defaults notification, sound and vibration
        // to 1 and the sound URI to empty.
        assertNull(settings.getSetting());
        SettingBean s = settings.create();
        assertEquals("1 1 1 ", s.getNotification() + " " + s.getSound() + " " + s.getVibration() + " " + s.getSoundUri());
        settings.close();

        LocalSearchSvc search = new LocalSearchSvc(ctx);
        search.open();
        assertNull(search.getProfileSearch());
        ProfileSearch ps = new ProfileSearch();
        ps.setUserStatus("Janda");
        ps.setAge1(25);
        ps.setAge2(35);
        ps.setChecked(1);
        // create returns the row with checked 0 whatever the bean holds; after update, the saved
        // search has checked 1.
        assertEquals(0, search.create(ps).getChecked());
        ps.setJob("Guru");
        search.update(ps);
        ProfileSearch saved = search.getProfileSearch();
        assertEquals("Janda 25 35 Guru 1", saved.getUserStatus() + " " + saved.getAge1() + " " + saved.getAge2()
                + " " + saved.getJob() + " " + saved.getChecked());
        search.close();
    }

    @Test
    public void unreadCountsLastMessagesSingleSettingRowUniqueFavouriteAndUpgrade() {
        LocalMessageSvc ms = new LocalMessageSvc(ctx);
        ms.open();
        assertEquals(0, ms.getLastMessageFromAll().size());
        ms.insert(chat("a", 0, "a1"));
        ms.insert(chat("b", 0, "b1"));
        ms.insert(chat("a", 1, "a2"));
        ms.insert(chat("a", 0, "a3"));
        ms.insert(chat("b", 1, "b2"));
        // sent messages never count as unread
        assertEquals(2, ms.countUnreadMessage("a"));
        assertEquals(1, ms.countUnreadMessage("b"));
        assertEquals(3, ms.countAllUnreadMessage());
        // one row per chat, its latest message, newest chat first
        List<ChatBean> last = ms.getLastMessageFromAll();
        assertEquals(2, last.size());
        assertEquals("b b2", last.get(0).getChatWith() + " " + last.get(0).getMessage());
        assertEquals("a a3", last.get(1).getChatWith() + " " + last.get(1).getMessage());
        // updateRead returns a bean for the chat while it had unread rows and null once none
        // remain.
        assertEquals("a", ms.updateRead("a").getChatWith());
        assertEquals(0, ms.countUnreadMessage("a"));
        assertEquals(1, ms.countAllUnreadMessage());
        assertNull(ms.updateRead("a"));
        // Removes b's two rows, leaving a's three.
        ms.deleteByChatWith("b");
        assertEquals(3, ms.getTotalMessage());
        assertEquals(1, ms.getLastMessageFromAll().size());
        ms.close();

        // each first launch without a user creates a row; the screens read and write the first
        LocalSettingSvc settings = new LocalSettingSvc(ctx);
        settings.open();
        // Two creates make two rows; getSetting and updateSetting both work on the first.
        settings.create();
        settings.create();
        SettingBean s = settings.getSetting();
        s.setSound(0);
        s.setSoundUri("/system/ringtone");
        settings.updateSetting(s);
        s.setVibration(0);
        // The second update saves vibration 0, but an empty sound URI leaves the stored
        // /system/ringtone as it was.
        s.setSoundUri("");
        settings.updateSetting(s);
        s = settings.getSetting();
        assertEquals("1 0 0 /system/ringtone", s.getNotification() + " " + s.getSound() + " " + s.getVibration() + " " + s.getSoundUri());
        settings.close();

        LocalFavSvc favs = new LocalFavSvc(ctx);
        favs.open();
        favs.insert(fav("a"));
        ContentValues again = new ContentValues();
        again.put(LocalDb.FAV_USER_ID, "a");
        // A raw insert of an existing FAV_USER_ID returns -1, showing the column is unique. The
        // store's own insert returns null in that case.
        assertEquals(-1, new LocalDb(ctx).getWritableDatabase().insert(LocalDb.TABLE_FAV, null, again));
        assertNull(favs.insert(fav("a")));
        assertEquals(1, favs.getAll().size());
        // a raised version starts the file afresh
        LocalDb db = new LocalDb(ctx);
        // Upgrading from 1 to 2 empties the favourites table.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, favs.getAll().size());
        favs.close();
    }
}
