/*
 * Drives the block list screen under Robolectric against the test servers. The first test seeds a
 * remote blocklist, matching local rows and display names, and waits for the rows to load. It then
 * unblocks one user by long press and confirm, and checks that the screen, the local store and the
 * remote node agree. The second test opens the screen with nothing seeded and reads its
 * empty-state text.
 */
package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.activity.ActivityBlockList;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/** The block list screen. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    @Before
    public void setUp() throws Exception {
        Peers.start();
    }

    @Test
    public void listsBlockedByNameAndUnblocksOnLongPress() throws Exception {
        Map<String, Object> me = Peers.profile(Peers.uid("me"), "Ali bin Abu", "ACTIVE", "NO");
        String zaki = Peers.uid("zaki"), rina = Peers.uid("rina");
        Servers.put("user/" + zaki + "/name", "Ahmad Zaki");
        Servers.put("user/" + rina + "/name", "Rina");
        Map<String, Object> remote = new HashMap<>();
        remote.put("kz", zaki);
        remote.put("kr", rina);
        Servers.put("user/" + me.get("userId") + "/blocklist", remote);
        LocalBlockListSvc bl = new LocalBlockListSvc(RuntimeEnvironment.getApplication());
        bl.open();
        // Three local rows against two remote entries and two names; the screen is expected to
        // show only the two users with a remote entry, hence the wait for 2.
        for (String[] row : new String[][]{{"kz", zaki}, {"kr", rina}, {"kg", Peers.uid("gone")}}) {
            BlockBean b = new BlockBean();
            b.setPushId(row[0]);
            b.setU_id(row[1]);
            bl.insert(b);
        }

        ActivityBlockList screen = Robolectric.buildActivity(ActivityBlockList.class,
                Peers.intent(ActivityBlockList.class, me)).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        // Names load asynchronously, so poll until both rows are in before reading them.
        Servers.waitFor(() -> adapter.getCount() == 2);
        // The TreeSet sorts the names, so the check does not depend on row order.
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < 2; i++) names.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        assertEquals("[Ahmad Zaki, Rina]", names.toString());

        // Read before unblocking, because row 0 leaves the adapter; which user it holds depends on
        // load order, so kept is derived from it.
        BlockBean first = (BlockBean) adapter.getItem(0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal finishes asynchronously, so wait for one row before checking the toast and
        // both stores.
        Servers.waitFor(() -> adapter.getCount() == 1);
        assertEquals("Kemaskini telah berjaya", ShadowToast.getTextOfLatestToast());
        String kept = first.getU_id().equals(zaki) ? rina : zaki;
        assertNull(bl.findByUserId(first.getU_id()));
        assertNotNull(bl.findByUserId(kept));
        bl.close();
        // The remote node must be left with exactly one push entry, holding the kept user's key.
        Map<?, ?> left = (Map<?, ?>) Servers.read("user/" + me.get("userId") + "/blocklist");
        assertEquals(1, left.size());
        assertEquals(kept, left.values().iterator().next());
    }

    @Test
    public void emptyListShowsNoRecord() throws Exception {
        ActivityBlockList screen = Robolectric.buildActivity(ActivityBlockList.class,
                Peers.intent(ActivityBlockList.class, Peers.profile(Peers.uid("me"), "Ali", "ACTIVE", "NO"))).setup().get();
        assertEquals("Tiada rekod", ((TextView) screen.findViewById(R.id.txt_message)).getText().toString());
    }
}
