/*
 * Lists the names of home-automation devices, limited to one group when a GROUP argument is given.
 * The group is read in onCreate. Once the view exists, HAManager.afterLoad runs the callback that
 * filters the devices and sets the adapter. getEmptyTextId supplies the empty-list text to
 * ListScreenFragment.
 */
package com.fendavel.irisco.homeautomation.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.fendavel.irisco.R;
import com.fendavel.irisco.fregments.ListScreenFragment;
import com.fendavel.iriscomodulelib.homeautomation.HADevice;
import com.fendavel.iriscomodulelib.homeautomation.HAManager;
import com.fendavel.iriscomodulelib.homeautomation.HAGroup;
import com.fendavel.iriscomodulelib.module.RGSystem;

import java.util.ArrayList;

/**
 * The devices of one home-automation group (GROUP) by name, or all of them without a group.
 */
public class DevicesListFragment extends ListScreenFragment {

    private HAGroup group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments or no GROUP entry, group stays null and every device is
        // listed.
        group = getArguments() == null ? null : (HAGroup) getArguments().getSerializable("GROUP");
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_devices;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final HAManager haManager = RGSystem.getInstance().getHaManager();
        haManager.afterLoad(getActivity(), new Runnable() {
            @Override
            public void run() {
                ArrayList<String> names = new ArrayList<>();
                for (HADevice device : haManager.getDevices() == null ? new ArrayList<HADevice>() : haManager.getDevices()) {
                    // Devices are matched on the group's Id; a null device list yields no names.
                    if (group == null || device.GroupId == group.Id) {
                        names.add(device.Name);
                    }
                }
                // If the fragment has no activity when the callback runs, no adapter is set.
                if (getActivity() != null) {
                    setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item, names));
                }
            }
        });
    }
}
