/*
 * Shows the user's saved favourites. It reads favourite user ids from local storage, fetches each
 * profile once from Firebase, hides anyone blocked in either direction, and lists the rest. Each
 * Firebase reply arrives on its own and is appended to profileBeanListFav, and both click handlers
 * index into that list by row position. A tap opens the profile in ActivityViewProfileCalon with
 * the session and the profile as JSON. A long press offers to delete the favourite from local
 * storage and from the shown list. When local storage holds no favourites, a no-record message
 * replaces the list layout.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.AdapterSenaraiCalon;
import com.dorterio.procode.ndy.dorterio.bean.Favourite;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalFavSvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySenaraiFav extends AppCompatActivity {

    private RelativeLayout layoutFav = null;
    private ListView listViewFav = null;
    /**
     * Grows as Firebase replies arrive, in reply order rather than storage order; row positions
     * from clicks index straight into it.
     */
    private List<ProfileBean> profileBeanListFav = new ArrayList<ProfileBean>();
    private int viewTypeFav = AdapterSenaraiCalon.TYPE_LIST;
    private ProgressDialog progressDialog;
    private Session sess;
    private AdapterSenaraiCalon adapterFav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Firebase client needs an Android context before any Firebase reference is built in
        // the loop below.
        Firebase.setAndroidContext(this);
        setContentView(R.layout.senarai_calon);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        layoutFav = (RelativeLayout) findViewById(R.id.senarai_calon_layout);

        // The session is carried in the intent. Its profile supplies this user's id and block list
        // for the filter, and it is passed on to the profile screen.
        sess = Utils.getSession(getIntent());
        listViewFav = (ListView) findViewById(R.id.listview);

        LocalFavSvc favSvc = new LocalFavSvc(getApplicationContext());
        // The store is opened here and closed only after the loop has registered every listener;
        // the listeners themselves never use it.
        favSvc.open();

        progressDialog = new ProgressDialog(this);
        progressDialog = Utils.dialogStyle(progressDialog, "Memuat naik data.. Sila tunggu sebentar");
        // Dismissed by the first Firebase reply of either kind, or right away when there are no
        // favourites.
        progressDialog.show();

        // With no favourites the loop below runs zero times, so the no-record layout stays as the
        // final screen.
        if (favSvc.getAll().isEmpty()){
            progressDialog.dismiss();
            setContentView(R.layout.no_record);
            TextView myMsg = (TextView)findViewById(R.id.txt_message);
            myMsg.setText("Tiada rekod");
        }

        for (final Favourite ob : favSvc.getAll()) {
            // One single-value read per favourite at user/<id>; replies can come back in any
            // order.
            Firebase refUser = new Firebase(Config.FB + "user/" + ob.getUserId());
            refUser.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Any reply, even one whose record is gone, ends the loading indicator.
                    progressDialog.dismiss();
                    ProfileBean calonProfile = snapshot.getValue(ProfileBean.class);
                    if (calonProfile == null) {     // that user's record is gone
                        return;
                    }
                    // The stored id is copied into the profile so the block check, the profile
                    // screen and deletion all have it.
                    calonProfile.setUserId(ob.getUserId());

                    Boolean restrictedUser = false;
                    HashMap<String, String> myblockList = sess.getProfileBean().getBlocklist();
                    HashMap<String, String> cblockList = calonProfile.getBlocklist();

                    // A block in either direction hides the profile. The first check asks whether
                    // this user blocked the candidate; only if not does the second ask whether the
                    // candidate blocked this user. Block lists are searched by value, not key, and
                    // a null list counts as empty. Example: if my list maps any key to the
                    // candidate's id, the candidate is dropped.
                    if(myblockList != null){
                        restrictedUser = myblockList.containsValue(calonProfile.getUserId());
                    }
                    if(!restrictedUser && cblockList != null) {
                        restrictedUser = cblockList.containsValue(sess.getProfileBean().getUserId());
                    }

                    if(!restrictedUser){
                        profileBeanListFav.add(calonProfile);
                        // A new adapter is set after each accepted profile, so the list shows
                        // every profile that has arrived so far.
                        adapterFav = new AdapterSenaraiCalon(getApplicationContext(), profileBeanListFav, sess.getSessionNegeri(), viewTypeFav);
                        listViewFav.setAdapter(adapterFav);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySenaraiFav.this, firebaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

        favSvc.close();

        listViewFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight into profileBeanListFav, the list the adapter was
                // built on.
                ProfileBean profileBean = profileBeanListFav.get(position);

                Gson gson = new Gson();
                String calonJson = gson.toJson(profileBean);

                Intent i = new Intent(ActivitySenaraiFav.this, ActivityViewProfileCalon.class);
                // The session is passed on in its string form and the profile as Gson JSON.
                i.putExtra("SESSION", sess.toString());
                i.putExtra("CalonSess", calonJson);
                startActivity(i);
            }
        });

        listViewFav.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final ProfileBean ob = profileBeanListFav.get(position);
                new AlertDialog.Builder(ActivitySenaraiFav.this)
                        .setTitle("Buang")
                        .setMessage("Adakah anda ingin membuang data ini?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LocalFavSvc favSvc = new LocalFavSvc(getApplicationContext());
                                favSvc.open();
                                // Removes the favourite from local storage by user id, then drops
                                // the same row from the adapter so the screen matches without a
                                // reload.
                                favSvc.delete(ob.getUserId());
                                favSvc.close();
                                Toast.makeText(getApplicationContext(), "Kemaskini telah berjaya", Toast.LENGTH_LONG).show();

                                adapterFav.remove(adapterFav.getItem(position));
                                adapterFav.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_default, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen.
            case android.R.id.home:
                finish();
                onBackPressed();
                break;
        }
        return true;
    }
}
