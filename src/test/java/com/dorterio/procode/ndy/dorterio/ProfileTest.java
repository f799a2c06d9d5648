/*
 * Robolectric tests for the user's own profile screen, the profile update screen and the
 * full-screen image viewer. Each test makes a fresh uid from System.nanoTime and seeds a profile
 * record and picture records through the RegisterTest helpers. It then starts the screen with a
 * session JSON and drives menus, dialogs and gallery picks through Robolectric shadows. It checks
 * the outcome in the "user/<uid>" and "image/<uid>" database nodes and under STORAGE/<uid>.
 * Results that arrive asynchronously are awaited with Servers.waitFor on a condition rather than
 * asserted at once.
 */
package com.dorterio.procode.ndy.dorterio;

import static com.dorterio.procode.ndy.dorterio.Servers.read;
import static com.dorterio.procode.ndy.dorterio.Servers.snapshot;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.STORAGE;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.choose;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.givePicture;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.images;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.nextScreen;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.picture;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.profile;
import static com.dorterio.procode.ndy.dorterio.RegisterTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.activity.ActivityStarter;
import com.dorterio.procode.ndy.dorterio.activity.ActivityUpdateProfile;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewImage;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewProfile;
import com.dorterio.procode.ndy.dorterio.adapter.CustomAdapterProfile;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;

