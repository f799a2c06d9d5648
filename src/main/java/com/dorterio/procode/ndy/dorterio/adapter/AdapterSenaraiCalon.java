/*
 * Renders each ProfileBean as a senarai_calon_view row for a list widget. Either constructor
 * stores the profile list and the NegeriBean lookup list, configures the shared ImageLoader
 * singleton and builds the display options that getView later uses for avatars. getView fills each
 * row with a shortened upper-case name, the age from the born value, a colour-coded last-seen
 * label, the about-me text or a premium-only notice, the negeri and daerah names resolved through
 * Utils, the job and the avatar. The premium field stands for the viewer and is set only by the
 * Premium constructor.
 */
package com.dorterio.procode.ndy.dorterio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.PlaceBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter output each single record
 */
public class AdapterSenaraiCalon extends ArrayAdapter<ProfileBean>{

    /**
     * View type codes accepted by the int constructor and stored in selectedViewType.
     */
    public static final int TYPE_TILES = 0;
    public static final int TYPE_LIST = 1;
    private int COLOR_GREEN = 0x00ff00;
    private final Context context;
    private int selectedViewType = TYPE_TILES;

    ImageLoader imageLoader = null;
    DisplayImageOptions defaultOptions = null;

    private List<ProfileBean> list = new ArrayList<>();
    private List<NegeriBean> negeris = new ArrayList<>();
    /**
     * The viewer's premium state. It stays NO when the int constructor is used, so that
     * constructor hides the about-me text of every non-premium candidate.
     */
    private Premium premium = Premium.NO;
    /**
     * Records the view type and leaves premium at NO.
     */
    public AdapterSenaraiCalon(Context context, List<ProfileBean> list, List<NegeriBean> negeris, int type){
        // The same list goes to ArrayAdapter and into the list field, so the adapter's item count
        // and getView read one list.
        super(context, R.layout.activity_main,list);
        this.context = context;

        COLOR_GREEN = ContextCompat.getColor(context, R.color.Green);
        this.list = list;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        selectedViewType = type;
        // init runs on every construction against the process-wide singleton, so all adapters
        // share one loader.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        // getView passes these options to each displayImage call: images are cached in memory and
        // on disk, with set drawables while loading, for an empty path and on failure.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.onloading)
                .showImageForEmptyUri(R.drawable.i8_profile_photo)
                .showImageOnFail(R.drawable.fail)
                .build();
        this.negeris = negeris;
    }
    /**
     * Records the viewer's premium state. selectedViewType keeps its TYPE_TILES default.
     */
    public AdapterSenaraiCalon(Context context, List<ProfileBean> list, List<NegeriBean> negeris, Premium premium){
        super(context, R.layout.activity_main,list);
        this.context = context;

        COLOR_GREEN = ContextCompat.getColor(context, R.color.Green);
        this.list = list;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        this.premium = premium;
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.onloading)
                .showImageForEmptyUri(R.drawable.i8_profile_photo)
                .showImageOnFail(R.drawable.fail)
                .build();
        this.negeris = negeris;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call; convertView is not used.
            View rowView = inflater.inflate(R.layout.senarai_calon_view, parent, false);
        // A position at or past list.size() returns the inflated row with its layout defaults and
        // no profile data.
        if(position<list.size()){
            ProfileBean calon = list.get(position);
            RelativeLayout layout = (RelativeLayout)rowView.findViewById(R.id.senarai_calon_view);
            TextView name = (TextView)rowView.findViewById(R.id.txt_name);
            TextView age = (TextView)rowView.findViewById(R.id.txt_age);
            TextView lastSeen = (TextView)rowView.findViewById(R.id.txt_last_seen);
            TextView location = (TextView)rowView.findViewById(R.id.txt_location);
            TextView job = (TextView)rowView.findViewById(R.id.txt_job);
            TextView aboutMe = (TextView)rowView.findViewById(R.id.txt_about_me);

            //bin bt
            String[] nameArray = calon.getName().split("\\s+");

            // If the second token is bt, bin, binti or bn, the first token is shown; otherwise the
            // second token is shown. Example: "Male 3" splits into ["Male", "3"] and shows "3",
            // while "A bin B" shows "A". A single token is shown whole. getName must not be null.
            if(nameArray.length> 1){
                String name1 = nameArray[1].toLowerCase();
                if(name1.equals("bt") || name1.equals("bin") ||  name1.equals("binti") || name1.equals("bn") ){
                    name.setText(nameArray[0].toUpperCase());
                }
                else{
                    name.setText(name1.toUpperCase());
                }
            }
            else{
                name.setText(nameArray[0].toUpperCase());
            }

            // The shown name is cut to 7 characters; for example, "ABCDEFGHIJ" becomes "ABCDEFG".
            if(name.getText().length() > 7){
                name.setText(name.getText().toString().substring(0, 7));
            }
            age.setText(String.valueOf(Utils.getAge(calon.getBorn())));

            // The colour follows the unit words in the text from Utils. sec, min or hour give
            // green, and these are checked first, so text that also contains "day" still turns
            // green. day alone gives light grey, and anything else gives red. Any exception is
            // swallowed, and the label keeps its inflated state.
            if( calon.getLastOnline() !=null){
                try{
                    String lSeen = Utils.getLastSeenFromDate(calon.getLastOnline().toString());
                    lastSeen.setText(lSeen);
                    if(lSeen.contains("sec") || lSeen.contains("min") || lSeen.contains("hour")){
                        lastSeen.setTextColor(Color.parseColor("#5ec639"));
                    }else if(lSeen.contains("day")){
                        lastSeen.setTextColor(Color.LTGRAY);
                    }else {
                        lastSeen.setTextColor(Color.RED);
                    }
                }
                catch (Exception e){

                }
            }

            if(calon.getAboutMe() !=null && calon.getAboutMe().trim().length()>0){
                aboutMe.setText(calon.getAboutMe());
                // Logs the viewer's premium state for each row built with about-me text.
                Log.d("firebaselog", "premium : " + premium);
                // The notice replaces the text only when both the viewer and the candidate are
                // non-premium, so a premium candidate's text is shown to everyone. getPremium must
                // not be null.
                if(premium.equals(Premium.NO) && calon.getPremium().equals(Premium.NO)){
                    aboutMe.setText("Untuk membaca maklumat ini anda perlu menjadi Ahli Premium");
                }
            }else{
                aboutMe.setVisibility(View.GONE);
            }

            // Resolves the negeri and daerah codes to names through the negeris list.
            PlaceBean place = Utils.getNamaNegeriDanDaerah(negeris,calon.getNegeri(),calon.getDaerah());
            location.setText(place.getNegeri()  + " , " +  place.getDaerah());
            job.setText("Pekerjaan  : " + calon.getJob());

            ImageView imageView = (ImageView) rowView.findViewById(R.id.img_profile);
            // With a null avatar no load starts and the layout's own image stays. An empty string
            // gets the empty-URI drawable from defaultOptions.
            if(calon.getAvatar() !=null){
                String imagePath = calon.getAvatar();
                imageLoader.displayImage(imagePath, imageView, defaultOptions);
            }


            // Premium candidates get the badge made visible; all others have the image view's
            // background removed.
            if(calon.getPremium().equals(Premium.YES)){
                // Inside this block the local TextView named premium shadows the premium field.
                TextView premium = (TextView)rowView.findViewById(R.id.txt_premium);
                premium.setVisibility(View.VISIBLE);
            }
            else{
                imageView.setBackground(null);

            }

        }
            return rowView;
    }
}
