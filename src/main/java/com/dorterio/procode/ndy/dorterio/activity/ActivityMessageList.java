/*
 * Shows one row per conversation, built from the local message store's last message for each chat
 * partner, and keeps that list current. loadLocalMessage is the single refresh path. It runs at
 * startup, after a tap marks a conversation read, after a confirmed long-press delete, and
 * whenever the Firebase node for this user's messages changes. A tap opens ActivityMessage with
 * the session string and the partner's id. The Firebase listener registered in onCreate is removed
 * in onDestroy.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import backgroundservice.MessageService;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.MessageListArrayAdapter;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;

import java.util.ArrayList;
import java.util.List;

public class ActivityMessageList extends AppCompatActivity{

    /**
     * Root of the list layout, kept so that loadLocalMessage can put it back after the no-record
     * view has replaced the content.
     */
    private RelativeLayout layoutML = null;
    /**
     * Rows behind the adapter. The click handlers index into this list by position, so it must
     * always be the same list last given to the adapter.
     */
    private List<ChatBean> localChatList = new ArrayList<>();
    private ListView listViewML = null;
    private Session sess;
    private MessageListArrayAdapter adapterML;
    private String u_id = null;
    private List<ProfileBean> profileBeanListML = new ArrayList<>();
    private Firebase refM;
    private ValueEventListener messageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, MessageService.class));

        setContentView(R.layout.senarai_calon);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutML = (RelativeLayout)findViewById(R.id.senarai_calon_layout);
        // Firebase.setAndroidContext has to run before any Firebase reference is built, which here
        // means before refM is created further down.
        Firebase.setAndroidContext(this);
        // The session arrives in the launching intent and is passed on as a string to
        // ActivityMessage.
        sess = Utils.getSession(getIntent());
        u_id = String.valueOf(sess.getProfileBean().getId());

        listViewML = (ListView) findViewById(R.id.listview);
        // The divider is a gradient that fades from transparent to light grey and back, and is
        // drawn one pixel high.
        listViewML.setDivider(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0, Color.LTGRAY, 0}));
        listViewML.setDividerHeight(1);

        // The first load runs before the listeners are set. If it finds no rows, the content view
        // switches to the no-record layout and listViewML leaves the screen until a later load
        // restores layoutML.
        loadLocalMessage();

        listViewML.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes localChatList, which matches the adapter because
                // loadLocalMessage replaces both together.
                String recepientId = localChatList.get(position).getChatWith();
                LocalMessageSvc localMessageSvc = new LocalMessageSvc(ActivityMessageList.this);
                localMessageSvc.open();
                // Marks that partner's messages read, then reloads so the row's unread state is
                // refreshed before the conversation opens.
                localMessageSvc.updateRead(recepientId);
                localMessageSvc.close();
                loadLocalMessage();

                Intent newIntent = new Intent(ActivityMessageList.this, ActivityMessage.class);
                newIntent.putExtra("SESSION", sess.toString());
                newIntent.putExtra("userId", recepientId);
                startActivity(newIntent);
            }
        });
        listViewML.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Captured as final before the dialog opens, so the Yes handler acts on the
                // partner shown at press time even if the list reloads in the meantime.
                final String chatWith = localChatList.get(position).getChatWith();
                new AlertDialog.Builder(ActivityMessageList.this)
                        .setTitle("Buang")
                        .setMessage("Adakah anda ingin membuang data ini?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LocalMessageSvc localMessageSvc = new LocalMessageSvc(ActivityMessageList.this);
                                localMessageSvc.open();
                                localMessageSvc.deleteByChatWith(chatWith);
                                localMessageSvc.close();

                                Toast.makeText(getApplicationContext(), "Kemaskini telah berjaya", Toast.LENGTH_LONG)
                                        .show();
                                loadLocalMessage();

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

                // Returning true consumes the long press, so the normal click (mark read and open)
                // does not fire as well.
                return true;
            }
        });

        // Any change under this user's message node triggers a reload from the local store. The
        // snapshot contents are not read, and cancellation does nothing. Removed in onDestroy.
        refM = new Firebase(Config.FB + "message/"+sess.getProfileBean().getUserId());
        messageListener = refM.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                loadLocalMessage();

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Removes the same listener instance added in onCreate. Without this, the Firebase
        // callback would keep calling loadLocalMessage after the activity is destroyed.
        refM.removeEventListener(messageListener);
        super.onDestroy();
    }

    /**
     * Replaces localChatList and builds a new adapter on every call. An empty result swaps the
     * whole content view to the no-record layout, and a later non-empty one swaps the list back.
     */
    private void loadLocalMessage(){
        LocalMessageSvc localMs = new LocalMessageSvc(this);
        localMs.open();
        localChatList = localMs.getLastMessageFromAll();
        localMs.close();

        if (!localChatList.isEmpty()) {

            adapterML = new MessageListArrayAdapter(getApplicationContext(),
                    localChatList,
                    sess.getProfileBean().getPremium());

            // getParent is null only after the no-record view has replaced layoutML, so the list
            // layout is reattached only in that case.
            if (layoutML.getParent() == null) {
                setContentView(layoutML);
            }
            listViewML.setAdapter(adapterML);

        } else {
            // Each empty load inflates no_record again. listViewML keeps its previous adapter but
            // is not on screen.
            setContentView(R.layout.no_record);
            TextView txtview = (TextView) findViewById(R.id.txt_message);
            txtview.setText("Tiada rekod");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_default,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returns true for every item, including ones this switch does not handle.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                break;
            case R.id.action_refresh:
                profileBeanListML = new ArrayList<>();
                break;
            default:
                break;

        }

        return true;
    }

}
