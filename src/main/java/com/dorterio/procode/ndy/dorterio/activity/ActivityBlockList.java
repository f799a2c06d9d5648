/*
 * Shows the locally stored block list with each blocked user's current name read from Firebase,
 * and lets a long press remove an entry. onCreate loads the rows from LocalBlockListSvc, then
 * starts one single-value read per row on that user's name node; each reply appends a new bean to
 * the adapter's list, so rows appear in reply order. Removing an entry deletes the Firebase
 * blocklist child by push id, deletes the local row by user id, then drops it from the adapter.
 * The session taken from the launching intent supplies the own user id for the removal path.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.MySimpleArrayAdapter;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Message;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;

import java.util.ArrayList;
import java.util.List;

public class ActivityBlockList extends AppCompatActivity {

    /**
     * Read from the launching intent; its profile user id forms the Firebase path used when
     * removing an entry.
     */
    private Session sess;
    /**
     * Backs the list view; entries reach it only after their name lookup replies.
     */
    private MySimpleArrayAdapter adapter;
    private List<BlockBean> list;
    /**
     * Dismissed by the first lookup reply or error, or at once when there are no rows.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );

        // Settings for the activity.
        setContentView( R.layout.activity_activity_block_list );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle( Message.TITLE_VIEW_BLOCK_LIST );

        // Get the session data.
        sess = Utils.getSession( getIntent() );

        // Progress Dialog style
        progressDialog = new ProgressDialog( this );
        // dialogStyle returns the dialog to use, so its result replaces the one just built.
        progressDialog = Utils.dialogStyle(progressDialog, "Memuat naik data.. Sila tunggu sebentar");
        progressDialog.show();

        Firebase.setAndroidContext( this );
        ListView listview = (ListView)findViewById(R.id.listview);
        list = new ArrayList<>();
        adapter = new MySimpleArrayAdapter( this, list );
        listview.setAdapter( adapter );

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder( ActivityBlockList.this )
                        .setTitle("Buang")
                        .setMessage("Adakah anda ingin membuang data ini?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            // Gives user/<own id>/blocklist/<pushId>, the child that holds this
                            // entry remotely.
                            String removeLink = Config.FB +
                                    "user/" +
                                    sess.getProfileBean().getUserId() + "/blocklist/" +
                                    adapter.getItem(position).getPushId();

                            Firebase removeChat = new Firebase(removeLink);
                            removeChat.removeValue();

                            LocalBlockListSvc blockListSvc = new LocalBlockListSvc( ActivityBlockList.this );
                            blockListSvc.open();
                            // Keyed by the blocked user's id, the same key MessageService passes
                            // to findByUserId when deciding whether to keep an incoming message.
                            blockListSvc.delete(adapter.getItem(position).getU_id());
                            blockListSvc.close();

                            Toast.makeText(getApplicationContext(), "Kemaskini telah berjaya", Toast.LENGTH_LONG).show();
                            adapter.remove( adapter.getItem(position) );
                            adapter.notifyDataSetChanged();

                        }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Returning true consumes the long press so no ordinary item click follows it.
                return true;
            }
        });

        LocalBlockListSvc svc = new LocalBlockListSvc( this );
        svc.open();
        List<BlockBean> templist = svc.getAll();
        svc.close();

        // With no rows the whole layout is swapped for the no-record view, so the list view set up
        // above is no longer shown.
        if( templist == null || templist.isEmpty() ){

            // Override the contentView based on the layout xml-no-record
            setContentView(R.layout.no_record);
            progressDialog.dismiss();

        }else{

            for( final BlockBean bb : templist ){

                final String userId = bb.getU_id();
                Firebase refUser = new Firebase(Config.FB + "user/" + userId + "/" +"name");
                ValueEventListener valueEventListener = new ValueEventListener() {

                    @Override
                    public void onDataChange( DataSnapshot snapshot ) {

                        // The first reply closes the dialog; later replies still add their rows.
                        progressDialog.dismiss();
                        // A user whose name node is gone gets no row.
                        if( snapshot.getValue() == null ){
                            return;
                        }
                        // Build the list entry with the blocked user's name.
                        BlockBean ob = new BlockBean();
                        // Copies the id, push id and user id so that a later removal can build
                        // both the Firebase path and the local delete.
                        ob.setId( bb.getId() );
                        ob.setPushId( bb.getPushId() );
                        ob.setU_id( bb.getU_id() );
                        ob.setName( snapshot.getValue().toString() );
                        adapter.add( ob );
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                        progressDialog.dismiss();
                        // Get error message from method call back.
                        Toast.makeText( ActivityBlockList.this, firebaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                };
                // A single-value listener fires once, so a name changed after this read is not
                // reflected in the list.
                refUser.addListenerForSingleValueEvent(valueEventListener);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ){

        boolean find;

        // The action-bar home arrow behaves like the back button; other items go to the
        // superclass.
        switch( item.getItemId() ){
            case android.R.id.home:
                onBackPressed();
                find = true;
                break;
            default:
                find = super.onOptionsItemSelected( item );
                break;
        }
        return find;
    }
}
