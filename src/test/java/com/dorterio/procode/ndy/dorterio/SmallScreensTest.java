/*
 * Runs under Robolectric against the local servers that setUp starts. The first test launches
 * TestInsert, reads the whole user node once and checks the sample profiles by name pattern, by
 * chosen fields and by derived values, then deletes the sample keys again. The second builds
 * TestListing and ActivityPendingUser and then drives DialogSelection's multi-choice list through
 * item clicks.
 */
package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.activity.ActivityPendingUser;
import com.dorterio.procode.ndy.dorterio.activity.Config;
import com.dorterio.procode.ndy.dorterio.activity.DialogSelection;
import com.dorterio.procode.ndy.dorterio.activity.TestInsert;
import com.dorterio.procode.ndy.dorterio.activity.TestListing;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** TestInsert's sample data, and TestListing, ActivityPendingUser and DialogSelection. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() throws Exception {
        // Servers.start is synchronized and returns at once when the app.firebase property is
        // already set, so every test can call it and only the first call in the JVM launches the
        // node process.
        Servers.start();
    }

    @Test
    public void sampleDataWrites519Profiles() throws Exception {
        // setup() takes the activity through create, start and resume; its writes are not awaited
        // one by one, only the single read below is.
        Robolectric.buildActivity(TestInsert.class).setup();
        AtomicReference<DataSnapshot> users = new AtomicReference<>();
        new Firebase(Config.FB + "user").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                users.set(snapshot);
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        // waitFor idles the main looper on each pass so that the listener's callback can run
        // there; it fails the test after ten seconds.
        Servers.waitFor(() -> users.get() != null);
        int count = 0;
        for (DataSnapshot u : users.get().getChildren()) {
            String name = (String) u.child("name").getValue();
            // Only children named "Male " or "Girl " followed by their own key count, e.g. key 9
            // named "Male 9", so other users already in the node are ignored.
            if (name != null && name.matches("(Male|Girl) " + u.getKey())) count++;
        }
        // 519 is keys 1 to 19 plus 1000 to 1499 (19 + 500), the same key set that the removal loop
        // below walks.
        assertEquals(519, count);
        DataSnapshot male = users.get().child("9"), girl = users.get().child("1499");
        assertEquals("M", male.child("sex").getValue());
        assertEquals("REGISTER", male.child("status").getValue());
        assertEquals("F", girl.child("sex").getValue());
        assertEquals("SPM", girl.child("school").getValue());
        // the last of 519 one-second steps back from the first record's timestamp
        assertEquals(1462929977999L - 519000, girl.child("lastOnline").getValue());
        long negeri = (Long) girl.child("negeri").getValue();
        // born is "0101" followed by negeri + 1990, e.g. negeri 5 gives "01011995".
        assertEquals("0101" + (negeri + 1990), girl.child("born").getValue());
        // take the samples out again, so other tests' candidate lists don't hold them
        Map<String, Object> remove = new HashMap<>();
        // The step jumps from 19 straight to 1000, so i takes 1..19 and then 1000..1499; a null
        // value in updateChildren deletes that child.
        for (int i = 1; i < 1500; i = i == 19 ? 1000 : i + 1) remove.put(String.valueOf(i), null);
        AtomicInteger done = new AtomicInteger();
        new Firebase(Config.FB + "user").updateChildren(remove, (error, ref) -> done.incrementAndGet());
        // The callback counts on error as well as on success, so this only waits for the server's
        // answer and does not check that the keys were removed.
        Servers.waitFor(() -> done.get() > 0);
    }

    @Test
    public void smallScreensAndSelectionDialog() {
        TestListing listing = Robolectric.buildActivity(TestListing.class).setup().get();
        ViewGroup content = listing.findViewById(android.R.id.content);
        assertEquals("Senarai ujian", ((TextView) content.getChildAt(0)).getText().toString());
        // Checks only that the pending-user screen does not finish itself once it is set up.
        assertFalse(Robolectric.buildActivity(ActivityPendingUser.class).setup().get().isFinishing());

        new DialogSelection().show(listing.getSupportFragmentManager(), "pilih");
        // Commits the dialog fragment's show transaction now, so getLatestDialog below returns its
        // dialog.
        listing.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("TEST 3", list.getAdapter().getItem(2).toString());
        // In CHOICE_MODE_MULTIPLE each click toggles that row, so after clicking positions 0 and
        // 2, rows 0 and 2 are checked and row 1 is not.
        list.performItemClick(list, 0, 0);
        list.performItemClick(list, 2, 2);
        assertTrue(list.isItemChecked(0) && !list.isItemChecked(1) && list.isItemChecked(2));
    }
}
