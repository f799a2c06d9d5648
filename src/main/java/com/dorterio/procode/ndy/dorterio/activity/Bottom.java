/*
 * Runs the main signed-in screen, where a bottom bar switches one activity between four tabs: a
 * candidate list, a message list, a favourites list and a settings page. Each tab is a container
 * whose visibility is toggled in selectMenu. The session comes from the launching intent and is
 * kept current by a persistent Firebase listener, which also rebuilds the local block list and
 * refreshes currStatus. currStatus decides whether candidates are fetched or a status text from
 * Firebase is shown instead. Candidates flow from a Firebase query through block and sex filters,
 * then through filterSearch with the saved search criteria. Menu items, the bottom bar and the
 * unread badge exist only after onCreateOptionsMenu, so any code that touches them needs that to
 * have run.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import backgroundservice.MessageService;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.AdapterSenaraiCalon;
import com.dorterio.procode.ndy.dorterio.adapter.AdapterSenaraiCalon2;
import com.dorterio.procode.ndy.dorterio.adapter.CustomAdapter;
import com.dorterio.procode.ndy.dorterio.adapter.MessageListArrayAdapter;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.bean.Favourite;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.bean.SettingBean;
import com.dorterio.procode.ndy.dorterio.constant.ImageStatus;
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Message;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.custom.MultiSpinner;
import com.dorterio.procode.ndy.dorterio.service.ImageUpload;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalFavSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSearchSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSettingSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarBadge;
import com.roughike.bottombar.OnMenuTabClickListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Activity state lives in the fields below and is read and replaced by many listeners. Each
 * backing list is swapped for a new list and given a fresh adapter rather than being edited in
 * place, so a row position always indexes whichever list was last handed to that list view's
 * adapter.
 */
public class Bottom extends AppCompatActivity {

    /**
     * Copy of the session profile's status. It is set in onCreate and refreshed by the session
     * listener. Swipe handlers and selectMenu compare it with Status.ACTIVE to choose between
     * loading candidates and showing status content.
     */
    private com.dorterio.procode.ndy.dorterio.constant.Status currStatus;

    //Picture Upload

    private static final int MAX_RESULT = 2000;
    /**
     * Request code for the gallery pick in menuClick, matched in onActivityResult. The ringtone
     * picker uses the literal 999, so the two codes must stay different.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * picturePath is resolved from the MediaStore DATA column of the picked image. filename is its
     * last path segment and is stored in the ImageBean on upload. u_id is the signed-in user id
     * used in Firebase paths and block checks.
     */
    private String filename, picturePath, u_id;
    private Context ctx;
    /**
     * Shared by the upload flow and the deactivate flow. Each creates a new dialog before showing
     * it, so starting one flow replaces the reference held by the other.
     */
    private ProgressDialog progressDialog;

    int activeTabColor = Color.BLUE;
    private CirclePageIndicator mIndicator;
    private ViewPager viewPager;
    private CustomAdapter adapter;
    /**
     * Replaced on every image snapshot in loadImageList. Its size numbers the next uploaded image.
     */
    private List<ImageBean> imageList = new ArrayList<ImageBean>();
    private ScrollView scrollView;

    private ListView listViewSn = null;
    private int viewType = AdapterSenaraiCalon.TYPE_LIST;
    /**
     * Backing list for the candidate list. LoadCalonList allocates a new list and fills it from
     * Firebase, and filterSearch then replaces it with the filtered copy that adapterSn is built
     * on.
     */
    private List<ProfileBean> profileBeanListSn = new ArrayList<ProfileBean>();
    private AdapterSenaraiCalon2 adapterSn;
    /**
     * Raw map of block push id to blocked user id. It is rebuilt from the local block store at the
     * start of each LoadCalonList run and checked only with containsValue.
     */
    private HashMap myBlockList = new HashMap();
    /**
     * Search criteria loaded from the local search store in onCreate when one is saved, otherwise
     * an empty ProfileSearch. The search dialog overwrites its fields before persisting it.
     */
    private ProfileSearch profileSearch = new ProfileSearch();

    /**
     * Last picked notification sound. It is set to an empty string when the picker returns no uri.
     * txtRingtoneName is bound only in getSetting, which runs when the settings tab is shown, and
     * that tab is the only place the ringtone picker is opened.
     */
    private String ringtoneUri = null;
    private TextView txtRingtoneName = null;

    private RelativeLayout layoutML = null;
    /**
     * One ChatBean per row returned by LocalMessageSvc.getLastMessageFromAll. getChatWith gives
     * the partner id used for opening or deleting a conversation.
     */
    private List<ChatBean> localChatList = new ArrayList<>();
    private ListView listViewML = null;
    private MessageListArrayAdapter adapterML;
    private List<ProfileBean> profileBeanListML = new ArrayList<ProfileBean>();

    private ListView listViewFav = null;
    private AdapterSenaraiCalon adapterFav;
    private List<ProfileBean> profileBeanListFav = new ArrayList<ProfileBean>();
    private int viewTypeFav = AdapterSenaraiCalon.TYPE_LIST;

    /**
     * Found in onCreateOptionsMenu and null before it. setAllMenuUnvisible, menuClick and
     * selectMenu all dereference them.
     */
    private MenuItem menuEdit, menuSearch, menuUpload;
    private CoordinatorLayout viewProfile, viewSetting;
    /**
     * A single progress bar shared as the empty view of the list views. selectMenu detaches it
     * from every list and attaches it to the visible one, so only that list toggles its
     * visibility.
     */
    private ProgressBar emptyList;
    /**
     * swipeContent holds the status text shown in place of the lists for an account that is not
     * active. The other three wrap the candidate, message and favourite lists.
     */
    private SwipeRefreshLayout swipeCalon, swipeMessage, swipeFav, swipeContent;

    /**
     * Kept so onCreateOptionsMenu, which runs after onCreate, can pass it to BottomBar.attach and
     * restore the selected tab.
     */
    private Bundle savedInstanceState;

    private Session sess;
    private Menu menu;
    private BottomBar mBottomBar;
    /**
     * refSession and sessionListener are kept so onDestroy can detach the persistent session
     * listener registered in validateSession.
     */
    private Firebase refSession;
    private ValueEventListener sessionListener;    // removed in onDestroy

