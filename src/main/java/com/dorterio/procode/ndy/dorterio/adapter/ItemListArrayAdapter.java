/*
 * Binds Item objects to rows of a list, showing each item's name next to its drawable, and
 * inflates a fresh item_list_view for every row.
 */
package com.dorterio.procode.ndy.dorterio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemListArrayAdapter extends ArrayAdapter<Item> {

    private List<Item> list = new ArrayList<Item>();

    private final Context context;

    public ItemListArrayAdapter(Context context, List<Item> values) {
        super(context, R.layout.list, values);
        // Keeps the caller's list so getView can read items by position.
        this.list = values;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.item_list_view, parent, false);
        Item ob = this.list.get(position);
        TextView txtName = (TextView)rowView.findViewById(R.id.txt_name);

        ImageView img = (ImageView)rowView.findViewById(R.id.img);

        txtName.setText(ob.getName());

        // getImage() is used as a drawable resource id.
        img.setImageResource(ob.getImage());

        return rowView;
    }

}
