/*
 * Verification step of sign-in. It compares the code the user types with the code passed in the
 * intent. On a match it saves the user locally as validated, then looks the user up through
 * UserSvc. A profile that is found leads to ActivityStarter, and a null profile leads to
 * ActivityRegister with the user id. A wrong code turns the input red. In every case the status
 * line shows whether the code check succeeded.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Res;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;
import com.dorterio.procode.ndy.dorterio.service.UserSvc;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ActivitySignIn extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        Intent intent = getIntent();
        intent.getStringExtra("status");
        // The expected code and user id come from the launching intent; a missing code reads as 0.
        final Integer verificationCode = intent.getIntExtra("verificationCode", 0);
        final String userId = intent.getStringExtra("userId");

        Button btnSignIn = (Button) findViewById(R.id.btn_signIn);
        final EditText txt_verification = (EditText) findViewById(R.id.txt_verificationCode);
        final TextView txt_status = (TextView) findViewById(R.id.txt_status);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = "Verifikasi tidak berjaya";
                // Empty or non-numeric input counts as a wrong code
                boolean codeMatches;
                try {
                    // Compared as numbers, so leading zeros don't matter: typing 0123 matches a
                    // code of 123.
                    codeMatches = Integer.parseInt(txt_verification.getText().toString()) == verificationCode;
                } catch (NumberFormatException e) {
                    codeMatches = false;
                }
                if(codeMatches) {
                    status = "Verifikasi telah berjaya";

                    /* Save user in local db */
                    Log.d("firebaselog", "INSERT USER IN LOCAL DB : " + userId);
                    LocalUserSvc user = new LocalUserSvc(ActivitySignIn.this.getApplicationContext());
                    user.open();

                    ProfileBean bean = new ProfileBean();
                    bean.setUserId(userId);
                    bean.setStatus(Status.VALIDATED);
                    // The local record is written before the remote lookup, so it stays even if
                    // the lookup fails.
                    user.createUser(bean);
                    Log.d("firebaselog", "USER CREATED in LOCAL DB : " + Utils.getUser(ActivitySignIn.this.getApplicationContext()));

                    user.close();
                    /* end save */

                    /* Check if user exists
                    *  If no, open registration
                    *  If yes, open the starter screen
                    * */
                    UserSvc userSvc = new UserSvc();
                    // On failure its message is shown in a toast, and the local record is kept.
                    Res res = userSvc.findByUserId(userId);
                    if (res.isSuccessful()) {
                        Class<?> c = ActivitySignIn.class;
                        try {
                            String content = res.getContent();
                            // Empty content starts no activity and leaves the user on this screen.
                            if (!content.isEmpty()) {
                                ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
                                // Unknown JSON fields are ignored and fields are read directly
                                // whatever their access, so extra server fields don't break
                                // parsing.
                                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                ProfileBean p = mapper.readValue(content, new TypeReference<ProfileBean>() {});
                                Log.d("firebaselog", Utils.log(c, " Check if user exist = " + p));

                                // Content that parses to null, such as a JSON null, means there is
                                // no profile yet, so registration opens.
                                if(p == null) {
                                    Intent registerIntent = new Intent(ActivitySignIn.this, ActivityRegister.class);
                                    registerIntent.putExtra("userId", userId);
                                    startActivity(registerIntent);
                                } else {
                                    // Start Starter Activity
                                    Intent starter = new Intent(ActivitySignIn.this, ActivityStarter.class);
                                    ActivitySignIn.this.startActivity(starter);
                                }
                            }
                        } catch (IOException e) {
                            // A parse failure is reported in a toast, and no activity is started.
                            e.printStackTrace();
                            Toast.makeText(ActivitySignIn.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ActivitySignIn.this.getApplicationContext(), res.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    txt_verification.setTextColor(Color.RED);
                }
                // The status shows the result of the code check even when the lookup that follows
                // fails.
                txt_status.setText(status);
            }
        });
    }
}
