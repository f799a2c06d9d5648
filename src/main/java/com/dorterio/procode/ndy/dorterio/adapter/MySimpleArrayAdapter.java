package com.dorterio.procode.ndy.dorterio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorterio.procode.ndy.dorterio.bean.BlockBean;

import java.util.List;

/**
 * Rows of the blocked users' names. The list is the same one handed to ArrayAdapter, so add and
 * remove change it.
 */
public class MySimpleArrayAdapter extends ArrayAdapter<BlockBean> {

    public MySimpleArrayAdapter(Context context, List<BlockBean> values) {
        super(context, android.R.layout.simple_list_item_1, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
