/*
 * Pages through ImageBean URLs in a ViewPager with the same loading and tap behaviour as the plain
 * pager adapter, but its constructor also takes and stores a FloatingActionButton. Each page
 * inflates image_item, is stretched to the screen width and gets its picture from the ImageLoader
 * singleton. When parent is true, a tap starts ActivityViewImage with the list, the current index,
 * u_id and fromUserProfile. When parent is false, the loaded picture becomes zoomable. The
 * inflated view serves as the page key for isViewFromObject and destroyItem.
 */
package com.dorterio.procode.ndy.dorterio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.activity.ActivityViewImage;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CustomAdapterProfile extends PagerAdapter {
    private Context context;
    /**
     * The constructor overwrites this empty list with the list it is given, so the adapter reads
     * the caller's data directly.
     */
    private List<ImageBean> list = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Overwritten for each new page, so it refers only to the last one created.
     */
    private ImageView imageView;
    PhotoViewAttacher mAttacher;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    /**
     * Must be non-null: both the zoom check and the tap check unbox it.
     */
    private Boolean parent;
    private String removeImageId;
    private FloatingActionButton btnRemove;
    private String u_id;
    private Boolean fromUserProfile;
    private int screenWidth;
    private int screenHeight;

    public CustomAdapterProfile(String u_id, Context context, List<ImageBean> list, ViewPager viewPager, Boolean parent, Boolean fromUserProfile, FloatingActionButton btnRemove) {
        this.context = context;
        this.list = list;
        this.viewPager = viewPager;
        this.parent = parent;
        this.u_id = u_id;
        this.fromUserProfile = fromUserProfile;
        this.btnRemove = btnRemove;

        // Thread priority 3, FIFO queue, a single cached size per image URI, and disk cache files
        // named by MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // The singleton ignores a second configuration once initialised, so constructing several
        // adapters keeps the first config.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        // Placeholders cover three cases: loading shows onloading, a missing URL shows
        // i8_profile_photo and an error shows fail, with a 500 ms fade-in.
        displayImageOptions = new  DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.onloading)
                .showImageForEmptyUri(R.drawable.i8_profile_photo)
                .showImageOnFail(R.drawable.fail)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        // The screen size in pixels is sampled here only, so a later rotation does not change the
        // page width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Requires an Activity context for the cast; the view is not attached yet because addView
        // below does that.
        View viewItem = ((Activity) context).getLayoutInflater().inflate(R.layout.image_item, container, false);

        imageView = (ImageView) viewItem.findViewById(R.id.imageView);
        imageView.getLayoutParams().width = screenWidth;

        // list.get(position) throws if the list shrank without notifyDataSetChanged.
        imageLoader.displayImage(list.get(position).getUrl(), imageView, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // All three callbacks set the pager to VISIBLE, so the outcome of the load does
                // not matter for showing it.
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewPager.setVisibility(View.VISIBLE);

                if (!parent)
                {
                    // In non-parent mode the freshly loaded ImageView is wrapped for zoom, and
                    // update() makes the attacher take up the new drawable.
                    mAttacher = new PhotoViewAttacher((ImageView) view);
                    mAttacher.update();
                }
            }


        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parent) {
                    Intent iv = new Intent(context, ActivityViewImage.class);

                    Bundle args = new Bundle();
                    // The cast fails at tap time unless the runtime list type is Serializable.
                    args.putSerializable("ARRAYLIST", (Serializable) list);
                    iv.putExtra("BUNDLE", args);
                    // Sends the index of the page on screen; the extra keys must match those the
                    // receiving activity reads.
                    iv.putExtra("position", viewPager.getCurrentItem());
                    iv.putExtra("u_id", u_id);
                    iv.putExtra("fromUserProfile", fromUserProfile);

                    context.startActivity(iv);
                }
            }
        });

        // Adding the page to the container is required; the returned view is the page key.
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object and the page view are the same instance.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view; the pager asks for a new one through instantiateItem when the
        // page is needed again.
        container.removeView((View) object);
    }

}
