/*
 * Shows a list of ImageBean URLs as ViewPager pages, one inflated image_item per page, loading
 * each picture asynchronously through the shared ImageLoader singleton that the constructor
 * configures. The parent flag picks the mode. When it is true, tapping a page opens
 * ActivityViewImage with the whole list and the current page index. When it is false, each loaded
 * picture gets PhotoViewAttacher pinch-zoom instead. Each page object is its own root view, which
 * is what lets isViewFromObject and destroyItem work on it directly.
 */
package com.dorterio.procode.ndy.dorterio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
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

public class CustomAdapter extends PagerAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's reference, so pages and getCount
     * always read the caller's list.
     */
    private List<ImageBean> list = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Holds only the view of the most recently instantiated page; each instantiateItem call
     * overwrites it.
     */
    private ImageView imageView;
    PhotoViewAttacher mAttacher;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    /**
     * Unboxed by the listeners below, so it must not be null.
     */
    private Boolean parent;
    private String removeImageId;
    private String u_id;
    private Boolean fromUserProfile;
    /**
     * Width of the default display in pixels, read once at construction and forced onto every
     * page's image.
     */
    private int screenWidth;
    private int screenHeight;

    public CustomAdapter(String u_id, Context context, List<ImageBean> list, ViewPager viewPager, Boolean parent, Boolean fromUserProfile) {
        this.context = context;
        this.list = list;
        this.viewPager = viewPager;
        this.parent = parent;
        this.u_id = u_id;
        this.fromUserProfile = fromUserProfile;
        // Loader tasks run at priority NORM_PRIORITY - 2, which is 3, in first-in-first-out order,
        // with one cached size per URI and disk files named by MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // Universal Image Loader keeps the first configuration it was given and does not replace
        // it on a later init call, so whichever adapter is built first sets it.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        // A null or empty URL shows i8_profile_photo, a failed load shows fail, and each bitmap
        // fades in over 500 ms.
        displayImageOptions = new  DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.onloading)
                .showImageForEmptyUri(R.drawable.i8_profile_photo)
                .showImageOnFail(R.drawable.fail)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The context must be an Activity, or this cast throws; attachToRoot is false because the
        // view is added to the container below.
        View viewItem = ((Activity) context).getLayoutInflater().inflate(R.layout.image_item, container, false);

        imageView = (ImageView) viewItem.findViewById(R.id.imageView);
        imageView.getLayoutParams().width = screenWidth;

        // position indexes straight into list, so it must be below getCount().
        imageLoader.displayImage(list.get(position).getUrl(), imageView, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Each callback makes the pager visible, so it shows whether the load succeeds or
                // fails.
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
                    // Zoom is attached only after the bitmap is set, to the same ImageView that
                    // was passed to displayImage.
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
                    // The list must really be Serializable, as ArrayList is, or this cast throws
                    // ClassCastException when the page is tapped.
                    args.putSerializable("ARRAYLIST", (Serializable) list);
                    iv.putExtra("BUNDLE", args);
                    // The pager's current item is the page in view, which is the one that was
                    // tapped.
                    iv.putExtra("position", viewPager.getCurrentItem());
                    iv.putExtra("u_id", u_id);

                    iv.putExtra("fromUserProfile", fromUserProfile);

                    context.startActivity(iv);
                }
            }
        });

        // PagerAdapter requires the page to be added here; the returned view is the key later
        // passed to isViewFromObject and destroyItem.
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Called when the pager drops a page outside its offscreen limit; the page is inflated
        // afresh if it comes back.
        container.removeView((View) object);
    }

}
