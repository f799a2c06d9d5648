/*
 * Drives the launch flow of ActivityStarter, ActivityValidateUser and ActivitySignIn against the
 * local database and account server. Each test seeds sign-in accounts with Servers.account,
 * profiles with Servers.put and the local user row with localUser, then builds an activity. It
 * takes the intent that activity starts through next() and checks its target class, its extras and
 * the session it carries. Phone numbers are random so that accounts from different tests do not
 * collide on servers that stay up for the whole JVM.
 */
package com.dorterio.procode.ndy.dorterio;

import static com.dorterio.procode.ndy.dorterio.Servers.account;
import static com.dorterio.procode.ndy.dorterio.Servers.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.activity.ActivityRegister;
import com.dorterio.procode.ndy.dorterio.activity.ActivitySignIn;
import com.dorterio.procode.ndy.dorterio.activity.ActivityStarter;
import com.dorterio.procode.ndy.dorterio.activity.ActivityValidateUser;
import com.dorterio.procode.ndy.dorterio.activity.Bottom;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.bean.User;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;
import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** ActivityStarter, ActivityValidateUser and ActivitySignIn against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    /**
     * Unseeded, so the generated phones differ on every run.
     */
    private static final Random RND = new Random();

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
    }

    private static String phone() {
        // "01" plus a number from 10000000 to 99999998, always eight digits, e.g. nextInt 0 gives
        // "0110000000"; a repeat is possible but unlikely.
        return "01" + (10000000 + RND.nextInt(89999999));
    }

    /**
     * Builds the profile record written to user/<uid>; tests vary status and drop created where
     * they need the registration path.
     */
    private static Map<String, Object> profile(String name, String status) {
        Map<String, Object> p = new HashMap<>();
        p.put("name", name);
        p.put("sex", "M");
        p.put("userStatus", "Bujang");
        p.put("job", "Guru");
        p.put("status", status);
        p.put("premium", "NO");
        p.put("created", 1500000000000L);
        return p;
    }

    /** The phone as the only local user, as validation leaves it. */
    static void localUser(String phone) {
        LocalUserSvc svc = new LocalUserSvc(RuntimeEnvironment.getApplication());
        // Clears existing rows first so the given phone is the only local user.
        svc.deleteAllUser();
        ProfileBean bean = new ProfileBean();
        bean.setUserId(phone);
        bean.setStatus(Status.VALIDATED);
        svc.createUser(bean);
        svc.close();
    }

    private static Intent next(Activity activity) throws Exception {
        // peek leaves the intent in the queue while polling; getNextStartedActivity then removes
        // it, so a later call sees only a newer start.
        Servers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunWritesDefaultSettingsAndOpensValidation() throws Exception {
        ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class).setup().get();
        assertEquals(ActivityValidateUser.class.getName(), next(starter).getComponent().getClassName());
        LocalSettingSvc settings = new LocalSettingSvc(starter);
        settings.open();
        SettingBean row = settings.getSetting();
        // First run must store the system default notification sound and notifications switched on
        // (1).
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), row.getSoundUri());
        assertEquals(1, row.getNotification());
        settings.close();
    }

    @Test
    public void returningUserSignsInAndOpensBottomWithSession() throws Exception {
        String phone = phone();
        String uid = account(phone);
        Map<String, Object> p = profile("Ahmad " + phone, "ACTIVE");
        Map<String, String> blocked = new HashMap<>();
        // Two push-id to uid pairs, which the starter is expected to copy into the local block
        // list.
        blocked.put("-b1", "uidX");
        blocked.put("-b2", "uidY");
        p.put("blocklist", blocked);
        put("user/" + uid, p);
        localUser(phone);

        ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class).setup().get();
        Intent intent = next(starter);
        assertEquals(Bottom.class.getName(), intent.getComponent().getClassName());
        Session sess = Utils.getSession(intent);
        assertEquals("Ahmad " + phone, sess.getProfileBean().getName());
        assertEquals(uid, sess.getProfileBean().getUserId());
        // The session must carry all 14 negeri of the place list.
        assertEquals(14, sess.getSessionNegeri().size());
        assertTrue(starter.isFinishing());
        assertEquals(uid, Utils.getUser(starter).getU_id());
        LocalBlockListSvc bls = new LocalBlockListSvc(starter);
        bls.open();
        List<BlockBean> rows = bls.getAll();
        assertEquals(2, rows.size());
        // getAll's order is not relied on, so the uidY row is picked by its uid before checking
        // its push id.
        BlockBean y = rows.get(0).getU_id().equals("uidY") ? rows.get(0) : rows.get(1);
        assertEquals("-b2", y.getPushId());
        bls.close();
    }

    @Test
    public void launchWithoutProfileBlockedOrUnknownAccount() throws Exception {
        // no record, then a record without `created`: registration with the uid
        String phone = phone();
        String uid = account(phone);
        localUser(phone);
        // At this point the account exists but user/<uid> has no record.
        Intent intent = next(Robolectric.buildActivity(ActivityStarter.class).setup().get());
        assertEquals(ActivityRegister.class.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("userId"));
        Map<String, Object> p = profile("Ali", "REGISTER");
        // Without created the starter still sends the user to registration, even though status and
        // the other fields are present.
        p.remove("created");
        put("user/" + uid, p);
        intent = next(Robolectric.buildActivity(ActivityStarter.class).setup().get());
        assertEquals(ActivityRegister.class.getName(), intent.getComponent().getClassName());

        // BLOCKED: the message, no next screen
        put("user/" + uid, profile("Ali", "BLOCKED"));
        ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class).setup().get();
        // The read is asynchronous, so the test polls until the message mentions "halang".
        Servers.waitFor(() -> text(starter, R.id.txt_message).contains("halang"));
        // A blocked profile must not start any screen.
        assertNull(shadowOf(starter).getNextStartedActivity());

        // no account for the phone: the error and Refresh; Refresh after the account exists goes on
        String other = phone();
        localUser(other);
        ActivityStarter failed = Robolectric.buildActivity(ActivityStarter.class).setup().get();
        // The Refresh button becoming visible marks the failed lookup for a phone without an
        // account.
        Servers.waitFor(() -> failed.findViewById(R.id.btnRefresh).getVisibility() == View.VISIBLE);
        assertTrue(text(failed, R.id.txt_message).contains("does not exist"));
        String otherUid = account(other);
        put("user/" + otherUid, profile("Abu", "ACTIVE"));
        // Refresh retries on the same activity, now that the account and an ACTIVE profile exist.
        failed.findViewById(R.id.btnRefresh).performClick();
        Session sess = Utils.getSession(next(failed));
        assertEquals(otherUid, sess.getProfileBean().getUserId());
        assertEquals(14, sess.getSessionNegeri().size());
    }

    @Test
    public void phoneValidationChecksTheSmsCodeAndCreatesTheAccount() throws Exception {
        ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class).setup().get();
        String phone = phone();
        Activity validate = Robolectric.buildActivity(ActivityValidateUser.class, next(starter)).setup().get();
        // no phone: the field is marked and no code is sent
        validate.findViewById(R.id.btn_validate).performClick();
        assertNotNull(((EditText) validate.findViewById(R.id.txt_phoneNumber)).getError());
        // Null means no SMS went through the shadow SmsManager, so an empty phone stops before any
        // code is sent.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        ((EditText) validate.findViewById(R.id.txt_phoneNumber)).setText(phone);
        validate.findViewById(R.id.btn_validate).performClick();
        var sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(phone, sms.getDestinationAddress());
        // Strips the fixed prefix that the app puts before the code in the SMS text.
        String code = sms.getText().replace("Jodoh Muslim Malaysia : ", "");
        assertEquals(4, code.length());

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText typed = dialog.findViewById(R.id.txt_verification_code);
        TextView status = dialog.findViewById(R.id.txt_status);
        // Tries an empty code and then a wrong four-digit one: "1000", or "1001" when the real
        // code happens to be "1000", so the wrong code never matches.
        for (String wrong : new String[]{"", code.equals("1000") ? "1001" : "1000"}) {
            typed.setText(wrong);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals("Verifikasi tidak berjaya", status.getText().toString());
            assertEquals(Color.RED, typed.getCurrentTextColor());
            assertNull(shadowOf(validate).getNextStartedActivity());
        }
        typed.setText(code);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Verifikasi telah berjaya", status.getText().toString());
        // Reads the local user row that a successful check writes, holding the phone and the
        // VALIDATED status.
        User local = Utils.getUser(validate);
        assertEquals(phone, local.getUserId());
        assertEquals("VALIDATED", local.getStatus());
        Intent register = next(validate);
        assertEquals(ActivityRegister.class.getName(), register.getComponent().getClassName());
        assertNotNull(register.getStringExtra("userId"));
        // The toast text ends with a space and is compared exactly.
        assertEquals("Successfully created user ", ShadowToast.getTextOfLatestToast());

        // the same phone again: the account exists (-18), back to the launcher
        Activity again = Robolectric.buildActivity(ActivityValidateUser.class).setup().get();
        ((EditText) again.findViewById(R.id.txt_phoneNumber)).setText(phone);
        again.findViewById(R.id.btn_validate).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((EditText) d2.findViewById(R.id.txt_verification_code))
                .setText(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().substring(24));
        // The code typed above is the SMS text after its 24-character prefix "Jodoh Muslim
        // Malaysia : ", the same prefix removed with replace earlier.
        d2.findViewById(R.id.btn_ok).performClick();
        assertEquals(ActivityStarter.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void codeSignInChecksTheCodeAndAsksRestForTheProfile() throws Exception {
        // fresh has no account; known gets an account whose profile also stores the phone under
        // "no".
        String fresh = phone(), known = phone();
        Map<String, Object> siti = profile("Siti", "ACTIVE");
        siti.put("no", known);
        put("user/" + account(known), siti);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class)
                .putExtra("verificationCode", 4321).putExtra("userId", fresh);
        Activity signIn = Robolectric.buildActivity(ActivitySignIn.class, intent).setup().get();
        EditText typed = signIn.findViewById(R.id.txt_verificationCode);
        typed.setText("1234");
        signIn.findViewById(R.id.btn_signIn).performClick();
        assertEquals("Verifikasi tidak berjaya", text(signIn, R.id.txt_status));
        assertEquals(Color.RED, typed.getCurrentTextColor());
        // A wrong code leaves no local user row.
        assertNull(Utils.getUser(signIn));

        typed.setText("4321");
        signIn.findViewById(R.id.btn_signIn).performClick();
        assertEquals("Verifikasi telah berjaya", text(signIn, R.id.txt_status));
        // Success writes the local user under the phone from the extra, not under a uid.
        assertEquals(fresh, Utils.getUser(signIn).getUserId());
        Intent register = next(signIn);
        assertEquals(ActivityRegister.class.getName(), register.getComponent().getClassName());
        assertEquals(fresh, register.getStringExtra("userId"));

        // Clears the local row and reuses the same intent with only userId changed, so the code is
        // still 4321.
        new LocalUserSvc(signIn).deleteAllUser();
        intent.putExtra("userId", known);
        Activity second = Robolectric.buildActivity(ActivitySignIn.class, intent).setup().get();
        ((EditText) second.findViewById(R.id.txt_verificationCode)).setText("4321");
        second.findViewById(R.id.btn_signIn).performClick();
        Intent starter = next(second);
        // A phone with an existing profile goes back to the launcher instead of to registration.
        assertEquals(ActivityStarter.class.getName(), starter.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(ActivityStarter.class, starter).setup().get();
        // The launcher built from that intent then finds the profile and opens Bottom.
        assertEquals(Bottom.class.getName(), next(launcher).getComponent().getClassName());
    }
}