/** Own profile (ActivityViewProfile), its update screen and the image viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Runs before every test so that each one starts from the same setup, whichever test ran
     * first.
     */
    @Before
    public void setUp() throws Exception {
        Servers.start();
        // Firebase needs an Android context before any screen here opens a database reference.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(RegisterTest.Pictures.class, "pictures");
    }

    @Test
    public void ownProfileShowsAndUploadsAndRemovesPictures() throws Exception {
        // A nanoTime-based uid keeps this test's records and folders apart from other tests and
        // earlier runs.
        String uid = "u" + System.nanoTime();
        ActivityViewProfile v = view(profile(uid, Status.ACTIVE));
        images(uid, "a.png", "b.png");
        assertEquals("Aminah", text(v, R.id.txt_name));
        // The expected age is worked out the same way as a person's age: for the stored "05031990"
        // it is the whole years from 5 March 1990 to today, followed by the unit word.
        assertEquals(Period.between(LocalDate.of(1990, 3, 5), LocalDate.now()).getYears() + " tahun", text(v, R.id.txt_born));
        assertEquals("Johor Batu Pahat", text(v, R.id.txt_location));
        assertEquals("Pendidikan : Sijil Pelajaran Malaysia (SPM)", text(v, R.id.txt_school));
        ViewPager pager = v.findViewById(R.id.profile_img);
        // The pager fills from the image node asynchronously, so the test waits until both seeded
        // pictures (a.png and b.png) are counted.
        Servers.waitFor(() -> pager.getAdapter().getCount() == 2);

        // a picture gone before the upload: the upload fails and its progress dialog closes
        shadowOf(v).clickMenuItem(R.id.uploadImage);
        // The file is picked while it exists and deleted before the upload is confirmed, so the
        // upload has nothing to read.
        File gone = picture("gone.png", Color.RED);
        givePicture(v, gone);
        assertTrue(gone.delete());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servers.waitFor(() -> "Gambar anda tidak berjaya di muat naik".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the upload must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(v).clickMenuItem(R.id.uploadImage);
        givePicture(v, picture("c.png", Color.RED));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a successful upload the pager grows from two pages to three.
        Servers.waitFor(() -> pager.getAdapter().getCount() == 3);
        assertTrue(new File(STORAGE, uid + "/c.png").isFile());
        assertEquals("Gambar anda telah berjaya di muat naik", ShadowToast.getTextOfLatestToast());
        // a fourth picture is refused
        shadowOf(v).clickMenuItem(R.id.uploadImage);
        // With three pictures stored, the upload menu only shows the limit message and never opens
        // the gallery, as the null next activity confirms.
        assertEquals("Hanya 3 gambar dibenarkan.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(v).getNextStartedActivity());

        // remove the picture on the page shown: its stored file and its record go
        pager.setCurrentItem(1);
        // Index 1 in the node's iteration order is taken as the record shown on pager page 1; its
        // name gives the stored file to check.
        DataSnapshot shown = at(snapshot("image/" + uid), 1);
        File file = new File(STORAGE, uid + "/" + shown.child("name").getValue());
        assertTrue(file.isFile());
        shadowOf(v).clickMenuItem(R.id.removeImage);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is confirmed through the dialog's positive button, then the pager shrinks back
        // to two pages.
        Servers.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertFalse(file.exists());
        // The removed record's key must be gone from the image node, not just its file.
        assertFalse(((Map<?, ?>) read("image/" + uid)).containsKey(shown.getKey()));

        // a closed screen no longer follows the pictures
        ActivityController<ActivityViewProfile> closed = Robolectric.buildActivity(ActivityViewProfile.class,
                new Intent().putExtra("SESSION", RegisterTest.session(profile(uid, Status.ACTIVE)))).setup();
        // A second, independent screen is built through a controller so that it can be destroyed
        // on purpose.
        ViewPager closedPager = closed.get().findViewById(R.id.profile_img);
        Servers.waitFor(() -> closedPager.getAdapter().getCount() == 2);
        closed.destroy();
        // images writes the image node again after the destroy; a screen still listening would
        // change its count, so the immediate check that the count stays at 2 shows the listener is
        // gone.
        images(uid, "d.png");
        assertEquals(2, closedPager.getAdapter().getCount());
    }

    @Test
    public void editMenuFollowsStatus() throws Exception {
        String uid = "u" + System.nanoTime();
        ActivityViewProfile v = view(profile(uid, Status.REQUEST_UPDATE));
        // With REQUEST_UPDATE status, each of the three menu items must show the same activation
        // message instead of acting.
        for (int item : new int[]{R.id.editProfile, R.id.uploadImage, R.id.removeImage}) {
            shadowOf(v).clickMenuItem(item);
            assertEquals("Akaun anda perlu diaktifkan terlebih dahulu untuk menggunakan fungsi ini",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // Each message dialog is dismissed before the next menu item is tried.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // None of the three items may have started another screen.
        assertNull(shadowOf(v).getNextStartedActivity());

        v = view(profile("u" + System.nanoTime(), Status.ACTIVE));
        shadowOf(v).clickMenuItem(R.id.editProfile);
        // An ACTIVE profile opens the update screen directly.
        assertEquals(ActivityUpdateProfile.class.getName(), nextScreen(v).getComponent().getClassName());
        // with no pictures there is nothing to remove
        shadowOf(v).clickMenuItem(R.id.removeImage);
        // Without picture records, the remove menu leaves no confirmation dialog showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void updateProfileKeepsStatusOrAsksReviewForNewPicture() throws Exception {
        String uid = "u" + System.nanoTime();
        ProfileBean p = profile(uid, Status.ACTIVE);
        images(uid, "a.png", "b.png");
        ActivityViewProfile v = view(p);
        shadowOf(v).clickMenuItem(R.id.editProfile);
        // The same edit intent is used twice below, so both update screens start from the original
        // session profile.
        Intent edit = nextScreen(v);

        ActivityUpdateProfile u = update(edit);
        EditText name = u.findViewById(R.id.input_name);
        assertEquals("Aminah", name.getText().toString());
        assertEquals("Johor", ((EditText) u.findViewById(R.id.input_negeri)).getText().toString());
        // Clearing a required field must block the submit: the field gets an error, a toast
        // appears and no screen starts.
        name.setText("");
        u.findViewById(R.id.btn_submit).performClick();
        assertNotNull(name.getError());
        assertEquals("Sila lengkapkan semua ruangan yang wajib diisi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(u).getNextStartedActivity());

        name.setText("Aminah Ali");
        ((EditText) u.findViewById(R.id.input_job)).setText("Jurutera");
        // List position 12 is the state with id 13 and district position 1 is id 2, matching the
        // 13L and 2L read back.
        choose(u, R.id.input_negeri, 12);
        choose(u, R.id.input_daerah, 1);
        // the birth date picker opened and cancelled keeps the stored date
        u.findViewById(R.id.input_born).performClick();
        ShadowDialog.getLatestDialog().cancel();
        u.findViewById(R.id.btn_submit).performClick();
        assertEquals(ActivityStarter.class.getName(), nextScreen(u).getComponent().getClassName());
        // Numbers come back from the database as Long, hence the 13L and 2L comparisons.
        Map<?, ?> user = (Map<?, ?>) read("user/" + uid);
        assertEquals("Aminah Ali", user.get("name"));
        assertEquals("Jurutera", user.get("job"));
        assertEquals("05031990", user.get("born"));
        assertEquals(13L, user.get("negeri"));
        assertEquals(2L, user.get("daerah"));
        assertEquals(Status.ACTIVE.name(), user.get("status"));
        // Without a new picture the avatar URL stays the one the profile was seeded with.
        assertEquals("file:///old-avatar.jpg", user.get("avatar"));

        // a new picture needs confirming, asks for review, replaces the first image and the avatar
        u = update(edit);
        // The key of the first record in iteration order is kept, because its url is expected to
        // point at the new picture.
        String first = at(snapshot("image/" + uid), 0).getKey();
        u.findViewById(R.id.buttonLoadPicture).performClick();
        givePicture(u, picture("new.png", Color.YELLOW));
        u.findViewById(R.id.btn_submit).performClick();
        // A new picture needs an extra confirmation before the save goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityStarter.class.getName(), nextScreen(u).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        user = (Map<?, ?>) read("user/" + uid);
        // The new picture switches the status to REQUEST_UPDATE, and the name is still "Aminah"
        // because this form was loaded from the unchanged session.
        assertEquals(Status.REQUEST_UPDATE.name(), user.get("status"));
        assertEquals("Aminah", user.get("name"));
        File avatar = new File(Uri.parse((String) user.get("avatar")).getPath());
        // The avatar becomes a generated file whose name starts with "thumb_", not the picked file
        // itself.
        assertTrue(avatar.getName().startsWith("thumb_") && avatar.isFile());
        assertTrue(new File(STORAGE, uid + "/new.png").isFile());
        assertEquals(Uri.fromFile(new File(STORAGE, uid + "/new.png")).toString(), read("image/" + uid + "/" + first + "/url"));
    }

    @Test
    public void imageViewerPagesAndRemovesPicture() throws Exception {
        String uid = "u" + System.nanoTime();
        images(uid, "a.png", "b.png");
        ActivityViewProfile v = view(profile(uid, Status.ACTIVE));
        ViewPager pager = v.findViewById(R.id.profile_img);
        // Waits for both the page views and the adapter count, since the first child view is
        // clicked next.
        Servers.waitFor(() -> pager.getChildCount() > 0 && pager.getAdapter().getCount() == 2);
        // Tapping the image on the first page opens the viewer with the picture list in the
        // intent.
        pager.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent open = nextScreen(v);
        assertEquals(ActivityViewImage.class.getName(), open.getComponent().getClassName());

        // Clears the image cache so the viewer loads its pictures again instead of taking them
        // from memory.
        ImageLoader.getInstance().clearMemoryCache();
        ActivityViewImage img = Robolectric.buildActivity(ActivityViewImage.class, open).setup().get();
        ViewPager pages = img.findViewById(R.id.profile_img);
        View remove = img.findViewById(R.id.btn_remove);
        assertEquals(2, pages.getAdapter().getCount());
        // each page gets its own zoom once its picture is in, also in the profile pager
        Servers.waitFor(() -> zoomed(pages));
        PagerAdapter shown = pages.getAdapter();
        ImageLoader.getInstance().clearMemoryCache();
        // Swaps in a fresh adapter built from the "ARRAYLIST" in the intent's "BUNDLE", after
        // clearing the cache, to check that pages from such an adapter also get their zoom; the
        // original adapter is put back afterwards.
        pages.setAdapter(new CustomAdapterProfile(uid, img, (List<ImageBean>) open.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST"), pages, false, true, null));
        Servers.waitFor(() -> zoomed(pages));
        pages.setAdapter(shown);
        // the first picture cannot be removed here
        assertEquals(View.GONE, remove.getVisibility());
        pages.setCurrentItem(1);
        assertEquals(View.VISIBLE, remove.getVisibility());
        DataSnapshot second = at(snapshot("image/" + uid), 1);
        remove.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed removal closes the viewer, so the test waits until the activity is
        // finishing.
        Servers.waitFor(img::isFinishing);
        assertFalse(new File(STORAGE, uid + "/" + second.child("name").getValue()).exists());
        Map<?, ?> left = (Map<?, ?>) read("image/" + uid);
        // Of the two seeded records only one is left, and it is not the removed one.
        assertEquals(1, left.size());
        assertFalse(left.containsKey(second.getKey()));
    }

    /**
     * Builds the update screen and waits until the loading dialog it shows on start has closed, so
     * its fields are filled before the test reads them.
     */
    private static ActivityUpdateProfile update(Intent edit) throws Exception {
        ActivityUpdateProfile u = Robolectric.buildActivity(ActivityUpdateProfile.class, edit).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        Servers.waitFor(() -> !loading.isShowing());
        return u;
    }

    /**
     * Returns the child at the given position in the snapshot's iteration order by stepping an
     * iterator; with fewer children the iterator's next throws NoSuchElementException.
     */
    private static DataSnapshot at(DataSnapshot list, int index) {
        java.util.Iterator<DataSnapshot> children = list.getChildren().iterator();
        for (int i = 0; i < index; i++) children.next();
        return children.next();
    }

    /**
     * Fails on the first page whose image view is not in MATRIX scale type; with no children the
     * loop passes but the final count check still returns false.
     */
    private static boolean zoomed(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((ImageView) pages.getChildAt(i).findViewById(R.id.imageView)).getScaleType() != ImageView.ScaleType.MATRIX) return false;
        }
        return pages.getChildCount() == 2;
    }

    /**
     * Reads the displayed text of a TextView on the profile screen as a String.
     */
    private static String text(ActivityViewProfile v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
