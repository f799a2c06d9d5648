/*
 * Renders chat messages as bubbles. Each row shows the text, with a grey relative timestamp under
 * it, and is aligned right or left by the fromMe flag. Messages are held in the adapter's own
 * list, which add fills alongside the superclass. getCount and getItem read only that own list.
 */
package com.dorterio.procode.ndy.dorterio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.ChatBean;
import com.dorterio.procode.ndy.dorterio.constant.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageArrayAdapter extends ArrayAdapter {

    private TextView chatText;
    /**
     * Only messages passed through add(ChatBean) land here, and getCount and getItem read from
     * this list alone.
     */
    private List<ChatBean> chatMessageList = new ArrayList<>();
    private LinearLayout singleMessageContainer;

    public MessageArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Writes to both lists so that this list and the superclass stay the same length.
     */
    public void add(ChatBean object) {
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public ChatBean getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses a recycled row when the list supplies one and inflates
        // activity_chat_singlemessage only when there is none.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.activity_chat_singlemessage, parent, false);
        }

        singleMessageContainer = (LinearLayout) row.findViewById(R.id.singleMessageContainer);
        ChatBean chatMessageObj = getItem(position);
        chatText = (TextView) row.findViewById(R.id.singleMessage);

        String timestamp;
        String message;

        //get message
        message = chatMessageObj.getMessage();
        // A null message becomes a single space, so the concatenation and the span offsets below
        // still work.
        if(message == null) message = " ";

        //get timestamp
        timestamp = Utils.getLastSeenFromDate(chatMessageObj.getCreated().toString());

        //combinee message and timestamp, set timestamp grey colour
        String messageAndTs = message + "\n" + timestamp;
        Spannable messageAndTsSpann = new SpannableStringBuilder(messageAndTs);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.LTGRAY);
        StyleSpan sps = new StyleSpan(Typeface.BOLD);
        // The grey span runs from the end of the message to the end of the text, so it covers the
        // newline and the timestamp. With "hi" and "5m", the text "hi\n5m" is greyed from 2 to 5.
        messageAndTsSpann.setSpan(fcs, message.length(), messageAndTs.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        chatText.setText(messageAndTsSpann);

        //set message bubble
        chatText.setBackgroundResource(chatMessageObj.getFromMe() == 1 ? R.drawable.bubble_b : R.drawable.bubble_a);
        singleMessageContainer.setGravity(chatMessageObj.getFromMe() == 1 ? Gravity.RIGHT : Gravity.LEFT);
        return row;
    }
}
