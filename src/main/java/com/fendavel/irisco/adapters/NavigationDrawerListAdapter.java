/*
 * Supplies the drawer's rows from a list of NavigationDrawerItem, one row per item with its icon
 * and title. The list passed to the constructor is held, not copied, so later changes to it show
 * on the next redraw. Row ids come from each item's own id rather than its position.
 */
package com.fendavel.irisco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.irisco.R;
import com.fendavel.irisco.model.NavigationDrawerItem;

import java.util.ArrayList;

/**
 * The drawer menu: a row of icon and title per item.
 */
public class NavigationDrawerListAdapter extends BaseAdapter {

    /**
     * Used only to reach a LayoutInflater when a row has to be made.
     */
    private final Context context;
    private final ArrayList<NavigationDrawerItem> items;

    public NavigationDrawerListAdapter(Context context, ArrayList<NavigationDrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must not be null, or counting its rows fails.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item, so two items with the same id get the same row id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView hands back a row that has scrolled off, to be used again.
        View row = convertView;
        if (row == null) {
            // Inflated with the parent but not attached, so the ListView can lay it out itself.
            row = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        // Icon and title are set on every call, because a reused row still shows the item it had
        // before.
        NavigationDrawerItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.imageViewDrawerIcon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.textViewDrawerTitle)).setText(item.getTitle());
        return row;
    }
}
