/*
 * Displays a list of ImageBean URLs as ViewPager pages without zoom or navigation, loading each
 * one through the ImageLoader singleton. Unlike the other pager adapters, it hides the whole pager
 * while a load starts. It shows the pager again when that load finishes, fails or is cancelled.
 * Each page's inflated view is also its key object for the pager.
 */
package com.dorterio.procode.ndy.dorterio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultViewPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Replaced in the constructor by the caller's list, which the pages and the count read from
     * then on.
     */
    private List<ImageBean> list = new ArrayList<>();
    private ViewPager viewPager;
    private ImageView imageView;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;

    public DefaultViewPagerAdapter(Context context, List<ImageBean> list, ViewPager viewPager) {
        this.context = context;
        this.list = list;
        this.viewPager = viewPager;

        //start imageloader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // A second init on the already configured singleton does not change its settings.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // The 500 ms fade-in and the onloading, i8_profile_photo and fail placeholders apply to
        // every page.
        defaultOptions = new  DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.onloading)
                .showImageForEmptyUri(R.drawable.i8_profile_photo)
                .showImageOnFail(R.drawable.fail)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The context has to be an Activity for this cast.
        View viewItem = ((Activity) context).getLayoutInflater().inflate(R.layout.image_item, container, false);

        //image
        imageView = (ImageView) viewItem.findViewById(R.id.imageView);

        /**
         assign imageview into display imageloader and set image load event listener
         **/
        imageLoader.displayImage(list.get(position).getUrl(), imageView, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The whole pager is hidden, not just this page. With overlapping loads, say pages
                // 0 and 1 started together, whichever finishes first makes the pager visible while
                // the other is still loading.
                viewPager.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load also restores visibility, so a cancellation never leaves the
                // pager hidden.
                viewPager.setVisibility(View.VISIBLE);
            }
        });

        //when click on image
        imageView.setOnClickListener(new View.OnClickListener() {
            // Tapping does nothing, but setting a listener makes the image view clickable.
            @Override
            public void onClick(View v) {
            }
        });

        //assign pager and image into container
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public int getCount() {
        // Page count follows the size of the caller's list.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the page's view when the pager no longer keeps it.
        container.removeView((View) object);
    }
}
