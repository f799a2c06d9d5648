/*
 * Builds one row per conversation ChatBean, showing the other side's name, date, last message,
 * unread count and avatar. For each row it queries the local block list and the local message
 * store, opening and closing each service around a single lookup. Unless the partner is blocked,
 * it starts a one-time Firebase read of the partner's avatar URL and hands the result to
 * ImageLoader. Because a new row is inflated on every call, each asynchronous avatar result lands
 * on its own row.
 */
package com.dorterio.procode.ndy.dorterio.adapter;

import com.dorterio.procode.ndy.dorterio.activity.Config;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.custom.CircularTextView;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MessageListArrayAdapter extends ArrayAdapter<ChatBean> {

    private List<ChatBean> list = new ArrayList<ChatBean>();

    private final Context context;
    private Premium premium;
    /**
     * The ImageLoader singleton, configured once in the constructor and later used from inside the
     * Firebase callback.
     */
    ImageLoader imageLoader = null;
    DisplayImageOptions defaultOptions = null;

    public MessageListArrayAdapter(Context context, List<ChatBean> values, Premium premium) {
        super(context, R.layout.senarai_calon, values);
        this.context = context;
        this.premium = premium;
        this.list = values;

        //start default imageloader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // Later init calls on the already configured singleton keep its first configuration.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.chat_list_view, parent, false);
        // The conversation is keyed by getChatWith(), which is used for the block check, the
        // unread count and the avatar path.
        ChatBean ob = this.list.get(position);

        //check block list
        LocalBlockListSvc bsvc = new LocalBlockListSvc(context); bsvc.open();
        // A null result means the partner is not blocked.
        BlockBean buser = bsvc.findByUserId(ob.getChatWith());
        bsvc.close();

        CircularTextView newMessage = (CircularTextView)rowView.findViewById(R.id.txt_newMessage);
        TextView name = (TextView)rowView.findViewById(R.id.txt_name);
        TextView message = (TextView)rowView.findViewById(R.id.txt_message);

        //show second word of the name if present, otherwise the first
        String[] nameArray = ob.getReceiverName().split("\\s+");
        if(nameArray.length >1){ name.setText(nameArray[1]); }
        else name.setText(nameArray[0]);

        // Any exception from looking up or formatting the date is swallowed, which leaves the
        // layout's default date text.
        try {
            TextView date = (TextView)rowView. findViewById(R.id.txt_date);
            if(ob.getCreated() != null) date.setText(Utils.getLastSeenFromDate(ob.getCreated().toString()));
        } catch (Exception e) {}

        //get message
        String messagetext = ob.getMessage();
        // Own messages, with fromMe equal to 1, get the "me : " prefix.
        if(ob.getFromMe() == 1) messagetext = "me : " + messagetext;

        message.setText(messagetext);

        //get count message not read
        LocalMessageSvc localMessageSvc = new LocalMessageSvc(this.getContext());
        localMessageSvc.open();
        // Counts unread messages from this partner in the local store.
        int count = localMessageSvc.countUnreadMessage(ob.getChatWith());
        localMessageSvc.close();

        //set count message not read
        if(count != 0) {
            // The badge shows the number, for example "3"; a zero count removes it with GONE so it
            // takes no space.
            newMessage.setText(String.valueOf(count));
        }
        else newMessage.setVisibility(View.GONE);

        //load avatar only if user is not blocked
        if(buser == null) {
            //image profile
            final ImageView imageView = (ImageView)rowView.findViewById(R.id.img_profile);

            // Reads user/<chatWith>/avatar under Config.FB once; the callback runs later, after
            // this row has been returned.
            Firebase refUser = new Firebase(Config.FB + "user/"+ob.getChatWith()+"/avatar");
            refUser.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing value leaves the layout's own image in place.
                    if (dataSnapshot.getValue() != null) {
                        String avatar = dataSnapshot.getValue().toString();
                        imageLoader.displayImage(avatar, imageView, defaultOptions);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

        }

        return rowView;
    }

}
