/*
 * Lets a user edit their profile. It fills the form from the session's ProfileBean and shows the
 * first image record stored under "image/<userId>". Most fields are picked from list dialogs
 * rather than typed, and the form is validated before the changed fields are written back to
 * "user/<userId>" in Firebase. loadUser and the pick dialogs set shared fields (negeriIndex,
 * negerid, daerahId, selectedSchool, day, month, year), which ValidateForm and setRegistrationBean
 * read later. A changed gender or a newly picked photo first needs confirmation and saves the
 * status as "REQUEST_UPDATE". SubmitUpdate then writes the profile, uploads the full image and a
 * thumbnail when a photo was picked, and restarts at ActivityStarter on a cleared task.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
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
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.ImageUpload;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ActivityUpdateProfile extends AppCompatActivity
{

	/**
	 * Id passed to showDialog by the born field's listeners and matched in onCreateDialog to build
	 * the birth date picker.
	 */
	private final static int DATE_DIALOG_ID = 999;
	/**
	 * File path of the gallery image chosen in onActivityResult. While it is null no photo upload
	 * happens, and the confirmation dialog depends only on gender.
	 */
	private String picturePath;
	/**
	 * Request code for the gallery pick; onActivityResult only reacts to results carrying this
	 * code.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private ImageView image;
	private EditText name, sex, born, job, aboutMe,
			candidateCriteria, negeri, daerah, school, uheight, uweight, jobSector, smoke, vape, userStatus;
	/**
	 * u_id is the session user's id; it forms the Firebase paths "user/<id>" and "image/<id>" and
	 * is passed to every ImageUpload call.
	 */
	private String u_id, filename;
	private Session sess;
	private List<NegeriBean> negerilist = new ArrayList<NegeriBean>();
	private ProfileBean registrationBean;
	/**
	 * Zero-based position of the chosen negeri in negerilist. onCreate derives it from the stored
	 * negeri value minus one, so a stored 5 selects position 4. Position 13 is special: the daerah
	 * field is hidden, daerah is not validated and it is saved as 0.
	 */
	private int negeriIndex = 0;
	/**
	 * Id of the chosen negeri as returned by NegeriBean.getId, as opposed to its list position;
	 * this is the value setRegistrationBean saves.
	 */
	private int negerid = 0;
	/**
	 * Id of the last picked daerah. Changing negeri only clears the daerah text, so this keeps its
	 * old value until a new daerah is picked.
	 */
	private int daerahId = 0;
	private Context ctx;
	private ImageView profileImg;
	private DisplayImageOptions displayImageOptions;
	private ImageLoader imageLoader;
	/**
	 * Picker fields get both a focus listener and a click listener. A tap that moves focus into
	 * the field fires only the focus listener, and a tap on an already focused field fires only
	 * the click listener, so the dialog opens either way.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Edit Profile");
		ctx = this;

		// The session arrives inside the launching intent; the profile, user id and negeri list
		// all come from it, so it must be present.
		sess = Utils.getSession(getIntent());
		negeriIndex = sess.getProfileBean().getNegeri();
		negeriIndex = negeriIndex-1;
		u_id = sess.getProfileBean().getUserId();
		negerilist = sess.getSessionNegeri();
		profileImg = (ImageView) findViewById(R.id.imgView);

		// The library's singleton must be initialised with a configuration before getInstance can
		// display images. Disk cache names are MD5 hashes, tasks run first-in first-out and loader
		// threads run below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, with separate placeholder drawables while
        // loading, for an empty URI and on failure, and a 500 ms fade-in.
        displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.onloading).showImageForEmptyUri(R.drawable.i8_profile_photo).showImageOnFail(R.drawable.fail).displayer(new FadeInBitmapDisplayer(500)).build();
		Button buttonLoadImage = (Button) findViewById(R.id.buttonLoadPicture);
		buttonLoadImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Opens the system gallery picker over external images; the chosen URI comes back
				// through onActivityResult with RESULT_LOAD_IMAGE.
				Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);

			}
		});

		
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
		vape = (EditText)findViewById(R.id.input_vape);


		// Accepts an inserted chunk only if all of it is ASCII letters or spaces; an empty source,
		// as on deletion, passes through. Anything else returns "" and drops the whole chunk, so
		// pasting "Ali2" inserts nothing rather than "Ali".
		name.setFilters(new InputFilter[]
		{ new InputFilter()
		{
			public CharSequence filter(CharSequence src, int start, int end,
					Spanned dst, int dstart, int dend)
			{
				if (src.equals(""))
				{ // for backspace
					return src;
				}
				if (src.toString().matches("[a-zA-Z ]+"))
				{
					return src;
				}
				return "";
			}
		} });
		
		// Same letters-and-spaces rule as the name field.
		job.setFilters(new InputFilter[]
				{ new InputFilter()
				{
					public CharSequence filter(CharSequence src, int start, int end,
							Spanned dst, int dstart, int dend)
					{
						if (src.equals(""))
						{ // for backspace
							return src;
						}
						if (src.toString().matches("[a-zA-Z ]+"))
						{
							return src;
						}
						return "";
					}
				} });


		// Runs after every field has been found, because loadUser writes into all of them.
		loadUser(); // load user

		Button submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Maps the displayed gender back to a code: exactly "Lelaki" gives "M", and any
				// other text gives "F". The same rule is used in setRegistrationBean.
				if (ValidateForm()) {
					String gender;
					if(sex.getText().toString().equals("Lelaki")) {
						gender = "M";
					}else{
						gender = "F";
					}

					// Submits straight away only when the gender code equals the stored sex and no
					// new photo was picked. Otherwise the user must confirm, and choosing no
					// leaves the form as it is.
					if(gender.equals(sess.getProfileBean().getSex()) && picturePath == null) {
						new SubmitUpdate().execute();
					}else{
						new AlertDialog.Builder(ActivityUpdateProfile.this)
								.setTitle("Permohonan Tukar Gambar Profile atau Jantina")
								.setMessage("Untuk permohonan penukaran gambar atau jantina perlu diteliti oleh pihak kami sebelum akaun anda diaktifkan kembali. Tekan ya jika ingin meneruskan permohonan")

								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										new SubmitUpdate().execute();
									}
								})

								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								})

								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}
				}
			}
		});

		
		// showDialog obtains the picker from onCreateDialog, which seeds it with the current year,
		// month and day fields.
		born.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{

				if (hasFocus)
					showDialog(DATE_DIALOG_ID);
			}
		});
		born.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DATE_DIALOG_ID);
			}
		});

		sex.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					getGender();
			}
		});
		sex.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getGender();
			}
		});
		
		// Clears the daerah text because a daerah picked earlier may not belong to the new negeri.
		// The visibility check here uses negeriIndex before the user has picked, since the dialog
		// returns at once, which is why getNegeri's item handler repeats the check after the
		// choice.
		negeri.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus) {
					
					getNegeri();
					daerah.setText(null);
					if(negeriIndex == 13)
						daerah.setVisibility(View.GONE);
					else
						daerah.setVisibility(View.VISIBLE);
				}
			}
		});
		negeri.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getNegeri();
				daerah.setText(null);
				if(negeriIndex == 13)
					daerah.setVisibility(View.GONE);
				else
					daerah.setVisibility(View.VISIBLE);
			}
		});
		// Uses the current negeriIndex, so the daerah list follows whatever negeri was last
		// picked.
		daerah.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					getDaerah(negeriIndex);
			

			}
		});
		daerah.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getDaerah(negeriIndex);
			}
		});
		
		// The status options depend on the current sex text; see getStatus.
		userStatus.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					getStatus();
			}
		});
		userStatus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getStatus();
			}
		});
		
		school.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					getPendidikan();
			}
		});
		school.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getPendidikan();
			}
		});

        uheight.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    getHeight();
            }
        });
        uheight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHeight();
            }
        });

        uweight.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    getWeight();
            }
        });
        uweight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getWeight();
            }
        });

        jobSector.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    getJobSector();
            }
        });
        jobSector.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getJobSector();
            }
        });

        // The title passed to getYesNo also decides which field gets the answer.
        smoke.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    getYesNo("Merokok");
            }
        });
        smoke.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getYesNo("Merokok");
            }
        });

        vape.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    getYesNo("Vape");
            }
        });
        vape.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getYesNo("Vape");
            }
        });
	}

	/**
	 * Starts an asynchronous single read of the user's image records, then fills every field from
	 * the session profile without waiting for it. The progress dialog is dismissed when the read
	 * returns or is cancelled, and again by the image loader callbacks.
	 */
	private void loadUser()
	{
        ProgressDialog pd = new ProgressDialog(ctx);
        pd = Utils.dialogStyle(pd, "Memuat naik data.. Sila tunggu sebentar");
        pd.show();
      // Config.FB is the prefix for every Firebase path in this class.
      Firebase ref = new Firebase(Config.FB + "image/"+sess.getProfileBean().getUserId());

          final ProgressDialog finalPd = pd;
          ref.addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(DataSnapshot snapshot) {
                  finalPd.dismiss();
                  // Each child becomes an ImageBean whose id is the child key and is appended to
                  // imageList. SubmitUpdate later writes a new url into the record at position 0.
                  // With no children nothing is shown and the list stays empty.
                  for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                      ImageBean b = postSnapshot.getValue(ImageBean.class);
                      b.setId(postSnapshot.getKey());
                      imageList.add(b);
                     // Always shows entry 0, so each pass of the loop requests the first image
                     // again, not the current one.
                     imageLoader.displayImage(imageList.get(0).getUrl(), profileImg, displayImageOptions,

                                                 new SimpleImageLoadingListener()
                             {
                                 @Override
                                 public void onLoadingStarted(String imageUri, View view)
                                 {

                                 }

                                 @Override
                                 public void onLoadingFailed(String imageUri, View view,
                                                             FailReason failReason)
                                 {

                                     finalPd.dismiss();
                                 }

                                 @Override
                                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                 {

                                     finalPd.dismiss();
                                 }
                             });
                  }

              }

              @Override
              public void onCancelled(FirebaseError firebaseError) {
                 finalPd.dismiss();
              }
          });


		
		name.setText(sess.getProfileBean().getName());
		// "M" shows "Lelaki" and any other code shows "Perempuan", the reverse of the mapping used
		// on submit.
		sex.setText((sess.getProfileBean().getSex().equals("M")?"Lelaki":"Perempuan"));
		
		userStatus.setText(sess.getProfileBean().getUserStatus());
		
		
		job.setText(sess.getProfileBean().getJob());
		
		aboutMe.setText(sess.getProfileBean().getAboutMe());
		candidateCriteria.setText(sess.getProfileBean().getCandidateCriteria());
		
		
		// Converts the stored negeri and daerah ids into display names using the session's negeri
		// list.
		PlaceBean place = Utils.getNamaNegeriDanDaerah(sess.getSessionNegeri(), sess.getProfileBean().getNegeri(),
				sess.getProfileBean().getDaerah());
		
		negeri.setText(place.getNegeri());
		daerah.setText(place.getDaerah());
		// Seeds the ids from the stored profile so that submitting without touching the pickers
		// saves the same values.
		negerid = sess.getProfileBean().getNegeri();
		daerahId = sess.getProfileBean().getDaerah();
		
		// Finds the stored school code in Listing.getPendidikan and shows the text at the same
		// position in getPendidikanText, so the two lists are read as parallel. A code at position
		// 2 shows text 2 and sets selectedSchool to 2. With no match the field stays empty and
		// selectedSchool keeps its current value.
		int i = 0;
		for(String id : Listing.getPendidikan()){
			if(id.equalsIgnoreCase(sess.getProfileBean().getSchool())){
				school.setText(Listing.getPendidikanText().get(i));
				selectedSchool = i;
				break;
			}
			i++;
		}

        jobSector.setText(sess.getProfileBean().getJobSector());

        uheight.setText(sess.getProfileBean().getHeight());

        uweight.setText(sess.getProfileBean().getWeight());
        
        vape.setText(sess.getProfileBean().getVape());
        
        smoke.setText(sess.getProfileBean().getSmoke());

		// The stored birth date string is parsed by Utils.getLocalDate. Joda months run 1–12, so
		// month holds a 1-based value from here on.
		String dates = sess.getProfileBean().getBorn();
		
		LocalDate bornDate = Utils.getLocalDate(dates);
		
		born.setText(Utils.profileViewDate(bornDate.getDayOfMonth(),bornDate.getMonthOfYear(),bornDate.getYear()));
		
		day = bornDate.getDayOfMonth();
		month = bornDate.getMonthOfYear();
		year  = bornDate.getYear();

	}

	
	/**
	 * year defaults to 2000, and month and day to 0, until loadUser or the date picker sets them.
	 */
	private int year = 2000;
	private int month, day;
	/**
	 * Builds only the birth date picker; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case DATE_DIALOG_ID:
			// the picker expects a zero-based month
			return new DatePickerDialog(this, datePickerListener, year, month - 1,
					day);
		}
		return null;
	}

	/**
	 * Writes the picked date into the shared year, month and day fields that setRegistrationBean
	 * formats on submit.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		// called when a date is picked in the dialog
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay)
		{
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// DatePicker months run 0–11, so incrementing keeps month 1-based. Picking March gives
			// 2 here, 3 is stored and setRegistrationBean writes "03".
			month++;
			born.setText(Utils.profileViewDate(day,
					month, year));

		}
	};
	
	
	/**
	 * Checks every required field instead of stopping at the first empty one, so all missing
	 * fields get an error mark, then shows one toast if any failed. aboutMe, candidateCriteria and
	 * userStatus are not checked.
	 */
	private Boolean ValidateForm()
	{
		String requiredField = getResources().getString(R.string.requiredField);
		String validationRequiredMessage = getResources().getString(
				R.string.requiredFieldMessage);
		Boolean submit = true;
		if (TextUtils.isEmpty(name.getText().toString()))
		{
			name.setError(requiredField);
			submit = false;
		}
		
		if (TextUtils.isEmpty(sex.getText().toString()))
		{
			sex.setError(requiredField);
			submit = false;
		}
		
		
		if (TextUtils.isEmpty(born.getText().toString()))
		{
			born.setError(requiredField);
			submit = false;
		}
		
		if (TextUtils.isEmpty(job.getText().toString()))
		{
			job.setError(requiredField);
			submit = false;
		}
		if (TextUtils.isEmpty(negeri.getText().toString()))
		{
			negeri.setError(requiredField);
			submit = false;
		}

        if (TextUtils.isEmpty(uheight.getText().toString()))
        {
            uheight.setError(requiredField);
            submit = false;
        }

        if (TextUtils.isEmpty(uweight.getText().toString()))
        {
            uweight.setError(requiredField);
            submit = false;
        }

        if (TextUtils.isEmpty(jobSector.getText().toString()))
        {
            jobSector.setError(requiredField);
            submit = false;
        }
        
        if (TextUtils.isEmpty(vape.getText().toString()))
        {
            vape.setError(requiredField);
            submit = false;
        }
        
        if (TextUtils.isEmpty(smoke.getText().toString()))
        {
            smoke.setError(requiredField);
            submit = false;
        }
		
		// Daerah is required only when the negeri is not at position 13 and that negeri actually
		// has daerah entries; an empty daerah list lets an empty field pass.
		if(negeriIndex != 13)
		{
			List<DaerahBean> listDaerah = negerilist.get(negeriIndex).getListDaerah();
			if (TextUtils.isEmpty(daerah.getText().toString()) && listDaerah.size()>0)
			{
				daerah.setError(requiredField);
				submit = false;
			}
		}
		
		

		if (TextUtils.isEmpty(school.getText().toString()))
		{
			school.setError(requiredField);
			submit = false;
		}
		
		if (!submit)
		{
			Toast.makeText(getApplicationContext(),validationRequiredMessage, Toast.LENGTH_LONG).show();
		}

		return submit;

	}

	/**
	 * Builds a fresh ProfileBean from the form text and the picker state. Status, premium, created
	 * and no are copied from the session profile, and lastUpdate is set to 0.
	 */
	private ProfileBean setRegistrationBean()
	{
		ProfileBean ob = new ProfileBean();
		ob.setName(name.getText().toString());
		ob.setJob(job.getText().toString());
		ob.setAboutMe(aboutMe.getText().toString());
		ob.setNegeri(negerid);
		// Daerah is saved as 0 for list position 13; otherwise the last picked daerahId is kept.
		ob.setDaerah((negeriIndex!=13?daerahId:0));
		ob.setCandidateCriteria(candidateCriteria.getText().toString());
		
		ob.setUserStatus(userStatus.getText().toString());
		
		ob.setSex(sex.getText().toString().equals("Lelaki")?"M":"F");

		// selectedSchool is a list position, turned back into the stored school code here.
		ob.setSchool(Listing.getPendidikan().get(selectedSchool));
		
		ob.setStatus(sess.getProfileBean().getStatus());
		ob.setPremium(sess.getProfileBean().getPremium());
		ob.setCreated(sess.getProfileBean().getCreated());
		ob.setNo(sess.getProfileBean().getNo());
		ob.setLastUpdate(0l);
		
		ob.setHeight(uheight.getText().toString());
		ob.setWeight(uweight.getText().toString());
		ob.setJobSector(jobSector.getText().toString());
		ob.setSmoke(smoke.getText().toString());
		ob.setVape(vape.getText().toString());
		
		// The birth date is saved as ddMMyyyy with no separators: day 5, month 3, year 1990 gives
		// "05031990".
		String d = String.format("%02d", day);
        String m = String.format("%02d", month);
        String y = String.valueOf(year);
        String dob = d+m+y;
		ob.setBorn(dob);
		
		return ob;
	}


	/**
	 * Shows the Listing.getGender options and writes the chosen text into sex; that text is later
	 * compared with "Lelaki".
	 */
	public void getGender()
	{

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Jantina");
		final String[] types = Listing.getGender().toArray(new String[Listing.getGender().size()]);
		b.setItems(types, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				sex.setText(Listing.getGender().get(which));
			}

		});
		b.show();

	}
	
	/**
	 * Lists negeri names in negerilist order, so a dialog position matches a negerilist index. The
	 * dialog is asynchronous, so the returned value is negeriIndex from before the user picks; the
	 * callers in this class discard it.
	 */
	public int getNegeri()
	{
		final List<String> list = new ArrayList<String>();
		
		for (NegeriBean n : negerilist)
		{
			list.add(n.getName());
		}
		final String[] types = list.toArray(new String[list.size()]);
		AlertDialog.Builder alertNegeri = new AlertDialog.Builder(this);
		alertNegeri.setTitle("Pilih Negeri");
		alertNegeri.setItems(types, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Updates both the position, used by the daerah picker and by validation, and the
				// id, which is what gets saved.
				negeriIndex = which;
				negeri.setText(list.get(which));
				negerid = negerilist.get(which).getId();
				dialog.dismiss();
				if(negeriIndex == 13)
					daerah.setVisibility(View.GONE);
				else
					daerah.setVisibility(View.VISIBLE);
			}

		});
		alertNegeri.show();
		return negeriIndex;
	}

	/**
	 * The parameter shadows the field of the same name. Position 13 returns at once without a
	 * dialog, and either path returns the argument unchanged.
	 */
	public int getDaerah(int negeriIndex)
	{
		final List<String> list = new ArrayList<String>();
		
		if(negeriIndex == 13)
			return negeriIndex;
		
		final List<DaerahBean> listDaerah = negerilist.get(negeriIndex).getListDaerah();
		for (DaerahBean d : listDaerah)
		{
			list.add(d.getName());

		}
		
		
		final String[] types = list.toArray(new String[list.size()]);
		AlertDialog.Builder alertDaerah = new AlertDialog.Builder(this);
		alertDaerah.setTitle("Pilih Daerah");
		alertDaerah.setItems(types, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				daerah.setText(list.get(which));
				// Stores the DaerahBean id, not the position; both lists are read with the same
				// index.
				daerahId = listDaerah.get(which).getId();
				Log.d("firebaselog","Daerah "+daerahId);
				dialog.dismiss();
			}

		});
		alertDaerah.show();

		return negeriIndex;

	}
	
	/**
	 * The options come from Listing.getStatusDiri keyed by the current sex text; the list is
	 * fetched again when an item is clicked, using the sex text at that moment.
	 */
	public void getStatus()
	{

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Status");
		final String[] types = Listing.getStatusDiri(sex.getText().toString()).toArray(new String[Listing.getStatusDiri(sex.getText().toString()).size()]);
		b.setItems(types, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				userStatus.setText(Listing.getStatusDiri(sex.getText().toString()).get(which));
			}

		});
		b.show();

	}
	

	/**
	 * Position of the chosen education in the parallel Listing.getPendidikan and getPendidikanText
	 * lists. It stays 0 when no stored code matched and nothing was picked.
	 */
	private int selectedSchool = 0;
	public void getPendidikan()
	{

		final List<String> list = new ArrayList<String>();
		list.addAll(Listing.getPendidikanText());

		final String[] types = list.toArray(new String[list.size()]);
		AlertDialog.Builder alertPendidikan = new AlertDialog.Builder(this);
		alertPendidikan.setTitle("Pilih Pendidikan");
		// This handler does not call dismiss; it only records the position and the display text.
		alertPendidikan.setItems(types, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectedSchool = which;
				school.setText(list.get(which));

			}

		});
		alertPendidikan.show();
	}

    public void getJobSector()
    {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Sektor Pekerjaan");
        final String[] types = Listing.getJobSector().toArray(new String[Listing.getJobSector().size()]);
        b.setItems(types, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                jobSector.setText(Listing.getJobSector().get(which));
            }

        });
        b.show();

    }

    /**
     * Offers the labels from Listing.getNumber(0, 400, "cm") and stores the chosen label text as
     * is. The list is built again on click to fetch the label at the same position.
     */
    public void getHeight()
    {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Ketinggian anda?");
        final String[] types = Listing.getNumber(0,400,"cm").toArray(new String[Listing.getNumber(0,400,"cm").size()]);
        b.setItems(types, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                uheight.setText(Listing.getNumber(0,400,"cm").get(which));
            }

        });
        b.show();

    }

    /**
     * Same pattern as getHeight, with "kg" labels.
     */
    public void getWeight()
    {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Berat anda?");
        final String[] types = Listing.getNumber(0,400,"kg").toArray(new String[Listing.getNumber(0,400,"kg").size()]);
        b.setItems(types, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                uweight.setText(Listing.getNumber(0,400,"kg").get(which));
            }

        });
        b.show();

    }

    /**
     * The title also routes the answer, compared ignoring case: "Merokok" fills smoke and "Vape"
     * fills vape; any other title fills nothing.
     */
    public void getYesNo(final String status)
    {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(status);
        final String[] types = Listing.getYesNo().toArray(new String[Listing.getYesNo().size()]);
        b.setItems(types, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                
                if(status.equalsIgnoreCase("merokok")){
                   smoke.setText(Listing.getYesNo().get(which));
                }
                if(status.equalsIgnoreCase("vape")){
                   vape.setText(Listing.getYesNo().get(which));
                }
                

            }

        });
        b.show();

    }

	/**
	 * The action bar Up button closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			onBackPressed();
			return true;
			default:
			return super.onOptionsItemSelected(item);
		}
		
	}

	/**
	 * Finishes on the back key, then still passes the event to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After a successful gallery pick, reads the MediaStore DATA column for the file path, keeps
	 * it in picturePath and previews the content URI. Nothing is uploaded until the form is
	 * submitted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);



        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            picturePath = cursor.getString(columnIndex);
            cursor.close();

            imageLoader.displayImage(String.valueOf(selectedImage), profileImg);



        }

	}

	/**
	 * onPreExecute shows a progress dialog that an outside touch cannot close. doInBackground
	 * writes the profile fields and starts the full image upload. onPostExecute either uploads the
	 * thumbnail or goes straight to ActivityStarter.
	 */
	public class SubmitUpdate extends AsyncTask<String, String, String>
	{

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(ActivityUpdateProfile.this);
			dialog = Utils.dialogStyle(dialog,
					"Sila tunggu.. Mengemaskini profil.");

			dialog.setCanceledOnTouchOutside(false);

			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
            // Firebase needs an Android context set before references are used.
            Firebase.setAndroidContext(ActivityUpdateProfile.this);
            Firebase ref = new Firebase(Config.FB + "user/" + u_id);
            ProfileBean b = setRegistrationBean();

            // Converts the bean to a field map; the status key is then overwritten by the rule
            // below.
            Map<String, Object> map = ProfileBean.requestUpdate(b);

            // Same condition as the submit button: an unchanged gender with no new photo keeps the
            // stored status, and anything else requests review.
            if(b.getSex().equals(sess.getProfileBean().getSex()) && picturePath == null){
            	  map.put("status",sess.getProfileBean().getStatus().toString());
            }else {
              map.put("status", "REQUEST_UPDATE");
            }

            // updateChildren writes only the keys in the map and leaves other children of the user
            // node alone.
            ref.updateChildren(map);

           
			// The upload result arrives later through listeners. On success the download URL
			// replaces the url child of the first image record loaded by loadUser; on failure its
			// message is shown as a toast.
			if(picturePath!=null) {
				Uri fileUpload = Uri.fromFile(new File(picturePath));
				filename = fileUpload.getLastPathSegment();
				UploadTask uploadTask = ImageUpload.uploadImage(fileUpload, u_id);
				uploadTask.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception exception) {
						Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
					@Override
					public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
						Uri downloadUrl = taskSnapshot.getDownloadUrl();
						Firebase refImg = new Firebase(Config.FB + "image/" + u_id + "/"+imageList.get(0).getId()+"/url");
						refImg.setValue(downloadUrl.toString());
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
			// Returns as soon as the uploads are started, so onPostExecute does not wait for the
			// full image upload to finish.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(picturePath!=null) {
				Uri fileUpload = Uri.fromFile(new File(picturePath));
				try {
					ParcelFileDescriptor parcelFileDescriptor =
							getContentResolver().openFileDescriptor(fileUpload, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					Bitmap loadedImage = BitmapFactory.decodeFileDescriptor(fileDescriptor);

							UploadTask thumb = ImageUpload.uploadImageThumb(loadedImage, u_id);
							thumb.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
								@Override
								public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
									Firebase ref = new Firebase(Config.FB + "user/" + u_id);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("avatar", taskSnapshot.getDownloadUrl().toString());
									ref.updateChildren(map);
									Toast.makeText(getApplicationContext(),"Kemaskini telah berjaya",Toast.LENGTH_SHORT).show();
									Intent iv = new Intent(ctx,ActivityStarter.class);
									// NEW_TASK with CLEAR_TASK removes this screen and the rest of
									// the task, so back does not return to the form.
									iv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									dialog.dismiss();
									ctx.startActivity(iv);
								}
							}).addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(@NonNull Exception exception) {
									dialog.dismiss();
									Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
					// The descriptor is closed once the Bitmap has been decoded; the thumbnail
					// upload works from the Bitmap in memory.
					parcelFileDescriptor.close();

				} catch (IOException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}else {
				// No photo means no upload to wait for, so navigation happens right after the
				// profile write is issued.
				Intent i = new Intent(ActivityUpdateProfile.this, ActivityStarter.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(i);
				dialog.dismiss();
			}
		}

	}


    /**
     * Filled by loadUser's image read; SubmitUpdate uses only entry 0, for its id.
     */
    private List<ImageBean> imageList = new ArrayList<ImageBean>();

}
