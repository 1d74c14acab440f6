/*
 * Holds the state of a rule being edited: the last schedule passed to updateSchedule and one
 * action address per action index. updateActionAddress overwrites any earlier address stored for
 * the same index.
 */
package com.fendavel.irisco.homeautomation.rule;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.nextgen.openhab.io.ws.rest.RiscoProtoBuffer;

import java.util.HashMap;

/**
 * A home-automation rule: its schedule and its actions' addresses.
 */
public class RuleFragment extends Fragment {

    public interface OnHARuleSaved {
        void onRuleSaved();
    }

    private RiscoProtoBuffer.Schedule schedule;
    private final HashMap<Integer, RiscoProtoBuffer.ActionAddress> actionAddresses = new HashMap<>();

    public void updateSchedule(RiscoProtoBuffer.Schedule schedule) {
        this.schedule = schedule;
    }

    public void updateActionAddress(int actionIndex, RiscoProtoBuffer.ActionAddress actionAddress) {
        actionAddresses.put(actionIndex, actionAddress);
    }
}
