/*
 * Shows the signed-in user's profile from the session carried in the starting intent, and manages
 * that user's photos, which live as files in Firebase Storage with a matching record under the
 * user's "image/" node in the Realtime Database. onCreate fills the text views and calls
 * loadImageList, whose value listener rebuilds the photo pager whenever that node changes. Menu
 * actions for editing, uploading and removing are gated on the profile status read at startup. An
 * upload goes through the gallery picker, onActivityResult, a confirmation dialog, ImageUpload and
 * a pushed record. A removal deletes the stored file before its record. Both paths end by
 * reloading the list, and onDestroy detaches the listener.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.CustomAdapter;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.dorterio.procode.ndy.dorterio.bean.PlaceBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.ImageStatus;
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Message;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.ImageUpload;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityViewProfile extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private TextView name, born, job, location, school, aboutMe, smoke, vape,
            candidateCriteria,jobSector,uheight,uweight, userStatus;
    private ViewPager viewPager;
    private ScrollView scrollView;
    private CirclePageIndicator mIndicator;
    /**
     * Decoded from the launching intent in onCreate; each activity started from the menu gets it
     * back through the "SESSION" extra as the string from toString.
     */
    private Session sess;
    private String u_id;
    /**
     * Images currently in the pager, each carrying its database key as id. Each load and each
     * snapshot replaces it with a new list rather than clearing it. The upload limit, the new
     * record's number and the removal index all read this field.
     */
    private List<ImageBean> imageList;
    /**
     * Request code for the gallery pick; onActivityResult acts only on a result carrying this same
     * code.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Kept as a field because the confirmation click and the upload callbacks run after
     * onActivityResult has returned, and they read the path then.
     */
    private String picturePath;
    private ProgressDialog progressDialog;
    /**
     * Set when the upload starts and read in the success callback, where it becomes the name
     * stored in the new record.
     */
    private String filename;
    private PagerAdapter adapter;
    /**
     * Read once in onCreate, so the menu checks keep using that value for the life of this
     * activity.
     */
    private Status status;
    /**
     * The node and its listener are kept together so the listener can be detached from the node it
     * was added to, both before a new load and in onDestroy.
     */
    private Firebase imageRef;
    private ValueEventListener imageListener;

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Message.TITLE_VIEW_PROFILE);

        sess = Utils.getSession(getIntent());
        status = sess.getProfileBean().getStatus();
        // Each CustomAdapter built in loadImageList receives this id.
        u_id = sess.getProfileBean().getUserId();
        name = (TextView) findViewById(R.id.txt_name);
        userStatus = (TextView) findViewById(R.id.txt_user_status);
        born = (TextView) findViewById(R.id.txt_born);
        job = (TextView) findViewById(R.id.txt_job);
        aboutMe = (TextView) findViewById(R.id.txt_aboutMe);
        candidateCriteria = (TextView) findViewById(R.id.txt_candidateCriteria);
        location = (TextView) findViewById(R.id.txt_location);
        school = (TextView) findViewById(R.id.txt_school);
        vape = (TextView) findViewById(R.id.txt_vape);
        smoke = (TextView) findViewById(R.id.txt_smoke);
        jobSector = (TextView) findViewById(R.id.txt_job_sector);
        uheight = (TextView) findViewById(R.id.txt_height);
        uweight = (TextView) findViewById(R.id.txt_weight);

        ProfileBean profile = sess.getProfileBean();

        name.setText(profile.getName());
        // The age in years comes from the stored birth value and gets a unit suffix; for example,
        // getAge returning 30 shows "30 tahun".
        Integer age = Utils.getAge(profile.getBorn());
        born.setText(age.toString() + " tahun");
        // The raw school value is shown first; the loop below replaces it with a display label
        // when one matches.
        school.setText("Pendidikan : " + profile.getSchool());
        userStatus.setText("Status : " + profile.getUserStatus());
        job.setText("Pekerjaan : " + profile.getJob());

        aboutMe.setText(profile.getAboutMe());
        candidateCriteria.setText(profile.getCandidateCriteria());
        // Resolves the profile's negeri and daerah values against the session's negeri data into a
        // PlaceBean, whose two names are shown joined by a space.
        PlaceBean placeBean = Utils.getNamaNegeriDanDaerah(sess.getSessionNegeri(),profile.getNegeri(),profile.getDaerah());
        location.setText(placeBean.getNegeri() + " " + placeBean.getDaerah() );

        //retrieve pendidikan name
        int index = 0;
        // The id list and the text list are matched by position. If the id at position 2 equals
        // the profile's school, ignoring case, the text at position 2 is shown. When no id
        // matches, the raw value set above stays. Both lists must keep the same order, and the
        // text list must be at least as long.
        for(String id : Listing.getPendidikan())
        {
            if(id.equalsIgnoreCase(sess.getProfileBean().getSchool()))
            {
                school.setText("Pendidikan : " + Listing.getPendidikanText().get(index));
                break;
            }
            index ++;
        }

        vape.setText("Vape : " + profile.getVape());
        smoke.setText("Merokok : " + profile.getSmoke());
        jobSector.setText("Sektor Pekerjaan : " + profile.getJobSector());
        uheight.setText("Tinggi : " + profile.getHeight());
        uweight.setText("Berat : " + profile.getWeight());


        // The pager stays hidden until the listener attached here delivers its first snapshot.
        loadImageList();

    }

    /**
     * Asks for confirmation, then deletes the stored file and its database record for the image at
     * the given position. With no images loaded there is nothing to remove.
     */
    private void removeImage(Integer index) {
        // This check also guards the get calls in the click handler. The index passed in is the
        // pager's current page.
        if (imageList.isEmpty())
            return;
        //confirm delete
        new AlertDialog.Builder(this)
                .setTitle("Buang")
                .setMessage("Adakah anda ingin membuang data ini?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The file name finds the stored file inside the user's folder, while the
                        // database key finds the record. The record is removed only after the file
                        // delete succeeds, so a failed file delete leaves both in place.
                        String name = imageList.get(index).getName();
                        // The id is kept for this removal alone, so the storage success callback
                        // builds the record path from it even when another removal starts first.
                        final String removeImageId = imageList.get(index).getId();
                        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(Config.FB_STORAGE);
                        StorageReference imageFileRef = storageRef.child(sess.getProfileBean().getUserId() + "/" + name);
                        imageFileRef.delete().addOnSuccessListener(new OnSuccessListener(){
                            @Override
                            public void onSuccess(Object o) {
                                // This toast appears as soon as the file is gone, before the
                                // record removal below has completed.
                                Toast.makeText(ActivityViewProfile.this, "Kemaskini telah berjaya",Toast.LENGTH_SHORT).show();
                                //delete image record
                                Firebase removeImage = new Firebase(Config.FB + "image/" + sess.getProfileBean().getUserId() + "/" + removeImageId);
                                removeImage.removeValue(new Firebase.CompletionListener() {
                                    @Override
                                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                        // The list is reloaded whether or not removing the record
                                        // reported an error; an error is shown.
                                        if (firebaseError != null)
                                            Toast.makeText(ActivityViewProfile.this, firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                        loadImageList();
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Only the storage delete reports failure here; no record removal
                                // is attempted in this case.
                                Toast.makeText(ActivityViewProfile.this, "Unable to delete image : " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Rebuilds the pager over an empty list and listens on the user's image node, in place of the
     * listener of an earlier load. The listener fires again on every later change to that node.
     */
    private void loadImageList() {
        // Each load starts from an empty list and a hidden pager, so pictures from an earlier load
        // are not shown while the new snapshot is pending.
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        viewPager = (ViewPager) findViewById(R.id.profile_img);
        imageList = new ArrayList<>();
        adapter = new CustomAdapter(u_id,ActivityViewProfile.this, imageList, viewPager, true, true);
        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.GONE);


        // Detaching first keeps a single listener on the node, so one change rebuilds the pager
        // once instead of once per earlier load.
        if (imageListener != null)
            imageRef.removeEventListener(imageListener);
        imageRef = new Firebase(Config.FB + "image/" + sess.getProfileBean().getUserId());
        imageListener = imageRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The pager is made visible on every snapshot, including one with no children. The
                // adapter is only replaced inside the loop below, so a childless snapshot leaves
                // the pager's current adapter in place.
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setBackgroundColor(Color.BLACK);

                imageList = new ArrayList<>();

                // Each child's key becomes the bean's id, which removeImage uses to build the
                // record path. The adapter is rebuilt over the growing list at every child, so the
                // one left after the loop shows all of them. For example, three children build
                // three adapters, and the last one holds all three images.
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    ImageBean imageBean = postSnapshot.getValue(ImageBean.class);
                    imageBean.setId(postSnapshot.getKey());
                    imageList.add(imageBean);
                    adapter = new CustomAdapter(u_id,ActivityViewProfile.this, imageList, viewPager, true, true);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Toast.makeText(ActivityViewProfile.this, firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // The indicator is bound again to the same pager on every load, after the pager has its
        // new adapter.
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setSnap(true);
        mIndicator.setViewPager(viewPager);
        mIndicator.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops further snapshots from reaching the views of an activity that is
        // being destroyed.
        if (imageListener != null)
            imageRef.removeEventListener(imageListener);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                onBackPressed();
                result = true;

                break;

            // The selection is consumed without any action.
            case R.id.action_edit:

                result = true;

                break;

            case R.id.editProfile:

                // There are three outcomes. INACTIVE opens registration in edit mode with the user
                // id. Any other status that is not ACTIVE shows the restriction dialog. ACTIVE
                // opens the update screen. Both screens receive the session string.
                if(status.equals(Status.INACTIVE)) {
                    Intent intent = new Intent(this, ActivityRegister.class);
                    intent.putExtra("userId", sess.getProfileBean().getUserId());
                    intent.putExtra("SESSION", sess.toString());
                    intent.putExtra("EDIT", "true");
                    startActivity(intent);
                    result = true;

                } else if(!status.equals(Status.ACTIVE)) {
                    restrictDialog(this);
                    result = true;

                } else {
                    Intent intent = new Intent(this, ActivityUpdateProfile.class);
                    intent.putExtra("SESSION", sess.toString());
                    startActivity(intent);
                    result = true;
                }

                break;

            case R.id.uploadImage:

                // Uploading needs an ACTIVE profile and at most two loaded images. With 2 loaded,
                // the picker opens and the upload becomes the third; with 3 loaded, the limit
                // dialog shows instead.
                if(!status.equals(Status.ACTIVE)) {
                    restrictDialog(this);
                    result = true;
                }

                else if (imageList.size() > 2) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Sekatan");
                    alertDialog.setMessage("Hanya 3 gambar dibenarkan.");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setIcon(R.drawable.i8_block);
                    alertDialog.show();
                    result = true;
                }

                else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The pick comes back in onActivityResult under this request code.
                    startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
                    result = true;
                }

                break;

            case R.id.removeImage:

                if(!status.equals(Status.ACTIVE)) {
                    restrictDialog(this);
                    result = true;

                } else {
                    // The image on the page currently shown is the one offered for removal.
                    removeImage(viewPager.getCurrentItem());
                    result = true;
                }

                break;

            default:

                result = super.onOptionsItemSelected(item);

                break;
        }
        return result;

    }

    /**
     * The parameter serves only as the dialog's context.
     */
    private void restrictDialog(ActivityViewProfile activityViewProfile) {
        AlertDialog alertDialog = new AlertDialog.Builder(activityViewProfile).create();
        alertDialog.setTitle("Sekatan");
        alertDialog.setMessage("Akaun anda perlu diaktifkan terlebih dahulu untuk menggunakan fungsi ini");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setIcon(R.drawable.i8_block);
        alertDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_profile, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, a different request or a result without data skips the whole preview
        // and upload.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA };
            // Reads the file path from the DATA column of the first row returned for the picked
            // URI. That path feeds both the preview below and the upload.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);

            cursor.close();
            // The preview image becomes the confirmation dialog's content view, shown with the
            // upload rules text.
            ImageView image = new ImageView(this);
            image.setImageURI(Uri.fromFile(new File(picturePath)));

            AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme)
                    .setTitle("Memuat naik Gambar")
                    .setMessage(R.string.peraturan_gambar)
                    .setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog = new ProgressDialog(ActivityViewProfile.this);
                            progressDialog = Utils.dialogStyle(progressDialog, "Memuat naik data.. Sila tunggu sebentar");

                            // Handle a new image.
                            progressDialog.show();
                            Uri fileUpload = Uri.fromFile(new File(picturePath));
                            // This is the last path segment of the local file; for example, a path
                            // ending in "/DCIM/photo.jpg" gives "photo.jpg". removeImage later
                            // joins it with the user id to find the stored file.
                            filename = fileUpload.getLastPathSegment();
                            UploadTask uploadTask = ImageUpload.uploadImage(fileUpload, sess.getProfileBean().getUserId());

                            // Listen for state changes, errors, and completion of the upload.
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    progressDialog.dismiss();
                                    Toast.makeText(ActivityViewProfile.this, "Gambar anda tidak berjaya di muat naik",Toast.LENGTH_SHORT).show();
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                    // Push creates a record under a generated key. The first
                                    // constructor argument is the loaded count plus one, for
                                    // example "3" when two images are loaded, and the image is
                                    // marked public.
                                    Firebase refImg = new Firebase(Config.FB + "image/" + sess.getProfileBean().getUserId());
                                    refImg.push().setValue(new ImageBean(String.valueOf(imageList.size()+1), downloadUrl.toString(), filename,ImageStatus.PUBLIC));
                                    Toast.makeText(ActivityViewProfile.this, "Gambar anda telah berjaya di muat naik",Toast.LENGTH_SHORT).show();
                                    //re-load current image list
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

                    }).setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setView(image);

            builder.create().show();

        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Returning false reports that the navigation item was not handled.
        return false;
    }

}
