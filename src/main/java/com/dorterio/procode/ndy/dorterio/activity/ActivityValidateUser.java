/*
 * Verifies a phone number by SMS and then creates the matching Firebase email/password account.
 * Each tap on validate sends a fresh random four-digit code and opens a dialog where the user
 * enters it. On a match, the local user store is reset to one validated profile whose id is the
 * typed number. The account is then created with that number as both the email prefix and the
 * password. Success opens ActivityRegister with the new uid. An "already exists" error opens
 * ActivityStarter, which signs in with the same derived credentials.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.constant.FIREBASE;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

import java.security.SecureRandom;
import java.util.Map;

public class ActivityValidateUser extends AppCompatActivity {
    private EditText txtPhone;
    private String m_Text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_user);

        Firebase.setAndroidContext(this);

        Button btnValidate = (Button) this.findViewById(R.id.btn_validate);
        txtPhone = (EditText) this.findViewById(R.id.txt_phoneNumber);

        btnValidate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty number stops here with a field error, so no SMS is sent and no dialog
                // opens.
                if (txtPhone.getText().toString().isEmpty()) {
                    txtPhone.setError(getResources().getString(R.string.requiredField));
                    return;
                }
                SecureRandom random = new SecureRandom();
                // nextInt(9000) returns 0 to 8999, so adding 1000 gives a code from 1000 to 9999.
                // Each tap creates its own code, which only this dialog's listeners capture.
                final int verificationCode = random.nextInt((9999 - 1000) + 1) + 1000;
                sendSMS(txtPhone.getText().toString(), String.valueOf(verificationCode));

                // Touching outside does not cancel the dialog. It closes only through its buttons
                // or the Back key.
                final Dialog dialog = new Dialog(ActivityValidateUser.this);
                //Creating dialog without title
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                //set layout view for dialog
                dialog.setContentView(R.layout.dialog_sms_verification);
                //Set if touchig behind dialog cancels the dialog or not
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                Button btnResend = (Button) dialog.findViewById(R.id.btn_resend);

                btnResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only dismisses the dialog. Tapping validate again is what generates and
                        // sends a new code.
                        dialog.dismiss();
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String status = "Verifikasi tidak berjaya";
                        EditText txt_verification = (EditText) dialog.findViewById(R.id.txt_verification_code);
                        TextView txt_status = (TextView) dialog.findViewById(R.id.txt_status);
                        boolean codeMatches;
                        try {
                            // Non-numeric or empty input throws NumberFormatException and counts
                            // as a mismatch. Leading zeros are dropped: "0123" parses to 123,
                            // which can never equal a code of at least 1000.
                            codeMatches = Integer.parseInt(txt_verification.getText().toString()) == verificationCode;
                        } catch (NumberFormatException e) {
                            codeMatches = false;
                        }
                        if (codeMatches) {
                            status = "Verifikasi telah berjaya";
                            // The progress dialog stays up until the createUser callback dismisses
                            // it on success or error.
                            final ProgressDialog progress = Utils.dialogStyle(new ProgressDialog(ActivityValidateUser.this), "Sila tunggu.. data sedang dikemaskini");
                            progress.show();
                            // The email and password are built from the phone number the same way
                            // ActivityStarter.validateUser builds them from the stored user id.
                            String username = txtPhone.getText().toString() + "@firebase.com";
                            String password = txtPhone.getText().toString();
                            LocalUserSvc userConn = new LocalUserSvc(getApplicationContext());
                            userConn.open();
                            // Clears every earlier local user row before inserting, so the store
                            // holds only this profile. Its userId is the phone number, which
                            // ActivityStarter later reads back for sign-in.
                            userConn.deleteAllUser();
                            ProfileBean bean = new ProfileBean();
                            bean.setUserId(txtPhone.getText().toString());
                            bean.setStatus(Status.VALIDATED);
                            userConn.createUser(bean);
                            userConn.close();
                            Firebase fbAuth = new Firebase(Config.FB);
                            fbAuth.createUser(username, password, new Firebase.ValueResultHandler<Map<String, Object>>() {
                                String message;

                                @Override
                                public void onSuccess(Map<String, Object> result) {
                                    progress.dismiss();
                                    Toast.makeText(getBaseContext(), "Successfully created user ", Toast.LENGTH_LONG).show();
                                    Intent registerIntent = new Intent(ActivityValidateUser.this, ActivityRegister.class);
                                    // The new account's uid comes from the "uid" entry of the
                                    // result map and is handed to registration.
                                    registerIntent.putExtra("userId", result.get("uid").toString());
                                    startActivity(registerIntent);
                                }

                                @Override
                                public void onError(FirebaseError firebaseError) {
                                    progress.dismiss();
                                    Toast.makeText(getBaseContext(), "ERROR : " + firebaseError.toString(), Toast.LENGTH_LONG).show();
                                    // Only the already-exists error moves on, to the starter, so
                                    // the existing account can sign in. Any other error leaves the
                                    // user on this screen after the toast.
                                    if (firebaseError.getCode() == FIREBASE.ERR_USER_ALREADY_EXIST) {
                                        Intent starter = new Intent(ActivityValidateUser.this, ActivityStarter.class);
                                        startActivity(starter);
                                    }
                                }
                            });


                        } else {
                            // A mismatch colours the typed code red. The dialog stays open for
                            // another attempt with the same code.
                            txt_verification.setTextColor(Color.RED);
                        }

                        // Runs for both outcomes, so the status line shows success or failure
                        // after every OK tap.
                        txt_status.setText(status);

                    }
                });
            }
        });

    }

    /**
     * No sent or delivery PendingIntents are passed, so the outcome of the SMS is never reported
     * back. Sending needs the SEND_SMS permission.
     */
    private void sendSMS(String phoneNumber, String message) {
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, "Jodoh Muslim Malaysia : " + message, null, null);
    }
}
