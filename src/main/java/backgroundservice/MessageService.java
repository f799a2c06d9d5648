package backgroundservice;

import com.dorterio.procode.ndy.dorterio.activity.Config;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.activity.ActivityStarter;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Started service that watches this user's message node. Each arriving message is saved locally,
 * broadcast in-app, then deleted remotely, so the node acts as a queue.
 */
public class MessageService extends Service {
    private ValueEventListener handler;
    private Firebase f;
    private String lastMessage = null;
    private List<BlockBean> blockList = new ArrayList<>();
    private Set<String> handledKeys = new HashSet<>();
    /**
     * When true, the notification is skipped; it is reset to false at the start of every callback.
     */
    private Boolean runningActivity = false;

    @Override
    public IBinder onBind( Intent intent ){
        /**
         * overriding the onBind method (not used)
         */
        return null;
    }

    @Override
    public void onCreate(){
        /**
         * Firebase's service starting at here for listening purpose.
         */

        // Run the super.
        super.onCreate();

        Firebase.setAndroidContext( this );
        Utils.updateLastOnline( this );

        // Retrieve session info from user table.
        LocalUserSvc localUserSvc = new LocalUserSvc( this );
        localUserSvc.open();
        // A user row must already exist locally; its u_id picks the node that is listened to.
        final String u_id = localUserSvc.getUser().getU_id();
        localUserSvc.close();

        f = new Firebase( Config.FB + "message/" + u_id );
        // A value listener fires once on attach and again on any change under the node. The
        // removals below therefore trigger further callbacks, which see fewer or no children; the
        // children already handled are skipped, so they count zero.
        handler = new ValueEventListener(){
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {

                // Notice the activity is running or not at here.
                runningActivity = false;

                // Count for message been arrived.
                int countMessage = 0;

                // Retrieve all the dataSnapshot here for listening purpose.
                // Process the retrieve action at down here.
                for( DataSnapshot chatSp : dataSnapshot.getChildren() ){
                    if( !handledKeys.add( chatSp.getKey() ) ) continue;

                    // Used as the key for the block lookup and stored as the chat partner.
                    final String chatWith = (String) chatSp.child("chatWith").getValue();

                    // If the chat received is not from user who block the particular message.
                    LocalBlockListSvc localBlockSvc = new LocalBlockListSvc( MessageService.this );
                    localBlockSvc.open();
                    BlockBean blockBean = localBlockSvc.findByUserId( chatWith );
                    localBlockSvc.close();

                    // Messages from blocked users are not stored, but they are still deleted
                    // below, so they are dropped for good.
                    if( blockBean == null ) {

                        // Message inside is available
                        Long fromMe = (Long) chatSp.child("fromMe").getValue();
                        String message = (String) chatSp.child("message").getValue();
                        Long created = (Long) chatSp.child("created").getValue();
                        String receiverName = (String) chatSp.child("receiverName").getValue();

                        ChatBean cbean = new ChatBean();
                        cbean.setFromMe(Integer.parseInt(fromMe.toString()));
                        cbean.setMessage(message);
                        cbean.setCreated(created);
                        cbean.setChatWith(chatWith);
                        cbean.setReceiverName(receiverName);
                        // The read flag copies fromMe, so own messages (1) are stored as read and
                        // incoming ones (0) as unread.
                        cbean.setRead(Integer.parseInt(fromMe.toString()));

                        // Plus the variable for tracking purpose to know the array
                        // got how many data inside.
                        if (cbean.getFromMe() == 0) {
                            MessageService.this.lastMessage = cbean.getReceiverName() + ":" + cbean.getMessage();
                            countMessage++;
                        }


                        // No block record upon the user list.
                        // Update the message table to insert the new message.
                        LocalMessageSvc localMs = new LocalMessageSvc(getApplicationContext());
                        localMs.open();
                        localMs.insert(cbean);
                        localMs.close();

                        // The action string must match the filter of any local receiver, such as
                        // an open chat screen.
                        Intent intent = new Intent("BROADCAST_MESSAGE");
                        intent.putExtra("chatWith", cbean.getChatWith());
                        intent.putExtra("message", cbean.getMessage());
                        intent.putExtra("created", cbean.getCreated());
                        intent.putExtra("fromMe", cbean.getFromMe());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    }

                    // Remove the data retrieve at down here.
                    Firebase messageRefRemove = new Firebase( Config.FB + "message/" + u_id + "/" + chatSp.getKey());
                    // Runs for blocked and unblocked children alike. Removing a child causes
                    // another onDataChange call.
                    messageRefRemove.removeValue();

                }// End of for loop...

                // Sound, vibration and notification fire once per callback, not once per message.
                if( countMessage > 0 ){

                    String message = MessageService.this.lastMessage;

                    // Check setting existence in local system.
                    LocalSettingSvc settingSvc = new LocalSettingSvc( getApplicationContext() );
                    settingSvc.open();
                    // The setting row is assumed to exist; it is dereferenced without a check.
                    SettingBean sb = settingSvc.getSetting();
                    settingSvc.close();

                    if( sb.getNotification() == 1 && !runningActivity ){

                        // Generate the notification here for new message...
                        sendNotification(message, getApplicationContext());
                    }

                    if( sb.getSound() == 1 ){

                        // Execution at here for playing sound based on the setting.
                        try {
                            Uri notification = Uri.parse( sb.getSoundUri() );
                            // MediaPlayer.create returns null if the URI cannot be played; the
                            // call that follows then throws, and the catch below absorbs it.
                            final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), notification);
                            mp.setLooping( false );
                            mp.start();
                            // The Handler binds to the looper of the thread running this callback.
                            Handler handler = new Handler();
                            // Stops playback and frees the player after one clip length;
                            // getDuration is in milliseconds.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mp.stop();
                                    mp.release();
                                }
                            }, mp.getDuration());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if( sb.getVibration() == 1 ){

                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(getApplicationContext().VIBRATOR_SERVICE);
                        // Vibrate for 500 milliseconds
                        v.vibrate(500);
                    }

                }// End of Message Count...

            }// End of onDataChage method....

            // Cancellation is ignored; nothing re-attaches the listener.
            @Override
            public void onCancelled(FirebaseError firebaseError){
                // No action here.
            }
        }; // End of valueChange Handler...
        // The listener is kept in a field, so the same instance can later be passed for removal.
        f.addValueEventListener(handler);
    }// End of oncreate...

    @Override
    public void onDestroy(){
        f.removeEventListener(handler);
        super.onDestroy();
    }

    /**
     * Generating the notification here
     * @param eventtext
     * @param ctx
     */
    private void sendNotification(String eventtext, Context ctx){

        // Intent that start the activity when notification is clicked
        Intent intent = new Intent( this, ActivityStarter.class );
        // Request code 0 and flags 0 make every notification reuse one PendingIntent. The fixed ID
        // 1000 makes each new notification replace the previous one. Assigning flags replaces
        // those set by the builder: FLAG_INSISTENT repeats the sound until the notification is
        // dismissed or tapped.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Declaring a notification manager
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);

        // Creating a notification
        Notification notification = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.icon_theme)
                .setContentIntent(pIntent)
                .setContentTitle( "Jodoh Muslim" )
                .setContentText( eventtext )
                .setAutoCancel( true )
                .build();

        // notification flag
        notification.flags= Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        // Notification ID
        int notificationId=1000;
        // Send a notification
        notificationManager.notify( notificationId, notification );
    }
}
