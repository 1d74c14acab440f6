/*
 * Shows RGSystem's event log, read once when the view is created, as rows of time over text, with
 * alarm records coloured red. A null log shows the empty text for no events.
 */
package com.fendavel.irisco.fregments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.homeguardlib.wurequest.client.TCPLogRecord;

import java.util.ArrayList;

/**
 * The panel's event history: each record's time and text, alarm records in the alarm colour.
 */
public class HistoryFragment extends ListScreenFragment {

    @Override
    protected int getEmptyTextId() {
        return R.string.no_events;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once, when the view is created, so later events appear only when the view is made
        // again.
        ArrayList<TCPLogRecord> eventLog = RGSystem.getInstance().getEventLog();
        final DesignController designController = DesignController.getInstance(getActivity());
        // The log is copied into a new list, so the adapter does not share the list that RGSystem
        // returned.
        setListAdapter(new ArrayAdapter<TCPLogRecord>(getActivity(), R.layout.list_item,
                eventLog == null ? new ArrayList<TCPLogRecord>() : new ArrayList<>(eventLog)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates or reuses the row, which list_item must provide as a
                // TextView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                TCPLogRecord record = getItem(position);
                row.setText(record.LogTime + "\n" + record.Text);
                // The colour is set on every row, because a reused alarm row would otherwise stay
                // red for a normal record.
                row.setTextColor(getResources().getColor(record.IsAlarm ? R.color.alarm_red : R.color.text_dark));
                if (record.IsAlarm) {
                    // For alarm records DesignController then applies its own alarm colour, after
                    // the resource colour has been set.
                    designController.setAlarmRedColor(row);
                }
                return row;
            }
        });
    }
}
