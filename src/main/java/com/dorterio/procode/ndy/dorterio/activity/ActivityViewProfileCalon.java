/*
 * Shows another member's profile. The profile comes either as JSON in the CalonSess extra or from
 * a single read of the user node keyed by the userId extra. setProfileView then either fills the
 * views or swaps in a not-found page when one side has blocked the other or the account is not
 * active. The favourite button toggles a local record, the block button writes to the viewer's
 * remote blocklist and then the local one, and the message button offers a greeting or a chat.
 * Profile images stream into a ViewPager through a listener that onDestroy removes, and the
 * premium flags of both sides decide which text and actions are open.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.CustomAdapter;
import com.dorterio.procode.ndy.dorterio.adapter.ItemListArrayAdapter;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.Favourite;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.dorterio.procode.ndy.dorterio.bean.Item;
import com.dorterio.procode.ndy.dorterio.bean.PlaceBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Message;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalFavSvc;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityViewProfileCalon extends AppCompatActivity {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private CirclePageIndicator mIndicator;
    private List<ImageBean> imageList;

    private Session sess;
    private TextView name, userStatus, born, job, aboutMe, candidateCriteria, location, school,
            vape, jobSector, smoke, uheight, uweight;
    private Button btn_block;
    private FloatingActionButton btn_message, btn_favourite;
    /**
     * JSON of the viewed profile, either taken from the intent or built from the fetched
     * ProfileBean; the favourite toggle stores this string with the record.
     */
    private String calonJson = null;

    /**
     * Id of the viewed member, used for favourites, blocking, chat and images; it is set from the
     * userId extra on the fetch path and from the parsed profile in setProfileView.
     */
    private String recepientId = null;
    /**
     * Set only in setProfileView; the greeting message is pushed under this id.
     */
    private String calonUid = null;
    private ProgressDialog dialog;
    /**
     * Kept with imageListener so onDestroy can detach the persistent image listener; both stay
     * null until loadImageList runs.
     */
    private Firebase imageRef;
    private ValueEventListener imageListener;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile_calon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Message.TITLE_VIEW_PROFILE_CALON);

        // The viewer's session drives the block path, the premium checks and the SESSION extra
        // passed to every activity started here.
        Intent i = getIntent();
        this.sess = Utils.getSession(i);
        this.calonJson = i.getStringExtra("CalonSess");


        this.btn_message = (FloatingActionButton) findViewById(R.id.btn_message);
        this.btn_favourite = (FloatingActionButton) findViewById(R.id.btn_favourite);
        this.btn_block = (Button) findViewById(R.id.btn_block);

        btn_favourite.setColorFilter(Color.GRAY);
        btn_message.setColorFilter(Color.WHITE);

          // Without JSON the profile is read once from the user node, so setProfileView runs later
          // in the callback, and the favourite lookup below runs before the views are filled.
          if(calonJson == null || calonJson.isEmpty()){
              this.recepientId = i.getStringExtra("userId");

              Firebase refUser = new Firebase(Config.FB_USER+"/"+recepientId);

              this.dialog = new ProgressDialog(this);
              dialog = Utils.dialogStyle(dialog,"Memuat naik data.. Sila tunggu sebentar");

              dialog.show();

              refUser.addListenerForSingleValueEvent(new ValueEventListener() {
                  @Override
                  public void onDataChange(DataSnapshot ds) {

                      ProfileBean profileBean = ds.getValue(ProfileBean.class);
                      // A missing node gives null, so the not-found layout replaces the page and
                      // no profile is parsed.
                      if (profileBean == null) {
                          dialog.dismiss();
                          setContentView(R.layout.page_not_found);
                          return;
                      }
                      // The id comes from the path rather than the node body, and setProfileView
                      // reads it back out of the JSON to set calonUid and recepientId.
                      profileBean.setUserId(recepientId);
                      Gson gson = new Gson();

                      calonJson = gson.toJson(profileBean);
                      setProfileView(calonJson);

                      dialog.dismiss();
                  }

                  @Override
                  public void onCancelled(FirebaseError firebaseError) {
                      dialog.dismiss();
                      Toast.makeText(ActivityViewProfileCalon.this,firebaseError.getMessage(),Toast.LENGTH_LONG).show();

                  }
              });
          }else{
              setProfileView(calonJson);
          }



        // The star starts gray and turns yellow only when a local favourite exists for
        // recepientId; the store is opened and closed around each use.
        LocalFavSvc favSvc = new LocalFavSvc(getApplicationContext());
        favSvc.open();
        Favourite ob = favSvc.findByUserId(recepientId);
        if(ob!=null)
            btn_favourite.setColorFilter(Color.YELLOW);
        favSvc.close();

        btn_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalFavSvc favSvc = new LocalFavSvc(getApplicationContext());
                favSvc.open();
                Favourite ob = favSvc.findByUserId(recepientId);
                // Toggle: with no record, one is inserted holding the current calonJson; with an
                // existing record, it is deleted by user id.
                if(ob==null){
                    Favourite fav = new Favourite();
                    fav.setUserId(recepientId);
                    fav.setUserData(calonJson);
                    favSvc.insert(fav);
                    Toast.makeText(getApplicationContext(),"Calon telah dimasukkan ke dalam senarai kegemaran",Toast.LENGTH_SHORT).show();
                    btn_favourite.setColorFilter(Color.YELLOW);
                }
                else{
                    favSvc.delete(recepientId);
                    btn_favourite.setColorFilter(Color.GRAY);
                    Toast.makeText(getApplicationContext(),"Calon telah dibuang dari senarai kegemaran",Toast.LENGTH_SHORT).show();

                }
                favSvc.close();
            }
        });


        btn_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(ActivityViewProfileCalon.this)
                        .setMessage("Adakah anda ingin sekat pengguna ini?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                // The block is pushed under the viewer's own blocklist, with the
                                // blocked member's id as the value of a new push key.
                                Firebase ref = new Firebase(Config.FB_USER+"/"+sess.getProfileBean().getUserId()+"/blocklist");

                                ref.push().setValue(recepientId, new Firebase.CompletionListener() {
                                    @Override
                                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                        if(firebaseError!=null)
                                            Toast.makeText(ActivityViewProfileCalon.this,firebaseError.getMessage(), Toast.LENGTH_LONG).show();
                                        else {
                                            // The push key and blocked id are stored locally only
                                            // after the remote write succeeds, which keeps the
                                            // local list that setProfileView searches in step with
                                            // the remote one; the viewer is then sent to Bottom.
                                            LocalBlockListSvc bls = new LocalBlockListSvc(ActivityViewProfileCalon.this);
                                            bls.open();

                                            BlockBean b = new BlockBean();

                                            b.setPushId(firebase.getKey());
                                            b.setU_id(recepientId);
                                            bls.insert(b);

                                            bls.close();
                                            Intent i = new Intent(ActivityViewProfileCalon.this, Bottom.class);
                                            i.putExtra("SESSION", sess.toString());
                                            startActivity(i);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("No",null)
                        .show();
            }
        });
    }

    /**
     * Parses the JSON and either fills every profile view, wires the message button and starts
     * image loading, or replaces the layout with a reason message; both branches return the parsed
     * bean.
     */
    private ProfileBean setProfileView(String json){
        this.name = (TextView) findViewById(R.id.txt_name);
        this.userStatus = (TextView) findViewById(R.id.txt_user_status);
        this.born = (TextView) findViewById(R.id.txt_born);
        this.job = (TextView) findViewById(R.id.txt_job);
        this.aboutMe = (TextView) findViewById(R.id.txt_aboutMe);
        this.candidateCriteria = (TextView) findViewById(R.id.txt_candidateCriteria);
        this.location = (TextView) findViewById(R.id.txt_location);
        this.school = (TextView) findViewById(R.id.txt_school);
        this.vape = (TextView) findViewById(R.id.txt_vape);
        this.smoke = (TextView) findViewById(R.id.txt_smoke);
        this.jobSector = (TextView) findViewById(R.id.txt_job_sector);
        this.uheight = (TextView) findViewById(R.id.txt_height);
        this.uweight = (TextView) findViewById(R.id.txt_weight);

        ProfileBean calonProfile = Utils.getProfileBeanByJson(json);

        this.calonUid = calonProfile.getUserId();

        Boolean restrictedUser = false;

        // Restriction is checked both ways: the local list, keyed by push id, is searched by value
        // for the member's id, and the member's own blocklist is searched for the viewer's id, but
        // only when the first check found nothing.
        HashMap<String, String> myblockList = new HashMap<String, String>();
        HashMap<String, String> cblockList = calonProfile.getBlocklist();

        LocalBlockListSvc blockSvc = new LocalBlockListSvc(this);

        blockSvc.open();

        List<BlockBean> listbb = blockSvc.getAll();

        blockSvc.close();

        for (BlockBean bb : listbb) {
            myblockList.put(bb.getPushId(),bb.getU_id());
        }

        if (!myblockList.isEmpty()) {
            restrictedUser = myblockList.containsValue(calonProfile.getUserId());
        }
        if(!restrictedUser && cblockList!=null){
            restrictedUser = cblockList.containsValue(sess.getProfileBean().getUserId());
        }

        Status calonStatus = calonProfile.getStatus();

        // Only an unrestricted profile whose status is ACTIVE is shown; anything else falls to the
        // not-found branch.
        if (!restrictedUser && calonStatus.equals(Status.ACTIVE)) {

        // Resolves the member's negeri and daerah through the viewer's session data into the
        // PlaceBean whose names fill the location line.
        PlaceBean placeBean = Utils.getNamaNegeriDanDaerah(sess.getSessionNegeri(),
                calonProfile.getNegeri(),calonProfile.getDaerah());
        String[] nameArray = calonProfile.getName().split("\\s+");

        String name1 = null;
        // When neither side is premium, a single name word is shown: the second word, unless it is
        // bin, binti, bt or bn, in which case the first word is used. For example, "Ahmad bin Ali"
        // shows AHMAD and "Nur Aisyah" shows AISYAH.
        if(sess.getProfileBean().getPremium().equals(Premium.NO) && calonProfile.getPremium().equals(Premium.NO)) {

            if (nameArray.length>1) {
                name1 = nameArray[1].toLowerCase();
                if (name1.equals("bt") || name1.equals("bin") ||
                        name1.equals("binti") || name1.equals("bn"))
                    name.setText(nameArray[0].toUpperCase());
                else
                    name.setText(name1.toUpperCase());
            }
            else
                name.setText(nameArray[0].toUpperCase());

            // The shown word is cut to 7 characters, so MUHAMMADIAH becomes MUHAMMA; premium
            // viewers or members see the full name unchanged.
            if (name.getText().length() > 7)
                name.setText(name.getText().toString().substring(0, 7));
        }else
            name.setText(calonProfile.getName());

        Integer agec = Utils.getAge(calonProfile.getBorn());

        born.setText(agec.toString()+" tahun");


        // Pendidikan ids and their texts are parallel lists, so the index of the case-insensitive
        // id match selects the label; with no match, the school view keeps its layout text.
        int i = 0;
        for(String id : Listing.getPendidikan()){

            if(id.equalsIgnoreCase(calonProfile.getSchool())){
                school.setText("Pendidikan : "+Listing.getPendidikanText().get(i));
                break;
            }

            i++;
        }



        userStatus.setText("Status : " + calonProfile.getUserStatus());
        job.setText("Pekerjaan : " + calonProfile.getJob());
        aboutMe.setText(calonProfile.getAboutMe());
        candidateCriteria.setText(calonProfile.getCandidateCriteria());
        location.setText(placeBean.getNegeri() + " " +placeBean.getDaerah());
        vape.setText("Vape : "+calonProfile.getVape());
        smoke.setText("Merokok : "+calonProfile.getSmoke());
        jobSector.setText("Sektor Pekerjaan : "+calonProfile.getJobSector());
        uheight.setText("Tinggi : "+calonProfile.getHeight());
        uweight.setText("Berat : "+calonProfile.getWeight());

        // For two non-premium users, this overwrites the job, about-me and criteria texts set just
        // above with a premium prompt.
        if(sess.getProfileBean().getPremium().equals(Premium.NO)&& calonProfile.getPremium().equals(Premium.NO)){

            String txt = "Pekerjaan : Untuk membaca maklumat ini anda perlu menjadi Ahli Premium";
            this.aboutMe.setText(txt);
            this.candidateCriteria.setText(txt);
            this.job.setText(txt);

        }


        // Resets recepientId from the parsed profile, so on the JSON path the favourite, block,
        // chat and image code all use the id inside the JSON.
        this.recepientId = calonProfile.getUserId();



        // Each tap builds a fresh two-entry dialog; the list position decides the action, 0 for
        // the greeting and 1 for chat.
        this.btn_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // message dialog
                List<Item> list = new ArrayList<Item>();

                list.add(new Item(R.drawable.ic_salam,"Hantar Salam"));
                list.add(new Item(R.drawable.ic_mesasge,"Hantar Mesej"));

                ItemListArrayAdapter itemAdapter = new ItemListArrayAdapter(ActivityViewProfileCalon.this,list);

                DialogPlus dialog = DialogPlus.newDialog(ActivityViewProfileCalon.this)
                        .setHeader(R.layout.header)
                        .setPadding(5,5,5,5)
                        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setExpanded(true,350)
                        .setAdapter(itemAdapter)
                        .setGravity(Gravity.CENTER)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {



                                // Same premium gate as the name masking: when both sides are
                                // non-premium, either choice opens the premium board instead of
                                // messaging.
                                if(sess.getProfileBean().getPremium().equals(Premium.NO)&& calonProfile.getPremium().equals(Premium.NO)) {


                                    Intent newIntent = new Intent(ActivityViewProfileCalon.this, Board.class);
                                    newIntent.putExtra("SESSION", sess.toString());
                                    newIntent.putExtra("BOARD", "premium");
                                    startActivity(newIntent);


                                }else {

                                    if(position==0){
                                        // The greeting is pushed into the member's message node,
                                        // with chatWith set to the viewer's id and the server
                                        // supplying the created time; fromMe is 0 because the
                                        // entry sits in the receiver's node.
                                        Map<String, Object> chat = new HashMap<String,Object>();

                                        Firebase ref2 = new Firebase(Config.FB_MESSAGE+"/"+calonUid);

                                        chat.put("chatWith",sess.getProfileBean().getUserId());
                                        chat.put("message","Assalamualaikum");
                                        chat.put("created", ServerValue.TIMESTAMP);
                                        chat.put("fromMe",0);
                                        chat.put("receiverName", sess.getProfileBean().getName());

                                        ref2.push().setValue(chat);

                                        Toast.makeText(ActivityViewProfileCalon.this,"Salam telah dihantar", Toast.LENGTH_LONG).show();
                                    }

                                    if(position==1){

                                        // Chat opens ActivityMessage with the member's id and the
                                        // viewer's session.
                                        Intent newIntent = new Intent(ActivityViewProfileCalon.this, ActivityMessage.class);
                                        newIntent.putExtra("SESSION", sess.toString());
                                        newIntent.putExtra("userId", recepientId);
                                        startActivity(newIntent);
                                    }
                                }

                                // Dismissal runs after every choice, including the premium
                                // redirect.
                                dialog.dismiss();

                            }
                        })
                        .setExpanded(true)
                        .create();
                dialog.show();
                /// end of selection dialog



            }
        });


        // LOAD CALON IMAGE PROFILE
        this.loadImageList();

        return calonProfile;

    }else {
            // The not-found page takes over the whole screen, and the message is chosen in order:
            // restriction first, then the status. A status with no listed case leaves the layout's
            // default message.
            this.setContentView(R.layout.page_not_found);
            TextView message = (TextView)findViewById(R.id.message);

            if (restrictedUser)
                message.setText("Anda tidak mendapat akses untuk calon ini");
            else if(calonStatus.equals(Status.REQUEST_UPDATE))
                message.setText("Profil calon ini sedang dikemaskini, sila cuba lagi sebentar lagi.");
            else if(calonStatus.equals(Status.BLOCKED))
                message.setText("Akaun  telah di sekat.");
            else if(calonStatus.equals(Status.INACTIVE))
                message.setText("Akaun sudah tidak aktif");


            return calonProfile;
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Home closes the activity and then also runs the normal back handling.
                this.finish();
                this.onBackPressed();


                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void loadImageList(){



            // The pager starts hidden with an empty adapter and becomes visible, on a black
            // background, once the image node first reports data.
            this.viewPager = (ViewPager) findViewById(R.id.profile_img);
            imageList = new ArrayList<ImageBean>();
            adapter = new CustomAdapter(recepientId, this, imageList,viewPager,true,false);
            viewPager.setAdapter(adapter);
            viewPager.setVisibility(View.GONE);
            imageRef = new Firebase(Config.FB_IMAGE + "/" + recepientId);

            // A persistent listener, unlike the single read used for the profile, so every later
            // change to the member's images rebuilds the pager until onDestroy removes it.
            imageListener = imageRef.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    viewPager.setVisibility(View.VISIBLE);
                    viewPager.setBackgroundColor(Color.BLACK);

                    // Each change starts a new list, and for each child a new adapter over the
                    // list built so far is set. After the loop, the pager holds all the images in
                    // child order.
                    imageList = new ArrayList<ImageBean>();

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        ImageBean b = postSnapshot.getValue(ImageBean.class);
                        b.setId(postSnapshot.getKey());

                        imageList.add(b);
                        adapter = new CustomAdapter(recepientId, ActivityViewProfileCalon.this, imageList, viewPager,true,false);
                        viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                }


                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Toast.makeText(ActivityViewProfileCalon.this,firebaseError.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
            // The circle indicator is bound to the pager once, right after the listener is
            // registered.
            mIndicator =
                    (CirclePageIndicator)findViewById(R.id.indicator);
            mIndicator.setSnap(true);
            mIndicator.setViewPager(viewPager);
            mIndicator.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onDestroy() {
        // imageListener is set only together with imageRef, so the null check also covers the case
        // where the profile was never shown.
        if (imageListener != null)
            imageRef.removeEventListener(imageListener);
        super.onDestroy();
    }



}
