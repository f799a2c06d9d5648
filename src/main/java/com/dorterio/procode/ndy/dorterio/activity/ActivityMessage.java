/*
 * Chat screen with one other user, whose id arrives in the "userId" extra. History comes from the
 * local store (LocalMessageSvc). The partner's name is taken from those rows, or fetched from the
 * Firebase "user/<id>" node when none exist, and shown in the options menu. New messages come in
 * through the local broadcast "BROADCAST_MESSAGE" and are added only if they belong to this
 * partner. Sending writes two mirrored records to Firebase, one under each user's "message/<id>"
 * node. Leaving via back or up marks the conversation as read in the local store.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import backgroundservice.MessageService;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.MessageArrayAdapter;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Message;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMessage extends AppCompatActivity{

	private ListView listView;
	private Button buttonSend;
	private EditText chatText;
    private MessageArrayAdapter chatArrayAdapter;
    private List< String > chatKey = new ArrayList< String >( );
    private int i = 0;
    private Session sess;
    private String userId;
    private String receiverName;    //Display person name.
    private String receiverId;
    /**
     * True when the partner is in the user's block list; the input row is then hidden, but history
     * still loads.
     */
    private Boolean block = false;
    private ProgressDialog dialog;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_chat );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar( ).setTitle( Message.TITLE_VIEW_MESSAGE );
        // One dialog instance reused as the loading spinner for the server name lookup.
        dialog = new ProgressDialog( this );  //Use for loading.

		Intent i = getIntent( );
		sess = Utils.getSession( i );
        userId = sess.getProfileBean( ).getUserId();
        // The partner id is the key for local history, the Firebase user lookup and the receiving
        // side's message node.
        receiverId = i.getStringExtra( "userId" );
        userId = sess.getProfileBean()	.getUserId();

        setContentView( R.layout.activity_chat );
        listView = ( ListView ) findViewById( R.id.listView1 );

        //Check if this user(receiverId) is blocked in setting.
        if( sess.getProfileBean( ).getBlocklist() != null ) {
            block = sess.getProfileBean( ).getBlocklist().containsValue(receiverId);
        }

        buttonSend = ( Button ) findViewById( R.id.buttonSend );
        chatText = ( EditText ) findViewById( R.id.chatText );
        // Starts disabled because the text field is empty.
        buttonSend.setEnabled( false );

        // All three callbacks recompute the button state from the field's current length;
        // afterTextChanged sees the final text, so its result is the one that sticks.
        chatText.addTextChangedListener( new TextWatcher( ) {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
                if( chatText.getText( ).length( ) > 0 )  {
                    buttonSend.setEnabled( true );
                }
                else {
                    buttonSend.setEnabled( false );
                }
            }
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                if( chatText.getText( ).length( ) > 0 )  {
                    buttonSend.setEnabled( true );
                }
                else {
                    buttonSend.setEnabled( false );
                }
            }
            @Override
            public void afterTextChanged( Editable s ) {
                if( chatText.getText().length() > 0 )  {
                    buttonSend.setEnabled(true);
                }
                else {
                    buttonSend.setEnabled(false);
                }
            }
        } );

        buttonSend.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View arg0 ) {
                // Guards against an empty field even though the button should already be disabled
                // then.
                if( chatText.getText().length() != 0 ) {
                    sendChatMessage( chatText.getText( ).toString( ) );
                }
            }
        } );

        if( block ) {
            buttonSend.setVisibility( View.GONE );
            chatText.setVisibility( View.GONE );
        }

        chatArrayAdapter = new MessageArrayAdapter( getApplicationContext( ), R.layout.activity_chat_singlemessage );
        listView.setAdapter( chatArrayAdapter );

        // MessageService is started only if the ActivityManager does not list it as running.
        if( !isMyServiceRunning( MessageService.class ) )   {
            Intent svc = new Intent( this, MessageService.class );
            startService( svc );
        }

        // Runs after the adapter is attached because it adds rows to it directly.
        LoadMessage( );
	}

    public boolean isMyServiceRunning( Class< ? > serviceClass ) {
        // Matches by fully qualified class name against the running services list.
        ActivityManager manager = ( ActivityManager ) getSystemService( Context.ACTIVITY_SERVICE );
        for( ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE) ) {
            if( serviceClass.getName().equals( service.service.getClassName( ) ) ) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_chat, menu );

        String shortName = "";  //Shown only; receiverName keeps the whole name.
        // A null name means no local rows and no server answer yet. The menu shows a placeholder
        // icon, and the name becomes "" so later code never sees null.
        if( receiverName == null )  {
            menu.getItem( 1 ).setIcon( R.drawable.i8_profile_photo );
            receiverName = "";
        }
        else    {
            // Splits on runs of whitespace and shows the second word when there is one. For
            // example "First Second Third" becomes ": Second", while a one-word name is shown
            // whole.
            String[] nameArray = receiverName.split("\\s+");
            if (nameArray.length > 1) {
                shortName = nameArray[1];
            } else {
                shortName = nameArray[0];
            }
        }

        // Relies on menu_chat's order: item 1 carries the partner's name and item 0 is hidden.
        menu.getItem( 1 ).setTitle( ": " + shortName );
        menu.getItem( 0 ).setVisible( false );

        return true;
    }

    //Handle option menu.
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The image and the name both open the partner's profile. Every id, including unknown
        // ones, returns true.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed( );
                break;

            case R.id.action_img:
                Intent newIntent2 = new Intent( ActivityMessage.this, ActivityViewProfileCalon.class );
                newIntent2.putExtra( "SESSION", sess.toString() );
                newIntent2.putExtra( "userId", receiverId );
                startActivity( newIntent2 );
                break;

            case R.id.action_name:
                Intent newIntent = new Intent( ActivityMessage.this, ActivityViewProfileCalon.class );
                newIntent.putExtra( "SESSION", sess.toString( ) );
                newIntent.putExtra( "userId", receiverId );
                startActivity( newIntent );

                break;
        }
        return true;
    }


    private void LoadMessage( ) {
        LocalMessageSvc localMs = new LocalMessageSvc( this );
        localMs.open();

        List< ChatBean > localChatList = localMs.findByChatWith( receiverId );

        // Reset so a name only comes from stored rows; staying null triggers the server lookup
        // below.
        receiverName = null;
        for( ChatBean localChat: localChatList ) {
            // With several rows, the name from the last row wins.
            receiverName = localChat.getReceiverName();
            chatArrayAdapter.add( localChat );
            chatArrayAdapter.notifyDataSetChanged();
            // Posted so the selection is applied after the list has laid out the new rows.
            listView.post( new Runnable( ) {
                @Override
                public void run( ) {
                    //Select the last row so it will scroll into the view.
                    listView.setSelection( chatArrayAdapter.getCount() - 1 );
                }
            } );
        }

        localMs.close();
//Jika receiver dah tiada dlm local db, baru pegi kat server nak tarik name.
        if( receiverName == null )  {
            dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            dialog.setMessage( "Loading. Please wait..." );
            dialog.setIndeterminate( true );
            dialog.setCanceledOnTouchOutside( false );
            dialog.show( );

            // A one-time read of the partner's profile; invalidateOptionsMenu reruns
            // onCreateOptionsMenu so the fetched name appears in the menu.
            final Firebase refUser = new Firebase( Config.FB +
                    "user/" + receiverId );
            refUser.addListenerForSingleValueEvent( new ValueEventListener( ) {
                @Override
                public void onDataChange( DataSnapshot snapshot ) {
                    dialog.dismiss( );
                    ProfileBean calonProfile = snapshot.getValue( ProfileBean.class );
                    if( calonProfile != null )  {   //No profile left on the server.
                        receiverName = calonProfile.getName( );
                        invalidateOptionsMenu( );
                    }
                }

                @Override
                public void onCancelled( FirebaseError firebaseError ) {
                    dialog.dismiss( );
                    // Any read failure dismisses the spinner and shows the Firebase error code and
                    // message.
                    Toast.makeText( ActivityMessage.this, firebaseError.getCode( )
                            + ":" + firebaseError.getMessage( ), Toast.LENGTH_LONG ).show( );
                }
            } );
        }

        // Registered after local history is loaded so broadcast rows follow the stored ones; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance( getApplicationContext( ) ).registerReceiver(
                mMessageReceiver, new IntentFilter( "BROADCAST_MESSAGE" ) );
    }


    //BroadcastReceiver for incoming messages.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver( ) {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String chatWith = intent.getStringExtra( "chatWith" );
            String message = intent.getStringExtra( "message" );
            // Missing extras default to 0, for both the creation time and the fromMe flag.
            Long created = intent.getLongExtra( "created", 0 );
            int fromMe = intent.getIntExtra( "fromMe", 0 );

            ChatBean cbean = new ChatBean( );
            cbean.setChatWith( chatWith );

            cbean.setFromMe( fromMe );
            cbean.setMessage( message );
            cbean.setCreated( created );
            cbean.setChatWith( receiverId );
            cbean.setReceiverName( receiverName );

            cbean.setRead( 1 );    //Since u already read.

            // Broadcasts for other conversations are ignored by this screen.
            if( chatWith.equals( receiverId ) ) {
                chatArrayAdapter.add( cbean );
                chatArrayAdapter.notifyDataSetChanged();

//        Select the last row so it will scroll into view
                listView.setSelection( chatArrayAdapter.getCount() - 1 );
            }
        }
    };


    /**
     * Writes the same message twice: once under the sender's node and once under the receiver's.
     * The second copy swaps chatWith to the sender, sets fromMe to 0 and uses the sender's name,
     * so each side stores the other person as its partner. ServerValue.TIMESTAMP is filled in by
     * the server, and the method always returns true.
     */
    private boolean sendChatMessage( String message ) {

        Firebase ref = new Firebase( Config.FB + "message/" + userId );
        Map< String, Object > chat = new HashMap<String, Object>( );

        chat.put( "chatWith", receiverId );
        chat.put( "message", message );
        chat.put( "fromMe", 1 );
        chat.put( "created", ServerValue.TIMESTAMP );
        chat.put( "receiverName", receiverName );
        ref.push( ).setValue( chat );



        final Firebase ref2 = new Firebase( Config.FB +
                "message/" + receiverId );
        chat.put( "chatWith", userId );
        chat.put( "fromMe", 0 );
        chat.put ( "receiverName", sess.getProfileBean( ).getName( ) );
        ref2.push( ).setValue( chat, new Firebase.CompletionListener( ) {
            @Override
            public void onComplete( FirebaseError firebaseError, Firebase firebase ) {
                // The field is cleared and the button disabled only after the receiver's copy has
                // been written; on an error the text stays so the user can retry.
                if( firebaseError == null ) {
                    buttonSend.setEnabled( false );
                    chatText.setText( "" );
                }
                else {
                    Toast.makeText( ActivityMessage.this, firebaseError.getCode( )
                            + ":" + firebaseError.getMessage( ), Toast.LENGTH_LONG ).show( );
                }
            }
        } );

        return true;
	}

    @Override
    protected void onDestroy( ) {
        // Pairs with the registration in LoadMessage.
        LocalBroadcastManager.getInstance( getApplicationContext( ) ).unregisterReceiver( mMessageReceiver );
        super.onDestroy( );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        LocalMessageSvc localMessageSvc = new LocalMessageSvc( this );
        localMessageSvc.open( );
        // Runs for both the hardware back key and the up arrow, since the up arrow calls
        // onBackPressed.
        localMessageSvc.updateRead( receiverId );
        localMessageSvc.close( );

    }

}
