/*
 * Settings screen. It shows the phone number from the local user record and whether the session
 * profile is premium, and it edits the locally stored notification, sound, vibration and ringtone
 * settings. Each switch change and each ringtone pick re-reads the stored SettingBean, changes one
 * field and writes it back, so one edit never overwrites the fields set by another. The ringtone
 * choice goes through the system picker and comes back through onActivityResult under request code
 * 999. Other buttons deactivate the account after a confirmation, or open the block list with the
 * session.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

public class ActivitySetting extends AppCompatActivity {

    private Session sess;
    /**
     * The last picked ringtone as a string; empty when the picker returned no uri.
     */
    private String ringtoneUri = null;
    /**
     * Kept as a field so onActivityResult can show the new ringtone's title.
     */
    private TextView txtRingtoneName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        sess = Utils.getSession(getIntent());

        LocalSettingSvc dataSource = new LocalSettingSvc(this);
        dataSource.open();
        SettingBean settingBean = dataSource.getSetting();
        // Settings are read once here only to set the switches and the ringtone label; the
        // listeners read fresh copies.
        dataSource.close();

        LocalUserSvc local = new LocalUserSvc(this);
        local.open();
        // The phone number shown is the user id of the local user record, not that of the session
        // profile.
        String userId = local.getUser().getUserId();
        local.close();

        TextView txtPhoneNumber = (TextView) findViewById(R.id.txt_phoneNumber);
        TextView txtStatusAhli = (TextView) findViewById(R.id.txt_statusAhli);
        txtPhoneNumber.setText(userId);
        // Only Premium.YES reads as premium; any other value shows the ordinary label.
        txtStatusAhli.setText((sess.getProfileBean().getPremium() == Premium.YES)? "Premium" : "Biasa");

        Button btnDiaktif = (Button) findViewById(R.id.btnDiaktifAkaun);
        btnDiaktif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ActivitySetting.this)
                        .setMessage("Anda pasti?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Once confirmed, deactivates the session profile's account and
                                // closes this screen; choosing No does nothing.
                                Utils.deactivateUser(ActivitySetting.this, sess.getProfileBean().getUserId());
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        LinearLayout btnBlock = (LinearLayout) findViewById(R.id.btn_block);
        btnBlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ib = new Intent(ActivitySetting.this, ActivityBlockList.class);
                ib.putExtra("SESSION", sess.toString());
                startActivity(ib);
            }
        });

        LinearLayout openRingtone = (LinearLayout) findViewById(R.id.btn_selectRingtone);
        openRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,"Select ringtone for notifications:");
                // The picker lists notification sounds, with a default entry and no silent entry.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // 999 must match the request-code check in onActivityResult, or the pick is
                // ignored.
                startActivityForResult(intent, 999);
            }
        });

        Switch sN = (Switch) findViewById(R.id.switch_notification);
        Switch sS = (Switch) findViewById(R.id.switch_sound);
        Switch sV = (Switch) findViewById(R.id.switch_vibration);
        txtRingtoneName = (TextView) findViewById(R.id.txt_ringtoneName);

        // Initial states are set before the listeners are attached, so setting them writes nothing
        // back to storage.
        sN.setChecked(On(settingBean.getNotification()));
        sS.setChecked(On(settingBean.getSound()));
        sV.setChecked(On(settingBean.getVibration()));

        // The stored uri string is turned back into a ringtone only to show its title.
        Uri uri = Uri.parse(settingBean.getSoundUri());
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        String title = ringtone.getTitle(this);
        txtRingtoneName.setText(title);

        sN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                LocalSettingSvc settingSvc = new LocalSettingSvc(ActivitySetting.this);
                settingSvc.open();
                SettingBean sb = settingSvc.getSetting();
                // Each toggle reloads the stored settings and changes only its own field, stored
                // as 1 for on and 0 for off.
                sb.setNotification(isChecked? 1 : 0);
                settingSvc.updateSetting(sb);
                settingSvc.close();
            }
        });

        sS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalSettingSvc settingSvc = new LocalSettingSvc(ActivitySetting.this);
                settingSvc.open();
                SettingBean sb = settingSvc.getSetting();
                sb.setSound(isChecked? 1 : 0);
                settingSvc.updateSetting(sb);
                settingSvc.close();
            }
        });

        sV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalSettingSvc settingSvc = new LocalSettingSvc(ActivitySetting.this);
                settingSvc.open();
                SettingBean sb = settingSvc.getSetting();
                sb.setVibration(isChecked? 1 : 0);
                settingSvc.updateSetting(sb);
                settingSvc.close();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes back; any other item falls through to the default handling and its
        // result.
        boolean rv = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a confirmed pick from the ringtone request is handled; a cancelled picker leaves
        // the stored setting as it was.
        if (resultCode == RESULT_OK && requestCode == 999) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                ringtoneUri = uri.toString();
            } else {
                ringtoneUri = "";
            }

            LocalSettingSvc settingSvc = new LocalSettingSvc(this);
            settingSvc.open();
            SettingBean sb = settingSvc.getSetting();
            sb.setSoundUri(ringtoneUri);
            settingSvc.updateSetting(sb);
            settingSvc.close();

            // The label is refreshed from the picked uri so it matches what was just stored.
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            String title = ringtone.getTitle(this);
            txtRingtoneName.setText(title);
        }
    }

    /**
     * Stored flags are ints: 1 means on, and any other value, such as 0, reads as off.
     */
    private Boolean On(int n){
        return (n == 1)? true : false;
    }
}
