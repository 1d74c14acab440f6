package com.fendavel.irisco.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavel.irisco.model.NavigationDrawerItem;

import java.util.ArrayList;

/**
 * The drawer menu: a row of icon and title per item.
 */
public class NavigationDrawerListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<NavigationDrawerItem> items;

    public NavigationDrawerListAdapter(Context context, ArrayList<NavigationDrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.addView(new ImageView(context));
            TextView title = new TextView(context);
            title.setPadding(padding, 0, 0, 0);
            title.setTextColor(0xFFFFFFFF);
            title.setTextSize(16);
            row.addView(title);
        }
        NavigationDrawerItem item = items.get(position);
        ((ImageView) row.getChildAt(0)).setImageResource(item.getIcon());
        ((TextView) row.getChildAt(1)).setText(item.getTitle());
        return row;
    }
}
