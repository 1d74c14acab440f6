package com.fendavel.irisco.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row per notification sound: a check box, checked on the selected row, and the sound's label.
 * A tap on a box selects its row and hands the box to the listener.
 */
public class ListAdapterNotificationSound extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> labels;
    private final View.OnClickListener onClickListener;
    private int selectedSoundPosition;

    public ListAdapterNotificationSound(Context context, ArrayList<String> labels, View.OnClickListener onClickListener) {
        this.context = context;
        this.labels = labels;
        this.onClickListener = onClickListener;
    }

    public int getSelectedSoundPosition() {
        return selectedSoundPosition;
    }

    public void setSelectedSoundPosition(int position) {
        selectedSoundPosition = position;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(new CheckBox(context));
            row.addView(new TextView(context));
        }
        CheckBox checkBox = (CheckBox) row.getChildAt(0);
        checkBox.setChecked(position == selectedSoundPosition);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSoundPosition = position;
                onClickListener.onClick(v);
            }
        });
        ((TextView) row.getChildAt(1)).setText(labels.get(position));
        return row;
    }
}
