/*
 * Collects a user's profile through a form whose choice fields open pick lists, checks it, and
 * saves it to a Firebase database with a full photo and a thumbnail in Firebase storage. onCreate
 * wires every field and starts a live load of the negeri list from the "place" node. In edit mode
 * it also deletes the user's stored images and fills the form from the session. Pick-list
 * callbacks write the field text and also selection fields (negeriIndex, negerid, daerahId,
 * selectedSchool, day, month, year), which setRegistrationBean reads later. Submitting runs
 * ValidateForm and then Register, which writes the profile, uploads the photo and then the
 * thumbnail, sets the avatar and opens ActivityStarter in a cleared task.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.DaerahBean;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.PlaceBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.ImageStatus;
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.ImageUpload;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Profile registration
 */

public class ActivityRegister extends AppCompatActivity {

    /**
     * Form inputs. Except name, job, aboutMe and candidateCriteria, each of these gets its value
     * from a pick list or date picker opened on click or focus.
     */
    private EditText name, sex, userStatus, born, job, aboutMe, candidateCriteria, negeri,daerah,school,uheight,uweight,jobSector,smoke,vape;
    /**
     * Birth date parts. month holds 1 to 12 once a date is picked, because the listener adds one
     * to the picker's 0-based month. year starts at 2000, so a new form's picker opens near that
     * year.
     */
    private int year =2000 ,month,day;
    private static final int DATE_DIALOG_ID = 999;
    private ProfileBean registrationBean;
    private List<NegeriBean> negerilist = new ArrayList<NegeriBean>();
    /**
     * negeriIndex is a position in negerilist, negerid is the id of that entry, and daerahId is
     * the chosen district's id. selectedSchool is a position in the Listing.getPendidikan lists
     * and starts at 8.
     */
    private int negeriIndex= 0 , negerid=0, daerahId=0 , selectedSchool=8;
    /**
     * u_id comes from the "userId" extra and names the user node and the image paths. picturePath
     * is set only by onActivityResult and is required by ValidateForm, so an edit must also pick a
     * photo. filename is written during the background upload and read in its success callback.
     */
    private String u_id ,picturePath ,filename;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private ImageView imageView;
    private String pictureId;
    /**
     * Screen size in pixels, read in onCreate to size the preview image.
     */
    int width;
    int height;
    private ArrayList<ImageBean> imageList;
    /**
     * Set only in edit mode. When it is present, setRegistrationBean keeps the stored created time
     * and Register does not stamp a new one.
     */
    private Session sess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // getSize reports the usable display size in pixels.
        display.getSize(size);
        width = size.x;
        height = size.y;

        imageView = (ImageView) findViewById(R.id.imgView);
        // The preview spans the full screen width and half its height, e.g. a 1080x1920 display
        // gives a 1080x960 preview.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = (height / 2);

        Intent intent = getIntent();


        // The Firebase client needs an Android context before the first reference is built.
        Firebase.setAndroidContext(this);
        // The listener stays attached, so each change under "place" clears and refills negerilist
        // in child order. The pick dialogs and negeriIndex use list positions, not ids. The list
        // is empty until the first snapshot arrives.
        Firebase ref = new Firebase(Config.FB + "place");
        //retrieve list of negeri
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                negerilist.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    // Each child of "place" is mapped to a NegeriBean, including its list of
                    // districts.
                    NegeriBean negeri = postSnapshot.getValue(NegeriBean.class);
                    negerilist.add(negeri);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


