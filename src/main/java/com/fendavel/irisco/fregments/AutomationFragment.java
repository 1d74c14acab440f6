package com.fendavel.irisco.fregments;

import android.os.Bundle;

import com.fendavel.irisco.homeautomation.main.DevicesListFragment;

/**
 * The home-automation devices by name, as the devices list shows them without a group; the
 * drawer's door entry opens it with IS_DOOR_LOCK set.
 */
public class AutomationFragment extends DevicesListFragment {

    private boolean isDoorLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDoorLock = getArguments() != null && getArguments().getBoolean("IS_DOOR_LOCK");
    }
}