    /**
     * Setup order matters. The saved search loads first, then the session, so u_id and currStatus
     * exist before validateSession and before the posted first loads run. Next come list wiring,
     * swipe handlers and the broadcast receiver and service. The first message load comes last,
     * while mBottomBar is still null, so that load skips the badge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The legacy Firebase client needs the Android context set before any Firebase reference
        // is created in this activity.
        Firebase.setAndroidContext(this);

        emptyList = (ProgressBar) findViewById(R.id.emptyList);
        // A SpinKit three-dot animation tinted blue replaces the progress bar's default
        // indeterminate drawable.
        ThreeBounce animation = new ThreeBounce();
        animation.setColor(ContextCompat.getColor(this, R.color.Blue));
        emptyList.setIndeterminateDrawable(animation);
        viewProfile = (CoordinatorLayout) findViewById(R.id.frame_profile);
        viewSetting = (CoordinatorLayout) findViewById(R.id.frame_setting);

        //Load Carian Profile
        LocalSearchSvc searchSvc = new LocalSearchSvc(getApplicationContext());
        // The saved search replaces the empty default only when the store has one.
        searchSvc.open();
        if (searchSvc.getProfileSearch() != null) {
            profileSearch = searchSvc.getProfileSearch();
        }
        searchSvc.close();

        // Utils.getSession builds the session from the intent extras. u_id and currStatus are read
        // from it at once because the session listener and the first tab decisions need them.
        sess = Utils.getSession(getIntent());
        u_id = sess.getProfileBean().getUserId();
        this.savedInstanceState = savedInstanceState;
        ctx = this;
        currStatus = sess.getProfileBean().getStatus();
        validateSession();

        //Load Senarai Calon
        listViewSn = (ListView) findViewById(R.id.listCalon);
        listViewSn.setDivider(null);// to remove divider
        listViewSn.setEmptyView(emptyList);
        // A horizontal gradient from transparent to gray and back, one pixel high, draws a row
        // separator that fades at both ends.
        listViewSn.setDivider(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0, Color.GRAY, 0}));
        listViewSn.setDividerHeight(1);
        listViewSn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapterSn is built on profileBeanListSn in filterSearch, so the clicked position
                // indexes the same list.
                if (!profileBeanListSn.isEmpty()) {
                    ProfileBean profileBean = profileBeanListSn.get(position);

                    // The chosen profile goes to the profile screen as Gson JSON under
                    // "CalonSess". The session goes as its toString form under "SESSION", the same
                    // way every other screen launched here receives it.
                    Gson gson = new Gson();
                    String calonJson = gson.toJson(profileBean);
                    Intent i = new Intent(ctx, ActivityViewProfileCalon.class);
                    i.putExtra("SESSION", sess.toString());
                    i.putExtra("CalonSess", calonJson);
                    startActivity(i);
                }

            }
        });
        //End Senarai Calon

        //Load Message List
        listViewML = (ListView) findViewById(R.id.listMessage);
        // Starts with an empty list. loadLocalMessage replaces both the list and the adapter.
        adapterML = new MessageListArrayAdapter(getApplicationContext(), localChatList, sess.getProfileBean().getPremium());
        listViewML.setAdapter(adapterML);
        listViewML.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!localChatList.isEmpty()) {
                    String recepientId = localChatList.get(position).getChatWith();
                    //get recepient object
                    Firebase refUser = new Firebase(Config.FB + "user/" + recepientId);
                    // The partner's profile is read once from Firebase before the chat opens. The
                    // dialog stays up until that read succeeds or is cancelled.
                    ProgressDialog dialog = Utils.dialogStyle(new ProgressDialog(ctx),
                            "Memuat naik data.. Sila tunggu sebentar");
                    dialog.show();
                    refUser.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            ProfileBean profileBean = snapshot.getValue(ProfileBean.class);
                            if (profileBean != null) {     // null when the partner's profile is gone
                                profileBean.setUserId(recepientId);
                            }

                            //update read
                            LocalMessageSvc localMessageSvc = new LocalMessageSvc(ctx);
                            // Messages from this partner are marked read before the reload, so
                            // loadLocalMessage recounts the badge without them.
                            localMessageSvc.open();
                            localMessageSvc.updateRead(recepientId);
                            localMessageSvc.close();

                            //re-load local chat list
                            loadLocalMessage();

                            //start activity
                            Intent newIntent = new Intent(ctx, ActivityMessage.class);
                            // ActivityMessage receives the partner id under "userId" along with
                            // the session string.
                            newIntent.putExtra("SESSION", sess.toString());
                            newIntent.putExtra("userId", recepientId);
                            ctx.startActivity(newIntent);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {
                            // On a failed read the dialog is closed and the chat is not opened.
                            dialog.dismiss();
                            Toast.makeText(ctx, firebaseError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        });
        listViewML.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The partner id is captured before the dialog opens, so a message broadcast that
                // reloads the list while the dialog is showing cannot change which conversation is
                // deleted.
                final String chatWith = localChatList.get(position).getChatWith();
                new AlertDialog.Builder(ctx)
                        .setTitle("Buang")
                        .setMessage("Adakah anda ingin membuang data ini?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LocalMessageSvc localMessageSvc = new LocalMessageSvc(ctx);
                                localMessageSvc.open();
                                // Removes every locally stored message with that partner, then
                                // reloads the list and badge.
                                localMessageSvc.deleteByChatWith(chatWith);
                                localMessageSvc.close();
                                Toast.makeText(ctx, "Kemaskini telah berjaya", Toast.LENGTH_LONG).show();
                                loadLocalMessage();
                            }
                        }).setNegativeButton("No", null).show();
                return true;
            }
        });
        //End Load Message List

        //Load Fav List
        listViewFav = (ListView) findViewById(R.id.listFav);
        // Same launch path as the candidate list, indexing profileBeanListFav, which backs
        // adapterFav in GetFav.
        listViewFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!profileBeanListFav.isEmpty()) {
                    ProfileBean profileBean = profileBeanListFav.get(position);
                    Gson gson = new Gson();
                    String calonJson = gson.toJson(profileBean);
                    Intent i = new Intent(ctx, ActivityViewProfileCalon.class);
                    i.putExtra("SESSION", sess.toString());
                    i.putExtra("CalonSess", calonJson);
                    ctx.startActivity(i);
                }

            }
        });
        listViewFav.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The profile is captured at long press, and the same position later picks the
                // adapter row to drop.
                final ProfileBean ob = profileBeanListFav.get(position);
                new android.app.AlertDialog.Builder(ctx)
                        .setTitle("Buang")
                        .setMessage("Adakah anda ingin membuang data ini?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LocalFavSvc favSvc = new LocalFavSvc(ctx);
                                favSvc.open();
                                // The favourite is removed from the local store, and the row is
                                // taken out of adapterFav directly instead of running another
                                // GetFav round of Firebase reads.
                                favSvc.delete(ob.getUserId());
                                favSvc.close();
                                Toast.makeText(ctx, "Kemaskini telah berjaya", Toast.LENGTH_LONG).show();
                                adapterFav.remove(adapterFav.getItem(position));
                                adapterFav.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                return true;
            }
        });
        //End Load Fav List

        //Swipe
        swipeCalon = (SwipeRefreshLayout) findViewById(R.id.swipe_calon);
        swipeMessage = (SwipeRefreshLayout) findViewById(R.id.swipe_message);
        swipeFav = (SwipeRefreshLayout) findViewById(R.id.swipe_fav);
        swipeContent = (SwipeRefreshLayout) findViewById(R.id.swipe_content);

        // Gives the same green background to the refresh spinner of all four swipe containers.
        swipeCalon.setProgressBackgroundColorSchemeColor(Color.GREEN);
        swipeMessage.setProgressBackgroundColorSchemeColor(Color.GREEN);
        swipeFav.setProgressBackgroundColorSchemeColor(Color.GREEN);
        swipeContent.setProgressBackgroundColorSchemeColor(Color.GREEN);

        // Stays hidden until selectMenu finds an account that is not active.
        swipeContent.setVisibility(View.GONE);
        swipeFav.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //read local data
                LocalFavSvc favSvc = new LocalFavSvc(ctx);
                // GetFav issues one asynchronous read per favourite. setRefreshing(false) here
                // runs right away, before any of those reads return.
                favSvc.open();
                List<Favourite> list = favSvc.getAll();
                favSvc.close();
                GetFav(list);
                swipeFav.setRefreshing(false);
                listViewFav.setVisibility(View.VISIBLE);
            }
        });
        //swipe message
        swipeMessage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting MessageService again while it runs delivers another start request to
                // it. The local list reloads now, and messages the service stores later arrive
                // through mMessageReceiver.
                swipeMessage.setRefreshing(false);
                startService(new Intent(ctx, MessageService.class));
                loadLocalMessage();
            }
        });
        //direct execute;
        swipeFav.post(new Runnable() {
            // Posting queues the first favourites load on the UI thread after the current setup
            // work finishes.
            @Override
            public void run() {
                LocalFavSvc favSvc = new LocalFavSvc(ctx);
                favSvc.open();
                List<Favourite> list = favSvc.getAll();
                GetFav(list);
                favSvc.close();
                swipeFav.setRefreshing(false);
                listViewFav.setVisibility(View.VISIBLE);
            }
        });
        //List calon
        swipeCalon.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only ACTIVE accounts fetch candidates. Otherwise the spinner is hidden because
                // selectMenu shows status content in place of the list.
                if (!currStatus.equals(Status.ACTIVE)) {
                    emptyList.setVisibility(View.GONE);
                } else {
                    new LoadCalonList().execute();
                }
            }
        });
        //direct execute;
        swipeCalon.post(new Runnable() {
            @Override
            public void run() {
                // setRefreshing(true) only shows the spinner and does not call the refresh
                // listener, so LoadCalonList is started explicitly here.
                if (!currStatus.equals(Status.ACTIVE)) {
                    emptyList.setVisibility(View.GONE);
                } else {
                    swipeCalon.setRefreshing(true);
                    new LoadCalonList().execute();
                }

            }
        });
        //End swipe

        //Broadcast
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("BROADCAST_MESSAGE"));
        // Starts MessageService only when isMyServiceRunning finds no running instance of it.
        if (!isMyServiceRunning(MessageService.class)) {
            Intent svc = new Intent(ctx, MessageService.class);
            startService(svc);
        }
        // mBottomBar is still null here, so this first load fills the list without touching the
        // badge.
        loadLocalMessage();
    }

    @Override
    protected void onDestroy() {
        // The local broadcast receiver and the persistent session listener are both detached
        // before the activity is torn down.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        refSession.removeEventListener(sessionListener);
        super.onDestroy();
    }

    //Broadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Handles "BROADCAST_MESSAGE". It first answers with a "RUNNING" local broadcast, then
        // reloads the message list and badge from the local store.
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intentRunning = new Intent("RUNNING");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentRunning);
            loadLocalMessage();
        }
    };

    /**
     * Scans every running service the ActivityManager reports, with no limit, and compares fully
     * qualified class names. It returns false when no entry matches.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    //End Broadcast

    private void validateSession() {
        // A persistent listener on the signed-in user's Firebase record. Every change there
        // replaces the session profile. The user id is restored by hand because it is the node
        // key, not a field of the value.
        String userPath = Config.FB + "user/" + u_id;
        refSession = new Firebase(userPath);
        sessionListener = refSession.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ProfileBean profileBean = snapshot.getValue(ProfileBean.class);
                profileBean.setUserId(u_id);
                sess.setProfileBean(profileBean);

                // The local block store is cleared and refilled from the profile's blocklist map,
                // so the next LoadCalonList reads the current entries. For example, a map entry k1
                // to u42 becomes one BlockBean with push id k1 and user id u42.
                LocalBlockListSvc bls = new LocalBlockListSvc(ctx);
                bls.open();
                bls.deleteAll();

                Map<String, String> mapb = sess.getProfileBean().getBlocklist();
                if (mapb != null) {
                    for (String key : mapb.keySet()) {
                        BlockBean bean = new BlockBean();
                        bean.setPushId(key);
                        bean.setU_id(mapb.get(key));
                        bls.insert(bean);
                    }
                }

                bls.close();

                // The session goes through Gson to JSON and back through Jackson, with field
                // visibility and unknown properties ignored, giving a new Session object. If
                // Jackson throws, sess keeps the object it had before, and either way the JSON is
                // stored on it as its session string.
                Gson gson = new Gson();
                String sessionString = gson.toJson(sess);
                ObjectMapper mapper = new ObjectMapper();
                mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    sess = mapper.readValue(sessionString, new TypeReference<Session>() {
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sess.setSessionString(sessionString);
                //assign status
                currStatus = sess.getProfileBean().getStatus();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Hides the three action items. Each tab selection starts from this state, and selectMenu
     * turns search back on only for the candidate tab.
     */
    private void setAllMenuUnvisible() {
        menuEdit.setVisible(false);
        menuSearch.setVisible(false);
        menuUpload.setVisible(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mBottomBar.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        menuEdit = menu.findItem(R.id.menu_edit);
        menuSearch = menu.findItem(R.id.menu_search);
        menuUpload = menu.findItem(R.id.menu_upload);
        setAllMenuUnvisible();

        mBottomBar = BottomBar.attach(this, savedInstanceState);
        // Fixed-mode bar with no top offset, blue active tab and items inflated from
        // bottombar_menu.
        mBottomBar.useFixedMode();
        mBottomBar.noTopOffset();
        mBottomBar.setActiveTabColor(activeTabColor);
        mBottomBar.setItems(R.menu.bottombar_menu);
        // Reselecting a tab runs the same path as selecting it, so tapping the current tab
        // refreshes its view and badge.
        mBottomBar.setOnMenuTabClickListener(
                new OnMenuTabClickListener() {
                    @Override
                    public void onMenuTabSelected(@IdRes int menuItemId) {
                        setAllMenuUnvisible();
                        selectMenu(menuItemId);
                    }

                    @Override
                    public void onMenuTabReSelected(@IdRes int menuItemId) {
                        setAllMenuUnvisible();
                        selectMenu(menuItemId);
                    }
                });
        int color = R.color.WhiteSmoke;
        // Tab indexes 0 to 3 all get the same background colour.
        mBottomBar.mapColorForTab(0, ContextCompat.getColor(this, color));
        mBottomBar.mapColorForTab(1, ContextCompat.getColor(this, color));
        mBottomBar.mapColorForTab(2, ContextCompat.getColor(this, color));
        mBottomBar.mapColorForTab(3, ContextCompat.getColor(this, color));
        LocalMessageSvc localMs = new LocalMessageSvc(ctx);
        localMs.open();
        // The badge sits on tab index 1 and starts at the current unread count. The count is then
        // read again, and messsageNotificationTrigger hides the badge when it is zero.
        unreadMessages = mBottomBar.makeBadgeForTabAt(1, Color.RED, localMs.countAllUnreadMessage());
        unreadMessages.setAutoShowAfterUnSelection(true);
        localMs.open();
        int count = localMs.countAllUnreadMessage();
        messsageNotificationTrigger(count);
        localMs.close();

        // The click handlers need the three menu items found above, so this runs after they are
        // assigned.
        menuClick();
        this.menu = menu;
        return true;
    }

    private void menuClick() {
        // Each handler returns false, so the framework still treats the item click as unhandled
        // and continues its normal menu processing.
        menuEdit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(ctx, ActivityUpdateProfile.class);
                intent.putExtra("SESSION", sess.toString());
                intent.putExtra("EDIT", "true");
                ctx.startActivity(intent);
                return false;
            }
        });

        menuUpload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the gallery for an image, and the result comes back to onActivityResult
                // under RESULT_LOAD_IMAGE.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
                return false;
            }
        });

        menuSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                DialogFilterSearch();
                return false;
            }
        });
    }

    /**
     * Recounts unread messages, hides every container and resets every spinner, then shows the
     * single view that matches the tab id. An account that is not active then gets an override: on
     * the candidate tab swipeCalon is hidden again and only the status text remains, while on the
     * message tab the message list, the status text and the spinner all stay visible.
     */
    private void selectMenu(int menuItemId) {
        LocalMessageSvc localMs = new LocalMessageSvc(ctx);
        localMs.open();
        int count = localMs.countAllUnreadMessage();
        messsageNotificationTrigger(count);
        localMs.close();

        viewProfile.setVisibility(View.GONE);
        viewSetting.setVisibility(View.GONE);
        swipeCalon.setVisibility(View.GONE);
        swipeMessage.setVisibility(View.GONE);
        swipeFav.setVisibility(View.GONE);
        swipeContent.setVisibility(View.GONE);

        // Clears any refresh spinner left running by a tab that is now hidden.
        swipeCalon.setRefreshing(false);
        swipeMessage.setRefreshing(false);
        swipeFav.setRefreshing(false);
        swipeContent.setRefreshing(false);

        emptyList.setVisibility(View.GONE);

        // Detaching the shared empty view from every list first ensures that only the list
        // attached below drives its visibility.
        listViewFav.setEmptyView(null);
        listViewML.setEmptyView(null);
        listViewSn.setEmptyView(null);

        if (menuItemId == R.id.btm_senarai) {
            getSupportActionBar().setTitle(Message.MENU_PROFILE_LIST);
            menuSearch.setVisible(true);
            swipeCalon.setVisibility(View.VISIBLE);
            listViewSn.setEmptyView(emptyList);
        }
        if (menuItemId == R.id.btm_message) {
            getSupportActionBar().setTitle(Message.MENU_MESSAGE_LIST);
            swipeMessage.setVisibility(View.VISIBLE);
            listViewML.setEmptyView(emptyList);
        }
        if (menuItemId == R.id.btm_fav) {
            getSupportActionBar().setTitle(Message.MENU_FAV_LIST);
            swipeFav.setVisibility(View.VISIBLE);
            listViewFav.setEmptyView(emptyList);
        }
        // getSetting rebinds the settings widgets each time this tab is chosen, so they reflect
        // the current session and stored settings.
        if (menuItemId == R.id.btm_setting) {
            getSupportActionBar().setTitle(Message.MENU_CONFIG);
            viewSetting.setVisibility(View.VISIBLE);
            getSetting();
        }

        // Applied after the per-tab views, so it overrides what those branches made visible.
        if (!currStatus.equals(Status.ACTIVE)) {
            emptyList.setVisibility(View.VISIBLE);

            swipeContent.setVisibility(View.VISIBLE);
            if (menuItemId == R.id.btm_senarai) {
                swipeCalon.setVisibility(View.GONE);
                emptyList.setVisibility(View.GONE);
            }
            if (menuItemId == R.id.btm_fav) {
                swipeFav.setVisibility(View.GONE);
                emptyList.setVisibility(View.GONE);
            }
            if (menuItemId == R.id.btm_setting) {
                emptyList.setVisibility(View.GONE);
            }
            // The status text is read once per tab switch from a home node keyed by the status
            // name. It is rendered as HTML and made scrollable.
            Firebase refHomeContent = new Firebase(Config.FB + "/home/status/" + currStatus.toString());
            refHomeContent.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {     // no text for this status
                        return;
                    }
                    TextView txtContent = (TextView) findViewById(R.id.txt_content);
                    txtContent.setText(Html.fromHtml(dataSnapshot.getValue().toString()));
                    txtContent.setMovementMethod(new ScrollingMovementMethod());
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }
            });
        }

    }

    /**
     * Gives the pager an empty adapter, hides it, and then registers a persistent listener on the
     * user's image node. Each snapshot builds a fresh list. After each child the adapter is
     * rebuilt over the list so far, so once the loop ends the pager shows every image in the
     * snapshot.
     */
    private void loadImageList() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        viewPager = (ViewPager) findViewById(R.id.profile_img);
        imageList = new ArrayList<ImageBean>();
        adapter = new CustomAdapter(u_id, this, imageList, viewPager, true, true);
        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.GONE);


        Firebase ref = new Firebase(Config.FB + "image/" + this.sess.getProfileBean().getUserId());
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setBackgroundColor(Color.parseColor("#000000"));
                imageList = new ArrayList<ImageBean>();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    ImageBean b = postSnapshot.getValue(ImageBean.class);
                    // The child key is kept as the bean's id alongside its stored fields.
                    b.setId(postSnapshot.getKey());
                    imageList.add(b);
                    adapter = new CustomAdapter(u_id, ctx, imageList, viewPager, true, true);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Binds the dot indicator to the pager, with snapping between pages, on the same black
        // background.
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setSnap(true);
        mIndicator.setViewPager(viewPager);
        mIndicator.setBackgroundColor(Color.parseColor("#000000"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //upload image
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // Handles two results: the gallery pick under RESULT_LOAD_IMAGE, which needs non-null
            // data, and the ringtone pick under 999.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            // The content uri from the picker is resolved to a file path through the MediaStore
            // DATA column of the first row.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();

            progressDialog = new ProgressDialog(ctx);
            progressDialog = Utils.dialogStyle(progressDialog, "Memuat naik data.. Sila tunggu sebentar");
            progressDialog.show();

            // The upload uses a file uri. For a path such as /storage/x/IMG_1.jpg, filename
            // becomes IMG_1.jpg.
            Uri fileUpload = Uri.fromFile(new File(picturePath));
            filename = fileUpload.getLastPathSegment();

            // Upload listeners are attached after the task is returned. Task listeners registered
            // without an executor run on the main thread, so the dialog and toast calls inside
            // them are valid.
            final UploadTask uploadTask = ImageUpload.uploadImage(fileUpload, sess.getProfileBean().getUserId());
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    progressDialog.dismiss();
                    Toast.makeText(ctx, "Gambar anda tidak berjaya di muat naik", Toast.LENGTH_SHORT).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    Firebase refImg = new Firebase(Config.FB + "image/" +
                            sess.getProfileBean().getUserId());
                    // push adds a child with a generated key. The first field is the current image
                    // count plus one as text, so with three images loaded the new one gets "4".
                    // The bean is saved with public status.
                    refImg.push().setValue(new ImageBean(String.valueOf(imageList.size() + 1), downloadUrl.toString(),
                            filename, ImageStatus.PUBLIC));

                    Toast.makeText(ctx, "Gambar anda telah berjaya di muat naik", Toast.LENGTH_SHORT).show();

                    // Rebuilds the pager and its listener so the new image appears once Firebase
                    // reports it.
                    loadImageList();
                    progressDialog.dismiss();
                    viewPager.setCurrentItem(imageList.size());
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                }
            });
        }
        //on ringtone pick
        if (resultCode == RESULT_OK && requestCode == 999) {
            // A null picked uri, from a picker with no selection, is stored as an empty string.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) {
                this.ringtoneUri = uri.toString();
            } else {
                this.ringtoneUri = "";
            }

            // Read-modify-write of the single settings row, so only the sound uri changes.
            LocalSettingSvc settingSvc = new LocalSettingSvc(ctx);
            settingSvc.open();
            SettingBean sb = settingSvc.getSetting();
            sb.setSoundUri(this.ringtoneUri);
            settingSvc.updateSetting(sb);
            settingSvc.close();

            // The label shows the title that RingtoneManager gives for the picked uri.
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            String title = ringtone.getTitle(this);

            txtRingtoneName.setText(title);
        }
    }

    /**
     * Reads the stored settings and the local user, then binds every settings-tab widget. It runs
     * on each settings tab selection, and each set...Listener call replaces the previous handler
     * rather than adding one.
     */
    public void getSetting() {
        LocalSettingSvc dataSource = new LocalSettingSvc(this);
        dataSource.open();
        SettingBean settingBean = dataSource.getSetting();
        dataSource.close();

        LocalUserSvc local = new LocalUserSvc(this);
        local.open();
        // The local user's id is what the phone number field shows.
        String userId = local.getUser().getUserId();
        local.close();

        /*
         * Profile access
         */
        LinearLayout statusAhli = (LinearLayout) findViewById(R.id.btn_status_ahli);
        statusAhli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iv = new Intent(ctx, Board.class);
                iv.putExtra("SESSION", sess.toString());
                // Non-premium users get the "premium" board and premium users get "checkpremium",
                // the same choice made by the button below.
                if (sess.getProfileBean().getPremium().equals(Premium.NO)) {
                    iv.putExtra("BOARD", "premium");
                } else {
                    iv.putExtra("BOARD", "checkpremium");
                }

                ctx.startActivity(iv);
            }
        });

        LinearLayout aboutUs = (LinearLayout) findViewById(R.id.btn_about_us);
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iv = new Intent(ctx, Board.class);
                iv.putExtra("SESSION", sess.toString());
                iv.putExtra("BOARD", "aboutus");
                ctx.startActivity(iv);
            }
        });

        LinearLayout share = (LinearLayout) findViewById(R.id.btn_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text share of the store listing through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dorterio.procode.ndy.dorterio";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Jodoh Muslim");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        LinearLayout hp = (LinearLayout) findViewById(R.id.btn_how_to_become_premium);
        // This method only ever makes the button visible, for non-premium users. Otherwise it
        // keeps the visibility set by the layout.
        if (sess.getProfileBean().getPremium().equals(Premium.NO)) {
            hp.setVisibility(View.VISIBLE);
        }
        hp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iv = new Intent(ctx, Board.class);
                iv.putExtra("SESSION", sess.toString());
                if (sess.getProfileBean().getPremium().equals(Premium.NO)) {
                    iv.putExtra("BOARD", "premium");
                } else {
                    iv.putExtra("BOARD", "checkpremium");
                }

                ctx.startActivity(iv);
            }
        });

        LinearLayout openProfile = (LinearLayout) findViewById(R.id.btn_selectProfile);
        openProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INACTIVE accounts go to registration in edit mode with their user id.
                // REQUEST_UPDATE goes to profile update, and any other status opens the profile
                // view.
                if (sess.getProfileBean().getStatus().equals(Status.INACTIVE)) {
                    Intent intent = new Intent(ctx, ActivityRegister.class);
                    intent.putExtra("userId", sess.getProfileBean().getUserId());
                    intent.putExtra("SESSION", sess.toString());
                    intent.putExtra("EDIT", "true");
                    ctx.startActivity(intent);
                } else if (sess.getProfileBean().getStatus().equals(Status.REQUEST_UPDATE)) {
                    Intent intent = new Intent(ctx, ActivityUpdateProfile.class);
                    intent.putExtra("SESSION", sess.toString());
                    ctx.startActivity(intent);
                } else {
                    Intent iv = new Intent(ctx, ActivityViewProfile.class);
                    iv.putExtra("SESSION", sess.toString());
                    ctx.startActivity(iv);
                }
            }
        });

        TextView txtPhoneNumber = (TextView) findViewById(R.id.txt_phoneNumber);
        TextView txtStatusAhli = (TextView) findViewById(R.id.txt_statusAhli);

        txtPhoneNumber.setText(userId);
        // The label is chosen by comparing the premium flag with Premium.YES.
        txtStatusAhli.setText(sess.getProfileBean().getPremium() == Premium.YES ? "Premium" : "Biasa");
        Button btnDiaktif = (Button) findViewById(R.id.btnDiaktifAkaun);
        btnDiaktif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation a progress dialog is shown and Utils.deactivateUser is called
                // with the user id. The activity then finishes.
                new AlertDialog.Builder(ctx)
                        .setMessage("Anda pasti?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                progressDialog = new ProgressDialog(ctx);
                                progressDialog = Utils.dialogStyle(progressDialog, "Sila tunggu.. Dinyah aktifkan akaun di dalam proses");
                                progressDialog.show();

                                //destroy current local user
                                Utils.deactivateUser(ctx, u_id);
                                finish();
                            }
                        }).setNegativeButton("No", null).show();
            }
        });

        //block list
        LinearLayout btnBlock = (LinearLayout) findViewById(R.id.btn_block);
        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ib = new Intent(ctx, ActivityBlockList.class);
                ib.putExtra("SESSION", sess.toString());
                ctx.startActivity(ib);
            }
        });

        LinearLayout openRingtone = (LinearLayout) findViewById(R.id.btn_selectRingtone);
        openRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notification-type ringtone picker with the default entry shown and the silent
                // entry hidden. Its result returns under request code 999.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select ringtone for notifications:");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                startActivityForResult(intent, 999);
            }
        });

        Switch sN = (Switch) findViewById(R.id.switch_notification);
        Switch sS = (Switch) findViewById(R.id.switch_sound);
        Switch sV = (Switch) findViewById(R.id.switch_vibration);

        //Setting for ringtone
        this.txtRingtoneName = (TextView) findViewById(R.id.txt_ringtoneName);

        // The settings store keeps flags as integers, and On treats only 1 as checked. These
        // states are applied before this call attaches its switch listeners.
        sN.setChecked(On(settingBean.getNotification()));
        sS.setChecked(On(settingBean.getSound()));
        sV.setChecked(On(settingBean.getVibration()));

        // The label shows the title of the stored sound uri.
        Uri uri = Uri.parse(settingBean.getSoundUri());
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        String title = ringtone.getTitle(this);
        this.txtRingtoneName.setText(title);

        sN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch does a read-modify-write of the settings row, storing 1 or 0 in its
                // own field and leaving the others as read.
                LocalSettingSvc settingSvc = new LocalSettingSvc(ctx);
                settingSvc.open();
                SettingBean sb = settingSvc.getSetting();
                sb.setNotification(isChecked ? 1 : 0);
                settingSvc.updateSetting(sb);
                settingSvc.close();
            }
        });

        sS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalSettingSvc settingSvc = new LocalSettingSvc(ctx);
                settingSvc.open();
                SettingBean sb = settingSvc.getSetting();
                sb.setSound(isChecked ? 1 : 0);
                settingSvc.updateSetting(sb);
                settingSvc.close();
            }
        });

        sV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalSettingSvc settingSvc = new LocalSettingSvc(ctx);
                settingSvc.open();
                SettingBean sb = settingSvc.getSetting();
                sb.setVibration(isChecked ? 1 : 0);
                settingSvc.updateSetting(sb);
                settingSvc.close();
            }
        });
        //image picture

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.onloading)
                .showImageForEmptyUri(R.drawable.i8_profile_photo)
                .showImageOnFail(R.drawable.fail)
                .build();
        // The avatar loads through Universal Image Loader with memory and disk caching.
        // Placeholders appear while loading, for an empty uri and on failure.
        ImageView profileImg = (ImageView) findViewById(R.id.img_profile);
        ImageLoader imgLSetting = ImageLoader.getInstance();
        imgLSetting.displayImage(sess.getProfileBean().getAvatar(), profileImg, defaultOptions);

    }

    /**
     * Maps the stored integer flag to a boolean: 1 gives true, and any other value, such as 0 or
     * 2, gives false.
     */
    private Boolean On(int value) {
        return value == 1 ? true : false;
    }

    /**
     * Builds the search dialog, fills its spinners, restores the saved criteria and keeps the age
     * range ordered. On search, a non-premium user is sent to the premium board, and a premium
     * user's criteria are saved before the candidate list reloads. The dialog is closed in both
     * cases.
     */
    private void DialogFilterSearch() {
        final Dialog dialog = new Dialog(ctx);
        dialog.setTitle("Carian");
        dialog.setContentView(R.layout.dialog_search);

        //setup
        intializeAge(dialog);
        // The spinners get their adapters and multi-select items before the saved values below are
        // applied to them.
        initalizeStatus(dialog);
        initalizeNegeri(dialog);
        initalizeSchool(dialog);

        dialog.show();

        final Button btnSearch = (Button) dialog.findViewById(R.id.btn_search);

        final Spinner spinnerStatus = (Spinner) dialog.findViewById(R.id.spinner_status);
        final Spinner spinnerAge1 = (Spinner) dialog.findViewById(R.id.spinner_age1);
        final Spinner spinnerAge2 = (Spinner) dialog.findViewById(R.id.spinner_age2);
        final EditText inputJob = (EditText) dialog.findViewById(R.id.input_job);
        final MultiSpinner spinnerNegeri = (MultiSpinner) dialog.findViewById(R.id.multi_spinner_location);
        final MultiSpinner spinnerSchool = (MultiSpinner) dialog.findViewById(R.id.multi_spinner_school);

        // The upper age defaults to the last entry of the age list and is overwritten when a saved
        // search exists.
        spinnerAge2.setSelection(spinnerAge2.getAdapter().getCount() - 1);

        LocalSearchSvc searchSvc = new LocalSearchSvc(getApplicationContext());
        searchSvc.open();
        ProfileSearch ps = searchSvc.getProfileSearch();

        if (ps != null) {
            String searchStatus = ps.getUserStatus();
            if (searchStatus != null) {
                // The status spinner holds the "Semua" entry at index 0 and then this same list,
                // built for the opposite sex as in initalizeStatus, so list index sn is spinner
                // position sn + 1. A saved status that matches the third list entry (sn 2) selects
                // position 3.
                List<String> statuslist = Listing.getStatusDiri(sess.getProfileBean().getSex().equals("M") ? "F" : "M");
                int sn = 0;
                for (String s : statuslist) {
                    if (s.equals(searchStatus)) {
                        spinnerStatus.setSelection(sn + 1);
                        break;
                    }
                    sn++;
                }
            }
            spinnerAge1.setSelection(ps.getAge1());
            spinnerAge2.setSelection(ps.getAge2());
            if (ps.getJob() != null && !ps.getJob().toString().isEmpty()) {
                inputJob.setText(ps.getJob());
            }
        }
        searchSvc.close();

        spinnerAge1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Both age spinners share one adapter, so the same position means the same age. If
                // the lower bound passes the upper, the upper moves to the lower's position:
                // choosing 30 while the upper is 25 sets the upper to 30.
                int age1 = Integer.parseInt(spinnerAge1.getSelectedItem().toString());
                int age2 = Integer.parseInt(spinnerAge2.getSelectedItem().toString());
                if (age1 > age2) {
                    spinnerAge2.setSelection(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spinnerAge2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The mirror rule: an upper bound chosen below the lower pulls the lower down to
                // the same position.
                int age1 = Integer.parseInt(spinnerAge1.getSelectedItem().toString());
                int age2 = Integer.parseInt(spinnerAge2.getSelectedItem().toString());
                if (age1 > age2) {
                    spinnerAge1.setSelection(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sess.getProfileBean().getPremium().equals(Premium.NO)) {
                    Intent iv = new Intent(ctx, Board.class);
                    iv.putExtra("SESSION", sess.toString());
                    iv.putExtra("BOARD", "premium");
                    ctx.startActivity(iv);
                } else {
                    // Status, both age bounds and the job text are copied from the dialog into the
                    // field that gets persisted.
                    profileSearch.setUserStatus(spinnerStatus.getSelectedItem().toString());
                    profileSearch.setAge1(Integer.parseInt(spinnerAge1.getSelectedItem().toString()));
                    profileSearch.setAge2(Integer.parseInt(spinnerAge2.getSelectedItem().toString()));
                    profileSearch.setJob(inputJob.getText().toString());

                    List<String> listNegeri = new ArrayList<>();
                    for (NegeriBean negeri : sess.getSessionNegeri()) {
                        // A state counts as selected when its name appears in the multi-spinner's
                        // selected text. Each selected state is stored as its id minus one in
                        // brackets, so selecting ids 1 and 5 gives "[[0], [4]]". filterSearch then
                        // keeps a profile whose negeri is 5 because the string contains "[4]".
                        if (spinnerNegeri.getSelectedItem().toString().contains(negeri.getName()))
                            listNegeri.add("[" + (negeri.getId() - 1) + "]");
                    }

                    // With nothing selected the "Semua" value is stored, and filterSearch treats
                    // that value as no state filter.
                    String saveNegeriChache = "Semua";
                    if (!listNegeri.isEmpty()) {
                        saveNegeriChache = listNegeri.toString();
                    }
                    profileSearch.setNegeri(saveNegeriChache);

                    List<String> listSchool = new ArrayList<>();
                    for (String school : Listing.getPendidikan()) {
                        // Schools are stored the same way, as bracketed names, for example "[[A],
                        // [B]]", and filterSearch matches "[" + school + "]" against that string.
                        if (spinnerSchool.getSelectedItem().toString().contains(school))
                            listSchool.add("[" + school + "]");
                    }

                    String saveSchoolChache = "Semua";
                    if (!listSchool.isEmpty()) {
                        saveSchoolChache = listSchool.toString();
                    }
                    profileSearch.setSchool(saveSchoolChache);

                    LocalSearchSvc searchSvc = new LocalSearchSvc(ctx);
                    searchSvc.open();
                    // Updates the saved search when one exists and creates it otherwise.
                    // LoadCalonList then reads these criteria back when its query returns.
                    if (searchSvc.getProfileSearch() != null) {
                        searchSvc.update(profileSearch);
                    } else {
                        searchSvc.create(profileSearch);
                    }
                    searchSvc.close();
                    new LoadCalonList().execute();
                }
                dialog.dismiss();
            }
        });


    }

    /**
     * Works on a copy of profileBeanListSn and narrows it step by step. Age uses an inclusive
     * range, so with bounds 25 and 30 an age of 30 stays and 31 goes. Status applies unless
     * "Semua", state and school apply unless null or "Semua", and job is a case-insensitive
     * substring match. A null criteria object leaves the list unfiltered.
     */
    private void filterSearch(ProfileSearch ps) {
        if (ps != null) {
            List<ProfileBean> tempprofileBeanListSn = new ArrayList<>();
            for (ProfileBean pb : profileBeanListSn) {
                tempprofileBeanListSn.add(pb);
            }

            for (Iterator<ProfileBean> iterator = tempprofileBeanListSn.iterator(); iterator.hasNext(); ) {
                ProfileBean p = iterator.next();
                // The age was set by LoadCalonList from the birth field before this runs.
                if (p.getAge() < ps.getAge1() || p.getAge() > ps.getAge2()) {
                    iterator.remove();
                }
            }

            if (!ps.getUserStatus().equalsIgnoreCase("Semua")) {
                for (Iterator<ProfileBean> iterator = tempprofileBeanListSn.iterator(); iterator.hasNext(); ) {
                    ProfileBean p = iterator.next();
                    if (!p.getUserStatus().equalsIgnoreCase(ps.getUserStatus())) {
                        iterator.remove();
                    }
                }
            }
            if (ps.getNegeri() != null) {
                if (!ps.getNegeri().trim().equalsIgnoreCase("Semua")) {
                    for (Iterator<ProfileBean> iterator = tempprofileBeanListSn.iterator(); iterator.hasNext(); ) {
                        ProfileBean p = iterator.next();
                        if (!ps.getNegeri().contains("[" + String.valueOf((p.getNegeri() - 1)) + "]")) {
                            iterator.remove();
                        }
                    }
                }
            }
            if (ps.getSchool() != null) {
                if (!ps.getSchool().trim().equalsIgnoreCase("Semua")) {
                    for (Iterator<ProfileBean> iterator = tempprofileBeanListSn.iterator(); iterator.hasNext(); ) {
                        ProfileBean p = iterator.next();
                        if (!ps.getSchool().contains("[" + p.getSchool() + "]")) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (ps.getJob() != null && !ps.getJob().isEmpty()) {
                for (Iterator<ProfileBean> iterator = tempprofileBeanListSn.iterator(); iterator.hasNext(); ) {
                    ProfileBean p = iterator.next();
                    if (!p.getJob().toLowerCase().contains(ps.getJob().toLowerCase())) {
                        iterator.remove();
                    }
                }
            }

            // The filtered copy replaces the backing list before the new adapter is built on it,
            // so click positions index the rows shown.
            profileBeanListSn = tempprofileBeanListSn;
            adapterSn = new AdapterSenaraiCalon2(getApplicationContext(), profileBeanListSn, sess.getSessionNegeri(), sess.getProfileBean().getPremium());
            listViewSn.setAdapter(adapterSn);
        } else {
            adapterSn = new AdapterSenaraiCalon2(getApplicationContext(), profileBeanListSn, sess.getSessionNegeri(), sess.getProfileBean().getPremium());
            listViewSn.setAdapter(adapterSn);
        }
    }

    /**
     * The first entry is "Semua", followed by the statuses for the opposite sex: an "M" user gets
     * the "F" list and any other value gets the "M" list.
     */
    private void initalizeStatus(Dialog dialog) {
        List<String> list = new ArrayList<>();
        list.add("Semua");
        list.addAll(Listing.getStatusDiri(sess.getProfileBean().getSex().equals("M") ? "F" : "M"));
        ArrayAdapter<String> adapterSn = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_status);
        adapterSn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSn);
    }

    /**
     * Fills the state multi-spinner from the session's state names and passes the saved state
     * string as its initial selection when a saved search exists. Nothing is set up when the
     * session has no states.
     */
    private void initalizeNegeri(Dialog dialog) {
        List<String> list = new ArrayList<>();
        if (!sess.getSessionNegeri().isEmpty()) {
            for (NegeriBean n : sess.getSessionNegeri()) {
                list.add(n.getName());
            }
            ArrayAdapter<String> adapterSn = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            MultiSpinner multiSpinner = (MultiSpinner) dialog.findViewById(R.id.multi_spinner_location);
            LocalSearchSvc lsv = new LocalSearchSvc(ctx);
            lsv.open();
            if (lsv.getProfileSearch() != null) {
                multiSpinner.setItems(list, "Semua", new MultiSpinner.MultiSpinnerListener() {
                    public void onItemsSelected(boolean[] selected) {

                    }
                }, lsv.getProfileSearch().getNegeri());
            } else {
                multiSpinner.setItems(list, "Semua", new MultiSpinner.MultiSpinnerListener() {
                    public void onItemsSelected(boolean[] selected) {

                    }
                }, null);
            }
            lsv.close();
        }
    }

    /**
     * Fills the school multi-spinner from Listing.getPendidikan and passes the saved school string
     * as its initial selection when a saved search exists.
     */
    private void initalizeSchool(Dialog dialog) {
        MultiSpinner multiSpinner = (MultiSpinner) dialog.findViewById(R.id.multi_spinner_school);
        LocalSearchSvc lsv = new LocalSearchSvc(ctx);
        lsv.open();
        if (lsv.getProfileSearch() != null) {
            multiSpinner.setItems(Listing.getPendidikan(), "Semua", new MultiSpinner.MultiSpinnerListener() {
                public void onItemsSelected(boolean[] selected) {

                }
            }, lsv.getProfileSearch().getSchool());
        } else {
            multiSpinner.setItems(Listing.getPendidikan(), "Semua", new MultiSpinner.MultiSpinnerListener() {
                public void onItemsSelected(boolean[] selected) {

                }
            }, null);
        }
        lsv.close();
    }

    /**
     * Both age spinners share one adapter, which the age listeners in DialogFilterSearch rely on
     * to compare positions.
     */
    private void intializeAge(Dialog dialog) {
        ArrayAdapter<Integer> adapterSn = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, Listing.getAgeList());
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_age1);
        adapterSn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSn);

        Spinner spinner2 = (Spinner) dialog.findViewById(R.id.spinner_age2);
        adapterSn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapterSn);
    }

    //Bottom Navigation
    //Notification message
    BottomBarBadge unreadMessages;

    /**
     * Replaces the chat list and adapter with fresh rows from the local store. The badge is
     * updated only once mBottomBar exists, that is, after onCreateOptionsMenu. The store is closed
     * only after the count is read.
     */
    private void loadLocalMessage() {
        localChatList = new ArrayList<>();
        LocalMessageSvc localMs = new LocalMessageSvc(ctx);
        localMs.open();
        localChatList = localMs.getLastMessageFromAll();

        adapterML = new MessageListArrayAdapter(getApplicationContext(), localChatList, sess.getProfileBean().getPremium());
        listViewML.setAdapter(adapterML);

        //notify user
        if (mBottomBar != null) {
            int count = localMs.countAllUnreadMessage();
            messsageNotificationTrigger(count);
        }
        localMs.close();
    }

    //Load Data Favourite

    private void GetFav(List<Favourite> list) {
        // Issues one single-value read per favourite. Replies arrive in any order, and each
        // accepted profile is appended and the adapter rebuilt, so rows follow reply order.
        // Profiles whose record is missing, or that are blocked in either direction, are left out.
        profileBeanListFav = new ArrayList<>();
        for (final Favourite ob : list) {
            Firebase refUser = new Firebase(Config.FB + "user/" + ob.getUserId());
            refUser.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    ProfileBean calonProfile = snapshot.getValue(ProfileBean.class);
                    if (calonProfile == null) {     // that user's record is gone
                        return;
                    }
                    calonProfile.setUserId(ob.getUserId());
                    Boolean restrictedUser = false;

                    // A favourite is hidden when this user's blocklist contains its id or its
                    // blocklist contains this user's id. Both maps hold user ids as values.
                    HashMap<String, String> myblockList = sess.getProfileBean().getBlocklist();
                    HashMap<String, String> cblockList = calonProfile.getBlocklist();
                    if (myblockList != null) {
                        restrictedUser = myblockList.containsValue(calonProfile.getUserId());
                    }
                    if (!restrictedUser && cblockList != null) {
                        restrictedUser = cblockList.containsValue(sess.getProfileBean().getUserId());
                    }

                    if (!restrictedUser) {
                        profileBeanListFav.add(calonProfile);
                        adapterFav = new AdapterSenaraiCalon(getApplicationContext(), profileBeanListFav,
                                sess.getSessionNegeri(), sess.getProfileBean().getPremium());
                        listViewFav.setAdapter(adapterFav);
                        swipeFav.setRefreshing(false);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Toast.makeText(ctx, firebaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * doInBackground reads the local block store off the main thread, then only registers the
     * Firebase query and returns null. The list is built later in the query callback, which the
     * legacy Firebase client delivers on the main thread, so onPostExecute runs before the results
     * are in.
     */
    private class LoadCalonList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            myBlockList = new HashMap();
            LocalBlockListSvc blockSvc = new LocalBlockListSvc(ctx);
            blockSvc.open();
            List<BlockBean> listbb = blockSvc.getAll();
            blockSvc.close();
            for (BlockBean bb : listbb) {
                myBlockList.put(bb.getPushId(), bb.getU_id());
            }

            // A new list is allocated here, while the adapter keeps showing the previous list
            // until filterSearch installs the new one.
            profileBeanListSn = new ArrayList<>();
            if (sess.getProfileBean().getSex().equals("M")) {

            }
            Firebase refUser = new Firebase(Config.FB + "user");
            // Users come back ordered by lastOnline ascending. The reverse below puts the most
            // recently online first.
            Query query = refUser.orderByChild("lastOnline");
            query.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        try {
                            // A user is kept only with a non-null status, the opposite sex, ACTIVE
                            // status, and no block in either direction: their blocklist must not
                            // contain u_id, and myBlockList must not contain their id.
                            ProfileBean calonBean = postSnapshot.getValue(ProfileBean.class);
                            calonBean.setUserId(postSnapshot.getKey());
                            if (calonBean.getStatus() != null) {
                                if (!calonBean.getSex().equals(sess.getProfileBean().getSex())) {
                                    if (calonBean.getStatus().equals(com.dorterio.procode.ndy.dorterio.constant.Status.ACTIVE)) {
                                        Boolean isUserExistInBlockList = false;
                                        if (calonBean.getBlocklist() != null) {
                                            if (calonBean.getBlocklist().containsValue(u_id)) {
                                                isUserExistInBlockList = true;
                                            }
                                        }
                                        if (!isUserExistInBlockList) {
                                            if (myBlockList != null) {
                                                if (myBlockList.containsValue(calonBean.getUserId())) {
                                                    isUserExistInBlockList = true;
                                                }
                                            }
                                        }

                                        if (!isUserExistInBlockList) {
                                            // The age is computed from the birth field here, and
                                            // the age filter in filterSearch depends on it.
                                            calonBean.setAge(Utils.getAge(calonBean.getBorn()));
                                            profileBeanListSn.add(calonBean);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception on one child logs its key and skips only that child, so
                            // one bad record does not stop the list.
                            Log.d("firebaselog", "Error : " + postSnapshot.getKey());
                        }
                    }
                    Collections.reverse(profileBeanListSn);

                    LocalSearchSvc sm = new LocalSearchSvc(ctx);
                    sm.open();
                    // Saved criteria are read fresh from the store rather than from the
                    // profileSearch field. A null result gives an unfiltered list.
                    filterSearch(sm.getProfileSearch());
                    sm.close();
                    swipeCalon.setRefreshing(false);
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    // On a cancelled query the spinner stops and the previous list stays.
                    swipeCalon.setRefreshing(false);
                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }

    /**
     * Does nothing until the badge exists. A count above zero is set and shown, and zero hides the
     * badge. notify must be called while holding the badge's monitor, which is why it sits in a
     * synchronized block; it wakes one thread waiting on that monitor.
     */
    private void messsageNotificationTrigger(int count) {
        if (unreadMessages != null) {
            unreadMessages.setVisibility(View.VISIBLE);
            if (count > 0) {
                unreadMessages.setCount(count);
                unreadMessages.show();
            } else {
                unreadMessages.hide();
            }
            synchronized (unreadMessages) {
                unreadMessages.notify();
            }
        }
    }
}