        // The user id used for every database and storage path written by Register.
        u_id = intent.getStringExtra("userId");
        name = (EditText) findViewById(R.id.input_name);
        sex = (EditText) findViewById(R.id.input_sex);
        userStatus = (EditText) findViewById(R.id.input_user_status);
        born = (EditText) findViewById(R.id.input_born);
        job = (EditText) findViewById(R.id.input_job);
        aboutMe = (EditText) findViewById(R.id.input_aboutMe);
        candidateCriteria = (EditText) findViewById(R.id.input_candidateCriteria);
        negeri = (EditText) findViewById(R.id.input_negeri);
        daerah = (EditText) findViewById(R.id.input_daerah);
        school = (EditText) findViewById(R.id.input_school);
        uheight = (EditText) findViewById(R.id.input_height);
        uweight = (EditText) findViewById(R.id.input_weight);
        jobSector = (EditText) findViewById(R.id.input_job_sector);
        smoke = (EditText) findViewById(R.id.input_smoking);
        vape = (EditText) findViewById(R.id.input_vape);
        //filter for name and job
        name.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence cs, int start, int end,Spanned spanned, int dStart, int dEnd) {
                        // Each inserted chunk is kept whole or dropped whole. Returning cs keeps
                        // it and returning "" discards it, so pasting "Ali2" inserts nothing
                        // rather than "Ali". Only ASCII letters and spaces pass.
                        if(cs.equals("") || cs.toString().matches("[a-zA-Z ]+")){
                            return cs;
                        }
                        return "";
                    }
                }
        });

        // Same letters-and-spaces rule as the name field.
        job.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence cs, int start, int end,Spanned spanned, int dStart, int dEnd) {
                        if(cs.equals("") || cs.toString().matches("[a-zA-Z ]+")){
                            return cs;
                        }
                        return "";
                    }
                }
        });


        Button buttonLoadImage = (Button) findViewById(R.id.buttonLoadPicture);
        buttonLoadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens a picker on the external images collection. The chosen image returns to
                // onActivityResult under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);

            }
        });


        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidateForm marks every empty field and shows a toast. Only a fully valid form
                // starts a Register task, and each tap that passes starts a new one.
                if (ValidateForm()) {
                    new Register().execute();
                }
            }
        });
        // Datepicker button listener
        born.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                                       @Override
                                       public void onFocusChange(View v, boolean hasFocus) {
                                           if(hasFocus){
                                               // Managed dialog, built by onCreateDialog for this
                                               // id.
                                               showDialog(DATE_DIALOG_ID);
                                           }
                                       }
                                   }
        );

        // A tap that gives the field focus fires the focus listener, and taps while it is already
        // focused fire this click listener, so the picker opens either way. Every pick-list field
        // below uses the same pair.
        born.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        sex.setOnFocusChangeListener( new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
          if(hasFocus){
              getGender();
          }
      }
        });
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGender();
            }
        });
        negeri.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getNegeri();
                    // When this runs, negeriIndex still holds the previous choice, because
                    // getNegeri only shows the dialog. Clearing daerah drops a district that may
                    // belong to the old negeri. The dialog's click handler sets visibility again
                    // for the new choice.
                    daerah.setText(null);
                    if(negeriIndex==13) {
                        daerah.setVisibility(View.GONE);
                    }else{
                        daerah.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        negeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNegeri();
                // Same steps as the focus listener above. The visibility check here also sees the
                // previous negeriIndex.
                daerah.setText(null);
                if(negeriIndex==13) {
                    daerah.setVisibility(View.GONE);
                }else{
                    daerah.setVisibility(View.VISIBLE);
                }
            }
        });

        daerah.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // getDaerah reads negerilist at negeriIndex, so it depends on the negeri list
                    // having loaded and a negeri having been chosen.
                    getDaerah(negeriIndex);
                }
            }
        });
        daerah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDaerah(negeriIndex);
            }
        });
        //user status
        userStatus.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getStatus();
                }
            }
        });


        userStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatus();
            }
        });
        //school
        school.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getPendidikan();
                }
            }
        });
        school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPendidikan();
            }
        });
        //ketinggian anda
        uheight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        getHeight();
                    }
            }
        });
        uheight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHeight();
            }
        });
        uweight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            getWeight();
                        }
                    }
                });
        uweight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWeight();
            }
        });
        //job sector
        jobSector.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getJobSector();
                }
            }
        });
        jobSector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getJobSector();
            }
        });

        smoke.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getYesNo("Merokok");
                }
            }
        });
        smoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getYesNo("Merokok");
            }
        });

        vape.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    getYesNo("Vape");
                }
            }
        });
        vape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getYesNo("Vape");
            }
        });


        //edit
        if(intent.getStringExtra("EDIT")!=null && intent.getStringExtra("EDIT").equals("true")) {

            imageList = new ArrayList<>();
            // The session passed in the intent. Once set, it switches setRegistrationBean and
            // Register to edit behaviour.
            sess = Utils.getSession(getIntent());
            //remove previous image
            Firebase refi = new Firebase(Config.FB + "image/" + sess.getProfileBean().getUserId());
            // Deletes this user's whole image node as soon as the edit form opens, before any new
            // photo is uploaded. The toast shows either a confirmation or the error message.
            refi.removeValue(new Firebase.CompletionListener() {
                                 @Override
                                 public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                     Toast.makeText(ActivityRegister.this, firebaseError == null ? "remove previous image" : firebaseError.getMessage(), Toast.LENGTH_LONG).show();
                                 }

                             }
            );
            // Needs sess and all the views found above.
            loadUser();

        }

    }
    //// Datepicker dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog; any other id returns null. month is stored 1-based,
        // so one is subtracted for the picker's 0-based month, e.g. a stored 3 opens on March.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, datePickerListener, this.year, this.month - 1, this.day);
                break;
        }
        return dialog;
    }


    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the date with a 1-based month. Picking 5 March 1990 arrives as (1990, 2, 5), is
        // kept as year 1990, month 3, day 5, and is shown through Utils.profileViewDate.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            ActivityRegister.this.year = selectedYear;
            ActivityRegister.this.month = selectedMonth;
            ActivityRegister.this.day = selectedDay;
            ActivityRegister.this.month = ActivityRegister.this.month + 1;
            ActivityRegister.this.born.setText(Utils.profileViewDate(ActivityRegister.this.day, ActivityRegister.this.month,ActivityRegister.this.year));
        }
    };

    /**
     * Checks every field instead of stopping at the first, so each empty field gets its own error
     * mark. Any missing item makes the result false and shows one toast. A missing photo replaces
     * the toast text with the photo message, even when other fields are also empty.
     */
    private Boolean ValidateForm() {
        String requiredField = getResources().getString(R.string.requiredField);
        String validationRequiredMessage = getResources().getString(R.string.requiredFieldMessage);
        Boolean submit = true;

        if (TextUtils.isEmpty(name.getText().toString())) {
            name.setError(requiredField);
            submit = false;
        }


        if (TextUtils.isEmpty(sex.getText().toString())) {
            sex.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(born.getText().toString())) {
            born.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(job.getText().toString())) {
            job.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(negeri.getText().toString())) {
            negeri.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(uheight.getText().toString())) {
            uheight.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(uweight.getText().toString())) {
            uweight.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(jobSector.getText().toString())) {
            jobSector.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(vape.getText().toString())) {
            vape.setError(requiredField);
            submit = false;
        }
        if (TextUtils.isEmpty(smoke.getText().toString())) {
            smoke.setError(requiredField);
            submit = false;
        }
        // Position 13 has its daerah field hidden, so daerah is never required there. For any
        // other negeri, daerah is required only when that negeri has at least one district.
        // Until negerilist holds the chosen position, the daerah check is skipped.
        if (negeriIndex != 13 && negeriIndex < negerilist.size()) {
            List<DaerahBean> daerahBeans = negerilist.get(negeriIndex).getListDaerah();
            if (TextUtils.isEmpty(daerah.getText().toString()) && daerahBeans.size() > 0) {
                daerah.setError(requiredField);
                submit = false;
            }
        }
        if (TextUtils.isEmpty(school.getText().toString())) {
            school.setError(requiredField);
            submit = false;
        }

        if (TextUtils.isEmpty(userStatus.getText().toString())) {
            userStatus.setError(requiredField);
            submit = false;
        }
        // picturePath is filled only by a gallery pick in onActivityResult.
        if(TextUtils.isEmpty(picturePath)){
            validationRequiredMessage="Sila pilih gambar anda";
            submit = false;
        }

        if (!submit) {
            Toast toast = Toast.makeText(getApplicationContext(), validationRequiredMessage, Toast.LENGTH_LONG);
            toast.show();
        }
        return submit;
    }


    /**
     * Builds a new bean from the form text and the selection fields on every call, always with
     * status REGISTER and premium NO.
     */
    private ProfileBean setRegistrationBean() {
        ProfileBean ob = new ProfileBean();
        ob.setStatus(Status.REGISTER);
        ob.setName(name.getText().toString());
        ob.setJob(job.getText().toString());
        ob.setAboutMe(aboutMe.getText().toString());
        ob.setNegeri(negerid);
        // Daerah is saved as 0 for position 13, where the daerah field is hidden.
        ob.setDaerah((negeriIndex != 13) ? daerahId : 0);
        ob.setCandidateCriteria(candidateCriteria.getText().toString());
        ob.setUserStatus(userStatus.getText().toString());
        // Any sex text other than "Lelaki" is saved as "F".
        ob.setSex((sex.getText().toString().equals("Lelaki"))? "M":"F");
        ob.setPremium(Premium.NO);
        // Maps the chosen position to the stored value. getPendidikanText and getPendidikan must
        // keep the same order for this to match the text the user saw.
        ob.setSchool(Listing.getPendidikan().get(selectedSchool));
        ob.setHeight(uheight.getText().toString());
        ob.setWeight(uweight.getText().toString());
        ob.setJobSector(jobSector.getText().toString());
        ob.setSmoke(smoke.getText().toString());
        ob.setVape(vape.getText().toString());
        // The No field takes the locally stored user's id. The local store is opened for this one
        // read and closed straight after.
        LocalUserSvc userConn = new LocalUserSvc(getApplicationContext());
        userConn.open();
        String phoneNo = userConn.getUser().getUserId();
        userConn.close();
        ob.setNo(phoneNo);

        // These are placeholders. doInBackground sets lastUpdate, and created on a first
        // registration, to the server timestamp right after writing this bean. An edit keeps created.
        ob.setCreated(sess != null ? sess.getProfileBean().getCreated() : 0L);
        ob.setLastUpdate(0L);


        //format birthdate
        String d = String.format("%02d", day);
        String m = String.format("%02d", month);
        String y =String.valueOf(year);
        String dob = d + m + y;

        ob.setBorn(dob);
        return ob;
    }
    //select image
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the gallery request when a result with data returns. Cancelling leaves
        // picturePath and the preview unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            // The file path comes from the MediaStore DATA column of the picked row. Both uploads
            // later read the image from this path.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
             picturePath = cursor.getString(columnIndex);
            cursor.close();

            InputStream inputStream;

            try {
                // The preview is decoded at full size from the content URI. If the stream cannot
                // be opened, the error is only logged.
                inputStream = getApplicationContext().getContentResolver().openInputStream(data.getData());
                Bitmap image = BitmapFactory.decodeStream(inputStream);
                imageView.setImageBitmap(image);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Lists the negeri names in negerilist order and returns negeriIndex as it is when the dialog
     * opens. The choice is applied later in the click handler.
     */
    public int getNegeri(){

        List<String> list = new ArrayList<String>();
        for(NegeriBean n: negerilist){
            list.add(n.getName());
        }
        String[] types = list.toArray(new String[list.size()]);

        AlertDialog.Builder alertNegeri = new AlertDialog.Builder(ActivityRegister.this);
        alertNegeri.setTitle("Pilih Negeri");
        alertNegeri.setItems(types, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The click sets the position, the shown name, the id from the same entry, and
                // daerah's visibility for the new choice.
                negeriIndex =which;
                negeri.setText(list.get(which));
                negerid= negerilist.get(which).getId();
                dialog.dismiss();
                if(negeriIndex==13) {
                    daerah.setVisibility(View.GONE);
                }else{
                    daerah.setVisibility(View.VISIBLE);
                }
            }
        });
        alertNegeri.show();
        return negeriIndex;
    }

    /**
     * The parameter hides the field of the same name and is returned unchanged. For position 13 no
     * dialog is shown. Otherwise that negeri's districts are listed, and a pick stores the name
     * and its id in daerahId.
     */
    public int getDaerah(int negeriIndex){
        final List<String> list = new ArrayList<String>();
        if(negeriIndex!=13) {
            final List<DaerahBean> listDaerah = negerilist.get(negeriIndex).getListDaerah();
            for (DaerahBean d : listDaerah) {
                list.add(d.getName());

            }
            String[] types = list.toArray(new String[list.size()]);

            AlertDialog.Builder alertDaerah = new AlertDialog.Builder(ActivityRegister.this);
            alertDaerah.setTitle("Pilih Daerah");
            alertDaerah.setItems(types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The shown name and the stored id come from the same position, so they stay
                    // paired.
                    daerah.setText(list.get(which));
                    daerahId = listDaerah.get(which).getId();
                    dialog.dismiss();
                }
            });
            alertDaerah.show();
        }
        return negeriIndex;
    }


    /**
     * The pick writes the Listing.getGender text. setRegistrationBean later turns "Lelaki" into
     * "M" and any other text into "F".
     */
    public void getGender(){

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Jantina");
        String[] types = Listing.getGender().toArray(new String[Listing.getGender().size()]);
        b.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sex.setText(Listing.getGender().get(which));
            }
        });

        b.show();
    }
    public void getStatus(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Status");
        // The status choices depend on the current sex text. The click handler fetches the list
        // again with that text, so the same text must give the same order.
        String[] types = Listing.getStatusDiri(sex.getText().toString()).toArray(new String[Listing.getStatusDiri(sex.getText().toString()).size()]);
            b.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                userStatus.setText(Listing.getStatusDiri(sex.getText().toString()).get(which));

            }
        });
        b.show();
    }


    ///// set Pendidikan
    public void getPendidikan(){

        final List<String> list = new ArrayList<String>();

        list.addAll(Listing.getPendidikanText());
        String[] types = list.toArray(new String[list.size()]);

        AlertDialog.Builder alertPendidikan = new AlertDialog.Builder(ActivityRegister.this);
        alertPendidikan.setTitle("Pilih Pendidikan");
        alertPendidikan.setItems(types, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                selectedSchool =which;
                school.setText(list.get(which));

            }
        });
        alertPendidikan.show();
    }

    ///job sector
    public void getJobSector(){

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Sektor Pekerjaan");
        // The list is fetched again in the click handler to read the picked text by position.
        String[] types = Listing.getJobSector().toArray(new String[Listing.getJobSector().size()]);

        b.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                jobSector.setText(Listing.getJobSector().get(which));
            }
        });
        b.show();
    }

    //yesno
    public void getYesNo(final String status){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(status);
        String[] types = Listing.getYesNo().toArray(new String[Listing.getYesNo().size()]);
        b.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(status.equalsIgnoreCase("merokok")) {
                    smoke.setText(Listing.getYesNo().get(which));
                }
                if(status.equalsIgnoreCase("vape")) {
                    vape.setText(Listing.getYesNo().get(which));
                }
            }
        });
        b.show();
    }


    //use fire base
    public class Register extends AsyncTask<String, String, String> {


        /**
         * Shown in onPreExecute. It is dismissed only by the thumbnail callbacks or when the file
         * cannot be opened.
         */
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ActivityRegister.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Sila tunggu.. Mengemaskini profil.");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Firebase.setAndroidContext(getApplicationContext());
            // The profile node is user/<u_id>.
            Firebase ref = new Firebase(Config.FB + "user/"+u_id);
            ProfileBean user=setRegistrationBean();
            // setValue replaces the whole node with the bean, so the timestamps are written after
            // it. In the reverse order, the bean would overwrite them.
            ref.setValue(user);
            Map<String, Object> map = new HashMap<String, Object>();
            // lastUpdate gets the server time on every save, created only on a first registration.
            map.put("lastUpdate", ServerValue.TIMESTAMP);
            if (sess == null) map.put("created", ServerValue.TIMESTAMP);
            ref.updateChildren(map);


            //add image
            if(picturePath!=null || !picturePath.isEmpty()) {
                // The last segment of the local path is kept in filename for the image record
                // written on success.
                Uri fileUpload = Uri.fromFile(new File(picturePath));
                filename = fileUpload.getLastPathSegment();
                UploadTask uploadTask = ImageUpload.uploadImage(fileUpload,u_id);

                // These calls return at once, so doInBackground returns right after starting the
                // upload. onPostExecute can run before the upload ends, and the listeners fire
                // later.
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        Firebase refImg = new Firebase(Config.FB + "image/"+u_id);
                        // Each success pushes a new child with a generated key under image/<u_id>.
                        // Each successful save therefore adds one record.
                        refImg.push().setValue(new ImageBean("1", downloadUrl.toString(),filename,ImageStatus.PUBLIC));
                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    //if paused
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Decodes the whole picked file from its path and uploads it as the thumbnail through
            // ImageUpload.uploadImageThumb. This runs separately from the full-photo upload.
            super.onPostExecute(s);

            //upload thumb
            Uri fileUpload = Uri.fromFile(new File(picturePath));
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(fileUpload, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap loadedImage = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                UploadTask thumb = ImageUpload.uploadImageThumb(loadedImage, u_id);
                thumb.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Sets only the avatar child, leaving the rest of the profile as written
                        // in doInBackground.
                        Firebase ref = new Firebase(Config.FB + "user/" + u_id);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("avatar", taskSnapshot.getDownloadUrl().toString());
                        ref.updateChildren(map);

                        Toast toast = Toast.makeText(getApplicationContext(), "Kemaskini telah berjaya", Toast.LENGTH_SHORT);
                        toast.show();
                        Intent iv = new Intent(ActivityRegister.this, ActivityStarter.class);
                        // Clearing the task and starting a new one leaves ActivityStarter as the
                        // only screen, so back does not return to this form.
                        iv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialog.dismiss();
                        startActivity(iv);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

                // The descriptor is closed once the bitmap is decoded, since the upload works on
                // the decoded bitmap.
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        }
    }


    public void getHeight(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Ketinggian anda?");
        // Offers the strings from Listing.getNumber(0, 400, "cm"). The click handler builds the
        // same list again and reads the picked text by position.
        String[] types = Listing.getNumber(0,400,"cm").toArray(new String[Listing.getNumber(0,400,"cm").size()]);
        b.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                uheight.setText(Listing.getNumber(0, 400,"cm").get(which));

            }
        });
        b.show();
    }

    public void getWeight(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Berat anda?");
        // Same as getHeight, with "kg" as the unit.
        String[] types = Listing.getNumber(0,400,"kg").toArray(new String[Listing.getNumber(0,400,"kg").size()]);
        b.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                uweight.setText(Listing.getNumber(0, 400,"kg").get(which));

            }
        });
        b.show();
    }


    /**
     * Fills the form from the session profile in edit mode. negerid, negeriIndex and daerahId are
     * restored so an unchanged place is saved as before.
     */
    private void loadUser(){
        name.setText(sess.getProfileBean().getName());
        // A stored "M" shows as "Lelaki" and anything else as "Perempuan", the reverse of the
        // mapping in setRegistrationBean.
        sex.setText((sess.getProfileBean().getSex().equals("M"))? "Lelaki":"Perempuan");
        userStatus.setText(sess.getProfileBean().getUserStatus());
        job.setText(sess.getProfileBean().getJob());
        aboutMe.setText(sess.getProfileBean().getAboutMe());
        candidateCriteria.setText(sess.getProfileBean().getCandidateCriteria());

        // Names come from the session's negeri data through Utils.getNamaNegeriDanDaerah, not from
        // negerilist, which fills in asynchronously.
        PlaceBean place = Utils.getNamaNegeriDanDaerah(sess.getSessionNegeri(),sess.getProfileBean().getNegeri(),sess.getProfileBean().getDaerah());
        negeri.setText(place.getNegeri());
        daerah.setText(place.getDaerah());
        this.negerid=sess.getProfileBean().getNegeri();
        // The stored negeri value minus one is its list position.
        this.negeriIndex=this.negerid-1;
        // Restoring daerahId keeps the stored district when the user does not pick a new one.
        this.daerahId=sess.getProfileBean().getDaerah();

        //school
        int i = 0;
        // Finds the stored school value's position in getPendidikan and shows the text at the same
        // position. With no match, the field stays empty and selectedSchool keeps its starting
        // value of 8.
        for(String id: Listing.getPendidikan()){
            if(id.equalsIgnoreCase(sess.getProfileBean().getSchool())){
                school.setText(Listing.getPendidikanText().get(i));
                selectedSchool=i;
                break;
            }
            i=i+1;
        }
        jobSector.setText(sess.getProfileBean().getJobSector());
        uheight.setText(sess.getProfileBean().getHeight());
        uweight.setText(sess.getProfileBean().getWeight());
        vape.setText(sess.getProfileBean().getVape());
        smoke.setText(sess.getProfileBean().getSmoke());

        String dates = sess.getProfileBean().getBorn();

        // Parses the stored born string and sets day, month and year. The picker then opens on
        // that date, and an unchanged date is saved back in the same ddMMyyyy form. Joda months
        // are 1-based, like the month field.
        LocalDate bornDate = Utils.getLocalDate(dates);
        born.setText(Utils.profileViewDate(bornDate.getDayOfMonth(),bornDate.getMonthOfYear(),bornDate.getYear()));
        day = bornDate.getDayOfMonth();
        month = bornDate.getMonthOfYear();
        year = bornDate.getYear();

    }

}
