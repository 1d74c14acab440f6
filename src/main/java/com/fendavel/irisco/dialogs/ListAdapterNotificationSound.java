/*
 * Binds a list of sound labels to rows, each with a check box and a label, and keeps track of
 * which row is selected. A row's box is checked when its position equals selectedSoundPosition. A
 * click on a box first makes its row the selection and then passes the clicked box to the listener
 * the caller supplied. The caller reads the selection back through getSelectedSoundPosition.
 */
package com.fendavel.irisco.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DesignController;

import java.util.ArrayList;

/**
 * A row per notification sound: a check box, checked on the selected row, and the sound's label.
 * A tap on a box selects its row and hands the box to the listener.
 */
public class ListAdapterNotificationSound extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> labels;
    private final View.OnClickListener onClickListener;
    /**
     * Starts at 0, so the first row shows as checked until the caller sets another position.
     */
    private int selectedSoundPosition;

    public ListAdapterNotificationSound(Context context, ArrayList<String> labels, View.OnClickListener onClickListener) {
        this.context = context;
        this.labels = labels;
        this.onClickListener = onClickListener;
    }

    public int getSelectedSoundPosition() {
        return selectedSoundPosition;
    }

    /**
     * This does not redraw anything; rows pick up the new value the next time getView binds them.
     */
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
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.list_item_notification_sound, parent, false);
        }
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBoxNotificationSound);
        // Set on every bind, because a reused row keeps the checked state it had for its previous
        // position.
        checkBox.setChecked(position == selectedSoundPosition);
        // A new listener is made on each bind, so a reused row captures the position it now shows
        // and not its old one.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the caller's listener runs, so the listener reads
                // the new position.
                selectedSoundPosition = position;
                // The view passed on is the check box itself, not the row.
                onClickListener.onClick(v);
            }
        });
        TextView label = (TextView) row.findViewById(R.id.textViewNotificationSoundLabel);
        label.setText(labels.get(position));
        // Applied on every bind, so reused rows also get the design's text colour.
        DesignController.getInstance(context).setGeneralTextColor(label);
        return row;
    }
}
