package com.fendavel.irisco.homeautomation.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fendavel.iriscomodulelib.homeautomation.HAGroup;

/**
 * The devices of one home-automation group (GROUP).
 */
public class DevicesListFragment extends Fragment {

    private HAGroup group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getArguments() == null ? null : (HAGroup) getArguments().getSerializable("GROUP");
    }
}
