package com.fendavel.irisco.fregments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The home-automation devices, or only the door locks when IS_DOOR_LOCK is set.
 */
public class AutomationFragment extends Fragment {

    private boolean isDoorLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDoorLock = getArguments() != null && getArguments().getBoolean("IS_DOOR_LOCK");
    }
}
