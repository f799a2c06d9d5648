/*
 * Decides where the app goes at startup. With no stored user, it sets the system default
 * notification sound in local settings and opens ActivityValidateUser. Otherwise validateUser runs
 * two asynchronous Firebase reads. One loads the "place" list into negerilist. The other signs in
 * with credentials derived from the stored user id and reads that user's profile node. The profile
 * result sends the user to ActivityRegister, stops on a blocked-account message, or rebuilds the
 * local block list and passes a JSON session to Bottom. The refresh button repeats the same branch
 * that onCreate took.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.gson.Gson;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.bean.User;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityStarter extends Activity {

    private ProgressBar loadingPanel;
    private Button btnRefresh;
    private TextView message;
    /**
     * Shared by the two asynchronous reads in validateUser. The place listener fills it, and the
     * profile listener puts it into the Session as it stands when the profile arrives.
     */
    private List<NegeriBean> negerilist = new ArrayList<>();
    public static final String CTRL_PATH = "user/starter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);

        // The legacy Firebase client needs the Android context set before any Firebase reference
        // is built, and validateUser builds references.
        Firebase.setAndroidContext(this);
        Utils.updateLastOnline(this);

        btnRefresh = (Button) this.findViewById(R.id.btnRefresh);
        message = (TextView) this.findViewById(R.id.txt_message);


        loadingPanel = (ProgressBar) findViewById(R.id.loadingPanel);
        // Replaces the progress bar's default indeterminate drawable with the SpinKit three-dot
        // animation.
        ThreeBounce animation = new ThreeBounce();
        loadingPanel.setIndeterminateDrawable(animation);
        // The refresh button stays hidden until authentication fails; onAuthenticationError makes
        // it visible.
        btnRefresh.setVisibility(View.INVISIBLE);
        message.setText("");

        // Read once here. Both the branch below and the refresh listener use this captured value,
        // so a retry always repeats the branch chosen now.
        final User user = Utils.getUser(getApplicationContext());


        if (null == user) {
            // Opens the local settings store, runs create, reads the setting back, sets its sound
            // to the system default notification URI, writes it, and closes the store, in that
            // order.
            LocalSettingSvc dataSource = new LocalSettingSvc(this);
            dataSource.open();
            dataSource.create();
            String defaultSound = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            SettingBean setting = dataSource.getSetting();
            setting.setSoundUri(defaultSound);
            dataSource.updateSetting(setting);
            dataSource.close();

            // This activity is not finished here, so it stays beneath the validation screen.
            Intent myIntent = new Intent(this, ActivityValidateUser.class);
            startActivity(myIntent);
        } else {
            validateUser(user.getUserId());
        }


        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because user is the value captured in onCreate, a retry either reopens the
                // validation screen or runs validateUser again with the same id.
                if (null == user) {
                    Intent myIntent = new Intent(ActivityStarter.this, ActivityValidateUser.class);
                    startActivity(myIntent);
                } else {
                    validateUser(user.getUserId());
                }


            }
        });

    }

    /**
     * Starts the place-list read and the password sign-in independently. Neither waits for the
     * other, and all results arrive on listener callbacks.
     */
    private void validateUser(final String userid) {
        final Firebase refPlace = new Firebase(Config.FB + "place");
        refPlace.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Cleared on each read so that a retry through the refresh button does not append
                // a second copy of every place.
                negerilist.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    NegeriBean negeri = postSnapshot.getValue(NegeriBean.class);
                    negerilist.add(negeri);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        final Firebase ref = new Firebase(Config.FB);
        final Firebase.AuthResultHandler authResultHandler = new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated(final AuthData authData) {

                // The profile lives at user/<Firebase uid>, not under the locally stored user id
                // used for sign-in.
                final String userPath = Config.FB + "user/" + authData.getUid();
                LocalUserSvc localUserSvc = new LocalUserSvc(ActivityStarter.this);
                localUserSvc.open();
                // Stores the Firebase uid locally before the profile is read, so the uid is
                // recorded even if the profile turns out to be missing.
                localUserSvc.updateU_ID(authData.getUid());
                localUserSvc.close();

                // Authenticated successfully with payload authdata(id)
                Firebase refUser = new Firebase(userPath);

                refUser.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // No data at the user node means the account exists in Firebase Auth but
                        // has no profile yet. Registration is opened with the uid.
                        if (null == snapshot.getValue()) {
                            Intent reg = new Intent(ActivityStarter.this, ActivityRegister.class);
                            reg.putExtra("userId", authData.getUid());
                            startActivity(reg);
                        } else {
                            ProfileBean profileBean = snapshot.getValue(ProfileBean.class);
                            // A profile without a created value is also treated as unfinished
                            // registration and takes the same path as a missing node.
                            if (profileBean.getCreated() == null) {
                                Intent reg = new Intent(ActivityStarter.this, ActivityRegister.class);
                                reg.putExtra("userId", authData.getUid());
                                startActivity(reg);
                            } else {
                                // Copies the Firebase uid onto the profile before the profile goes
                                // into the session.
                                profileBean.setUserId(authData.getUid());
                                Session sess = new Session();
                                sess.setProfileBean(profileBean);
                                sess.setSessionNegeri(negerilist);
                                LocalBlockListSvc bls = new LocalBlockListSvc(ActivityStarter.this);
                                bls.open();
                                // The local block list is wiped and rebuilt from the profile map:
                                // each key becomes a push id and its value becomes the blocked
                                // u_id. For example, {"-Kx1": "abc"} inserts one BlockBean with
                                // pushId -Kx1 and u_id abc. A null map leaves the table empty.
                                bls.deleteAll();
                                Map<String, String> mapb = sess.getProfileBean().getBlocklist();
                                if (null != mapb) {
                                    Set<String> keys = mapb.keySet();
                                    for (String key : keys) {
                                        BlockBean bean = new BlockBean();
                                        bean.setPushId(key);
                                        bean.setU_id(mapb.get(key));
                                        bls.insert(bean);
                                    }
                                }
                                bls.close();

                                // Only a status other than Status.BLOCKED continues. The blocked
                                // case stays on this screen with the message set below.
                                if (!profileBean.getStatus().equals(Status.BLOCKED)) {
                                    Gson gson = new Gson();
                                    // The session crosses to Bottom as a Gson JSON string under
                                    // the "SESSION" extra.
                                    String sessionString = gson.toJson(sess);
                                    Intent btm = new Intent(ActivityStarter.this, Bottom.class);
                                    btm.putExtra("SESSION", sessionString);
                                    startActivity(btm);
                                    // Finishing here removes the starter, so Back from Bottom does
                                    // not return to it.
                                    ActivityStarter.this.finish();
                                } else {
                                    // No navigation happens in this case. The refresh button is
                                    // still hidden, because it is only shown on authentication
                                    // errors.
                                    message.setText("Akaun anda telah di halang daripada akses ke JMM, hubungi kami di email support@contact.example jika ada kesilapan berlaku");
                                    message.setGravity(Gravity.CENTER);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        // A failed profile read only shows the Firebase error text. The refresh
                        // button is not shown on this path.
                        message.setText(firebaseError.getMessage());
                        message.setTextColor(Color.WHITE);
                    }
                });

                // Runs as soon as authentication succeeds, while the profile read started above is
                // still pending.
                loadingPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                // Authenticated failed with error firebaseError
                btnRefresh.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
                message.setTextColor(Color.WHITE);
                // A network failure gets a fixed message. Every other error shows Firebase's own
                // message.
                if (firebaseError.getCode() == FirebaseError.NETWORK_ERROR) {
                    message.setText("Connection is unavailable");
                } else {
                    message.setText(firebaseError.getMessage());
                }
            }
        };
        // The credentials mirror those created in ActivityValidateUser: the email is the stored
        // user id with "@firebase.com" appended, and the password is the id itself.
        ref.authWithPassword(userid + "@firebase.com", userid, authResultHandler);

    }

    /**
     * Back closes this screen outright.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
