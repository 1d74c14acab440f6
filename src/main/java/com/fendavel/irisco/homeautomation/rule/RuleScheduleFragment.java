/*
 * Declares only the callback a schedule editor uses to report a new schedule for an action index.
 */
package com.fendavel.irisco.homeautomation.rule;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.nextgen.openhab.io.ws.rest.RiscoProtoBuffer;

/**
 * Edits a rule's schedule.
 */
public class RuleScheduleFragment extends Fragment {

    public interface OnScheduleChangedListener {
        void onScheduleChanged(int actionIndex, RiscoProtoBuffer.Schedule schedule);
    }
}
