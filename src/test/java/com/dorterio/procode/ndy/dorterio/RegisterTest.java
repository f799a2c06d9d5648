package com.dorterio.procode.ndy.dorterio;

import static com.dorterio.procode.ndy.dorterio.Servers.account;
import static com.dorterio.procode.ndy.dorterio.Servers.put;
import static com.dorterio.procode.ndy.dorterio.Servers.read;
import static com.dorterio.procode.ndy.dorterio.Servers.snapshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dorterio.procode.ndy.dorterio.activity.ActivityRegister;
import com.dorterio.procode.ndy.dorterio.activity.ActivityStarter;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewProfile;
import com.dorterio.procode.ndy.dorterio.activity.Bottom;
import com.dorterio.procode.ndy.dorterio.activity.Config;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Registration (ActivityRegister), and the helpers the profile tests share. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Root of stored pictures: the "storage.dir" system property, or "target/storage" when it is
     * unset, with "app-storage.example" under it; tests expect a user's files at
     * STORAGE/<uid>/<name>.
     */
    static final File STORAGE = new File(System.getProperty("storage.dir", "target/storage"), "app-storage.example");

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        // Every test runs with the Pictures provider registered, because registration uploads go
        // through gallery picks.
        Robolectric.setupContentProvider(Pictures.class, "pictures");
    }

    @Test
    public void registersProfileWithPicture() throws Exception {
        // The phone number is "01" followed by up to eight digits of nanoTime; for example, a
        // nanoTime ending in 12345678 gives "0112345678".
        String phone = "01" + System.nanoTime() % 100000000;
        String uid = account(phone);
        ProfileBean local = new ProfileBean();
        local.setUserId(phone);
        local.setStatus(Status.VALIDATED);
        // A local user row for the phone number is written with VALIDATED status before the form
        // opens, and the connection is closed again afterwards.
        LocalUserSvc users = new LocalUserSvc(RuntimeEnvironment.getApplication());
        users.open();
        users.createUser(local);
        users.close();
        ActivityRegister a = Robolectric.buildActivity(ActivityRegister.class,
                new Intent().putExtra("userId", uid)).setup().get();
        places();

        // nothing filled: every field marked, one toast asking for the picture
        a.findViewById(R.id.btn_submit).performClick();
        // An empty submit must mark each of these thirteen fields with an error.
        for (int id : new int[]{R.id.input_name, R.id.input_sex, R.id.input_born, R.id.input_job, R.id.input_negeri,
                R.id.input_daerah, R.id.input_school, R.id.input_height, R.id.input_weight, R.id.input_job_sector,
                R.id.input_smoking, R.id.input_vape, R.id.input_user_status}) {
            assertNotNull(((EditText) a.findViewById(id)).getError());
        }
        assertEquals("Sila pilih gambar anda", ShadowToast.getTextOfLatestToast());
        // The picture toast must be the only toast shown, not one toast per empty field.
        assertEquals(1, ShadowToast.shownToastCount());

        a.findViewById(R.id.buttonLoadPicture).performClick();
        File picture = picture("me.png", Color.BLUE);
        // The picture is picked first, so that only the field checks can block later submits.
        givePicture(a, picture);
        // Sex at position 0 and status at position 1 become "M" and "Duda" in the stored record
        // below.
        choose(a, R.id.input_sex, 0);
        choose(a, R.id.input_user_status, 1);
        // Sarawak, id 13 at list position 12, with its district Miri (id 2)
        choose(a, R.id.input_negeri, 12);
        choose(a, R.id.input_daerah, 1);
        choose(a, R.id.input_school, 5);
        choose(a, R.id.input_job_sector, 3);
        choose(a, R.id.input_height, 170);
        choose(a, R.id.input_weight, 65);
        choose(a, R.id.input_smoking, 1);
        choose(a, R.id.input_vape, 1);
        a.findViewById(R.id.input_born).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 2, 5) is 5 March 1990, stored as
        // "05031990".
        date.updateDate(1990, 2, 5);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        ((EditText) a.findViewById(R.id.input_job)).setText("Guru");
        // the name filter drops text with digits, so the name stays empty and blocks the submit
        EditText name = a.findViewById(R.id.input_name);
        name.setText("Ali2");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("", name.getText().toString());
        assertNotNull(name.getError());
        assertEquals("Sila lengkapkan semua ruangan yang wajib diisi", ShadowToast.getTextOfLatestToast());

        name.setText("Ali Ahmad");
        a.findViewById(R.id.btn_submit).performClick();
        // A complete form leads to ActivityStarter.
        Intent next = nextScreen(a);
        assertEquals(ActivityStarter.class.getName(), next.getComponent().getClassName());

        Map<?, ?> user = (Map<?, ?>) read("user/" + uid);
        assertEquals("Ali Ahmad", user.get("name"));
        assertEquals("M", user.get("sex"));
        assertEquals("Duda", user.get("userStatus"));
        assertEquals("05031990", user.get("born"));
        assertEquals(13L, user.get("negeri"));
        assertEquals(2L, user.get("daerah"));
        // The school at position 5 is stored as "DEGREE" and height position 170 as "170 cm".
        assertEquals("DEGREE", user.get("school"));
        assertEquals("170 cm", user.get("height"));
        assertEquals(phone, user.get("no"));
        // A fresh registration is stored with REGISTER status and premium NO, whatever the local
        // row said.
        assertEquals(Status.REGISTER.name(), user.get("status"));
        assertEquals(Premium.NO.name(), user.get("premium"));
        // Both timestamps are stored as positive Long values.
        assertTrue((Long) user.get("created") > 0 && (Long) user.get("lastUpdate") > 0);
        Map<?, ?> images = (Map<?, ?>) read("image/" + uid);
        // Registration leaves exactly one image record, for the picked picture, with its file
        // copied under STORAGE/<uid> and its url set to that file's URI.
        assertEquals(1, images.size());
        Map<?, ?> image = (Map<?, ?>) images.values().iterator().next();
        assertEquals("me.png", image.get("name"));
        assertTrue(new File(STORAGE, uid + "/me.png").isFile());
        assertEquals(Uri.fromFile(new File(STORAGE, uid + "/me.png")).toString(), image.get("url"));
        File avatar = new File(Uri.parse((String) user.get("avatar")).getPath());
        // The avatar thumbnail sits in the same user folder as the uploaded picture.
        assertEquals(new File(STORAGE, uid), avatar.getParentFile());
        assertTrue(avatar.getName().startsWith("thumb_") && avatar.isFile());

        // the launcher now finds the finished profile and opens the main screen
        ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class, next).setup().get();
        assertEquals(Bottom.class.getName(), nextScreen(starter).getComponent().getClassName());
    }

    @Test
    public void inactiveProfileEditsInRegistrationForm() throws Exception {
        String uid = "u" + System.nanoTime();
        ProfileBean p = profile(uid, Status.INACTIVE);
        images(uid, "a.png");
        ActivityViewProfile v = view(p);
        shadowOf(v).clickMenuItem(R.id.editProfile);
        Intent edit = nextScreen(v);
        // An INACTIVE profile is edited in the registration form, with the string "true" in the
        // "EDIT" extra rather than a boolean.
        assertEquals(ActivityRegister.class.getName(), edit.getComponent().getClassName());
        assertEquals("true", edit.getStringExtra("EDIT"));

        ActivityRegister a = Robolectric.buildActivity(ActivityRegister.class, edit).setup().get();
        String[][] shown = {{"Aminah", "input_name"}, {"Perempuan", "input_sex"}, {"Janda", "input_user_status"},
                {"Johor", "input_negeri"}, {"Batu Pahat", "input_daerah"}, {"5 Mar 1990", "input_born"},
                {"Sijil Pelajaran Malaysia (SPM)", "input_school"}, {"160 cm", "input_height"}, {"Tidak", "input_vape"}};
        for (String[] field : shown) {
            // Field ids are looked up by resource name, so the table above can pair expected texts
            // with ids.
            int id = a.getResources().getIdentifier(field[1], "id", a.getPackageName());
            assertEquals(field[0], ((EditText) a.findViewById(id)).getText().toString());
        }
        // the form drops the previous picture records; a new picture must be picked
        Servers.waitFor(() -> "remove previous image".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(read("image/" + uid));
        a.findViewById(R.id.btn_submit).performClick();
        // With no picture records left, submitting again asks for a picture.
        assertEquals("Sila pilih gambar anda", ShadowToast.getTextOfLatestToast());

        // the birth date picker opened and cancelled keeps the stored date
        StarterTest.localUser(p.getNo());
        a.findViewById(R.id.buttonLoadPicture).performClick();
        givePicture(a, picture("again.png", Color.RED));
        a.findViewById(R.id.input_born).performClick();
        ShadowDialog.getLatestDialog().cancel();
        a.findViewById(R.id.btn_submit).performClick();
        // The progress dialog is taken right after submit so that it can be checked as closed once
        // the next screen starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(ActivityStarter.class.getName(), nextScreen(a).getComponent().getClassName());
        // Cancelling the date picker keeps the stored "05031990".
        assertEquals("05031990", ((Map<?, ?>) read("user/" + uid)).get("born"));
        assertFalse(progress.isShowing());

        // a state without districts (id 14, the last position) asks for no district
        p.setNegeri(14);
        p.setDaerah(0);
        // new Intent(edit) keeps the "EDIT" extra and replaces "SESSION" with one built from the
        // changed profile.
        ActivityRegister b = Robolectric.buildActivity(ActivityRegister.class,
                new Intent(edit).putExtra("SESSION", session(p))).setup().get();
        b.findViewById(R.id.btn_submit).performClick();
        assertNull(((EditText) b.findViewById(R.id.input_daerah)).getError());
    }

    // ---- helpers shared with ProfileTest ----

    /** A profile in the database, as ActivityStarter puts it in the session. */
    static ProfileBean profile(String uid, Status status) throws Exception {
        // Seeds a fixed profile: state id 1 and district id 2 appear in the forms as Johor and
        // Batu Pahat, and the avatar URL is the one the update test expects unchanged.
        ProfileBean p = new ProfileBean();
        p.setName("Aminah");
        p.setSex("F");
        p.setUserStatus("Janda");
        p.setBorn("05031990");
        p.setJob("Guru");
        p.setSchool("SPM");
        p.setNegeri(1);
        p.setDaerah(2);
        p.setHeight("160 cm");
        p.setWeight("50 kg");
        p.setJobSector("Sektor Awam");
        p.setSmoke("Tidak");
        p.setVape("Tidak");
        // The phone number comes from the uid's hashCode, so profiles with different uids normally
        // get different numbers.
        p.setNo("0199" + uid.hashCode());
        p.setStatus(status);
        p.setPremium(Premium.NO);
        p.setCreated(1L);
        p.setAvatar("file:///old-avatar.jpg");
        // The record is written under "user/<uid>" before the userId is set on the bean that is
        // returned.
        put("user/" + uid, p);
        p.setUserId(uid);
        return p;
    }

    /** Stored pictures of the user, with their image records under keys p0, p1, ... */
    static void images(String uid, String... names) throws Exception {
        // For each name, a 40x30 green PNG is copied to STORAGE/<uid>/<name> and a record is built
        // with a one-based "no"; images(uid, "a.png", "b.png") gives p0 with "1" and a.png, and p1
        // with "2" and b.png.
        Map<String, Object> records = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            File file = new File(STORAGE, uid + "/" + names[i]);
            // Creates the user folder first, because Files.copy does not create parent
            // directories.
            file.getParentFile().mkdirs();
            // Files.copy fails if the target already exists, so each uid can seed a given name
            // only once.
            Files.copy(picture(names[i], Color.GREEN).toPath(), file.toPath());
            Map<String, Object> record = new HashMap<>();
            record.put("no", String.valueOf(i + 1));
            record.put("name", names[i]);
            record.put("url", Uri.fromFile(file).toString());
            record.put("status", "PUBLIC");
            records.put("p" + i, record);
        }
        // All records are written in one put to the user's image node.
        put("image/" + uid, records);
    }

    /**
     * Opens the own-profile screen with a session built from the given profile and the current
     * place list.
     */
    static ActivityViewProfile view(ProfileBean p) throws Exception {
        return Robolectric.buildActivity(ActivityViewProfile.class,
                new Intent().putExtra("SESSION", session(p))).setup().get();
    }

    /** A picture the gallery offers: content://pictures/<path>, its DATA column naming the file. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the same path read-only; a missing file throws FileNotFoundException, which
            // the deleted-picture upload test relies on.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, matching the files picture writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    static File picture(String name, int color) throws Exception {
        // Each call writes into its own nanoTime-named folder, so the same name can be made many
        // times; the path is absolute, which givePicture and Pictures need.
        File file = new File(new File("target/pictures", String.valueOf(System.nanoTime())), name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        // A small 40x30 bitmap filled with the given colour is enough to stand as a picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the gallery pick the activity asked for with the given file. */
    static void givePicture(Activity a, File file) {
        // The activity must have just started the gallery pick: getNextStartedActivity takes that
        // intent, and a null result fails at getAction.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures" + file.getPath())));
    }

    /** Taps a picker field and picks an item of the list it shows. */
    static void choose(Activity a, int field, int item) {
        a.findViewById(field).performClick();
        // Clicks the list item at the given position in the latest alert dialog, which the tapped
        // field is expected to have opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static Intent nextScreen(Activity a) throws Exception {
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        final Intent[] next = {null};
        // getNextStartedActivity removes the intent it returns, so each started screen is seen by
        // only one call.
        Servers.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static List<NegeriBean> places() throws Exception {
        List<NegeriBean> places = new ArrayList<>();
        // Reads every child of the "place" node as a NegeriBean, in snapshot order; an empty node
        // gives an empty list.
        for (DataSnapshot child : snapshot("place").getChildren()) places.add(child.getValue(NegeriBean.class));
        return places;
    }

    /** The session string ActivityStarter hands on: the profile and the place list, as JSON. */
    static String session(ProfileBean profile) throws Exception {
        Session session = new Session();
        session.setProfileBean(profile);
        session.setSessionNegeri(places());
        // Gson serialises the whole session, profile and place list, into one JSON string for the
        // "SESSION" extra.
        return new Gson().toJson(session);
    }
}
