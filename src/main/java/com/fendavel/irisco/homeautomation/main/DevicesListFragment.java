package com.fendavel.irisco.homeautomation.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.homeguardlib.wurequest.client.TCPHAItem;

/**
 * The devices of one home-automation group (GROUP).
 */
public class DevicesListFragment extends Fragment {

    private TCPHAItem group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getArguments() == null ? null : (TCPHAItem) getArguments().getSerializable("GROUP");
    }
}
