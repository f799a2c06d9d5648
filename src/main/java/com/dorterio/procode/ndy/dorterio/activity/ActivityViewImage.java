/*
 * Shows a swipeable pager of a user's images, passed in as a serialized ArrayList of ImageBean. A
 * remove button deletes the current image after confirmation. It removes the database entry under
 * image/<u_id>/<id> first and, only if that succeeds, shrinks the local list, rebuilds the pager,
 * and deletes the stored file under <u_id>/<name>. The activity then closes whether the file
 * delete succeeds or fails. When the screen is not opened from the user's own profile, the action
 * buttons are hidden. Otherwise the remove button is hidden on the first page.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.CustomAdapter;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.ImageUpload;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityViewImage extends Activity {

    /**
     * Replaced with a new CustomAdapter after each removal, so this field always holds the adapter
     * currently set on viewPager.
     */
    private PagerAdapter adapter;
    private ViewPager viewPager;
    private Context context;
    private ArrayList<ImageBean> imageList;
    private CirclePageIndicator mIndicator;
    private ImageLoader imageLoader;
    private ProgressBar progressBar;
    private String u_id;
    /**
     * Defaults to true when the launching intent omits the "fromUserProfile" extra.
     */
    private Boolean fromUserProfile = true;
    /**
     * Set from the image at the chosen index just before the database delete, and used in that
     * delete's path.
     */
    private String removeImageId;
    FloatingActionButton btnRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        context = this;

        Firebase.setAndroidContext(this);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // Universal Image Loader keeps the first configuration it is given. A later init on the
        // singleton does not replace it.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        // The caller must put a Bundle under "BUNDLE" holding the list under "ARRAYLIST". Without
        // it, getBundleExtra returns null and this line throws.
        imageList = (ArrayList<ImageBean>) intent.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        // Index of the image to show first, 0 if absent. It drives both the indicator position and
        // the initial visibility of the remove button.
        Integer pos = intent.getIntExtra("position", 0);
        u_id = intent.getStringExtra("u_id");
        fromUserProfile = intent.getBooleanExtra("fromUserProfile", true);

        viewPager = (ViewPager) findViewById(R.id.profile_img);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        FloatingActionButton btnAvatar = (FloatingActionButton) findViewById(R.id.btn_avatar);
        btnAvatar.setVisibility(View.GONE);

        btnRemove = (FloatingActionButton) findViewById(R.id.btn_remove);
        // With a single image, removal is disabled and the button greyed, so the list never
        // becomes empty through this button.
        if (imageList.size() == 1) {
            btnRemove.setEnabled(false);
            btnRemove.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        }

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the pager's current page, so the image removed is the one on screen.
                removeImage(viewPager.getCurrentItem());
            }
        });

        btnAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageLoader.loadImage(imageList.get(viewPager.getCurrentItem()).getUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        new AlertDialog.Builder(context)
                                .setTitle("Gambar Profil")
                                .setMessage("Adakah anda ingin menggunakan gambar ini sebagai gambar profil")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProgressDialog progressDialog = Utils.dialogStyle(new ProgressDialog(ActivityViewImage.this), "Sila tunggu.. mengemaskini gambar profil");
                                        progressDialog.show();
                                        UploadTask thumb = ImageUpload.uploadImageThumb(loadedImage, u_id);

                                        thumb.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                Firebase ref = new Firebase(Config.FB + "user/" + u_id);
                                                Map<String, Object> map = new HashMap<String, Object>();
                                                map.put("avatar", taskSnapshot.getDownloadUrl().toString());
                                                ref.updateChildren(map, new Firebase.CompletionListener() {
                                                    @Override
                                                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                                        Toast.makeText(context, firebaseError == null ? "Kemaskini telah berjaya" : firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                        progressDialog.dismiss();
                                                    }
                                                });

                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });


            }
        });

        // Images not from the user's own profile can only be viewed, so both action buttons are
        // hidden.
        if (!fromUserProfile) {
            btnAvatar.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }

        // The adapter gets the same list object this activity holds, so removing from imageList
        // and rebuilding the adapter keeps the pager and the list in step.
        adapter = new CustomAdapter(u_id, this, imageList, viewPager, false, fromUserProfile);
        viewPager.setAdapter(adapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setSnap(true);
        // The indicator is bound to the pager first; setCurrentItem then moves the bound pager to
        // pos. The indicator itself stays invisible.
        mIndicator.setViewPager(viewPager);
        mIndicator.setBackgroundColor(Color.BLACK);
        mIndicator.setCurrentItem(pos);
        mIndicator.setVisibility(View.INVISIBLE);

        adapter.notifyDataSetChanged();
        if (fromUserProfile) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The first image cannot be removed from the pager. The button appears on any
                    // page after index 0 and hides again on page 0.
                    if (i != 0) {
                        btnRemove.setVisibility(View.VISIBLE);
                    } else {
                        btnRemove.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // onPageSelected does not run for the starting page, so the hidden state for pos 0 is
            // set here directly.
            if (pos == 0) btnRemove.setVisibility(View.GONE);
        }
    }


    /**
     * Asks for confirmation, then deletes the image at index from the database, the local list,
     * and storage, in that order.
     */
    private void removeImage(final Integer index) {
        new AlertDialog.Builder(context)
                .setTitle("Buang")
                .setMessage("Adakah anda ingin membuang data ini?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog progressDialog = Utils.dialogStyle(new ProgressDialog(ActivityViewImage.this), "Sila tunggu.. data sedang dikemaskini");
                        progressDialog.show();
                        // The name and id are read before any removal, because the list entry at
                        // index is gone by the time the storage delete runs.
                        final String name = imageList.get(index).getName();
                        removeImageId = imageList.get(index).getId();

                        Firebase removeImage = new Firebase(Config.FB + "image/" + u_id + "/" + removeImageId);
                        removeImage.removeValue(new Firebase.CompletionListener() {
                            @Override
                            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                // If the database delete fails, only the error is shown. The list,
                                // the pager, and the stored file stay unchanged.
                                if (firebaseError != null) {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Removes by object rather than by position. index is an Integer,
                                // so imageList.remove(index) would select remove(Object) and would
                                // not match an ImageBean.
                                imageList.remove(imageList.get(index));
                                // A new adapter is set instead of only notifying the old one, so
                                // the pager rebuilds its pages from the shortened list.
                                adapter = new CustomAdapter(u_id, ActivityViewImage.this, imageList, viewPager, false, fromUserProfile);
                                viewPager.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(context, "Kemaskini telah berjaya", Toast.LENGTH_SHORT).show();
                                FirebaseStorage storage = FirebaseStorage.getInstance();
                                StorageReference storageRef = storage.getReferenceFromUrl(Config.FB_STORAGE);
                                // The stored file path is <u_id>/<name>, which is separate from
                                // the database key image/<u_id>/<id>.
                                StorageReference imageFileRef = storageRef.child(u_id + "/" + name);
                                imageFileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        progressDialog.dismiss();
                                        // Both the success and the failure callback dismiss the
                                        // progress dialog and close the activity. A failed file
                                        // delete is not reported.
                                        finish();
                                    }
                                })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                progressDialog.dismiss();
                                                finish();
                                            }
                                        });
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        if (imageList.size() == 1) {
            btnRemove.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            btnRemove.setEnabled(false);
        }
    }
}
