/*
 * Lists the home-automation groups once HAManager.afterLoad has run, and opens a
 * DevicesListFragment for a tapped group. The tapped HAGroup is passed under the GROUP argument
 * key, which is the key DevicesListFragment reads in onCreate. The two classes must therefore use
 * the same key.
 */
package com.fendavel.irisco.homeautomation.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.irisco.R;
import com.fendavel.irisco.fregments.ListScreenFragment;
import com.fendavel.iriscomodulelib.homeautomation.HAGroup;
import com.fendavel.iriscomodulelib.homeautomation.HAManager;
import com.fendavel.iriscomodulelib.module.RGSystem;

import java.util.ArrayList;

/**
 * The home-automation groups; a tap opens the group's devices.
 */
public class GroupsListFragment extends ListScreenFragment {

    @Override
    protected int getEmptyTextId() {
        return R.string.no_groups;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final HAManager haManager = RGSystem.getInstance().getHaManager();
        haManager.afterLoad(getActivity(), new Runnable() {
            @Override
            public void run() {
                // Skipped when there is no activity; a null group list is shown as an empty one.
                if (getActivity() != null) {
                    setListAdapter(new ArrayAdapter<HAGroup>(getActivity(), R.layout.list_item,
                            haManager.getGroups() == null ? new ArrayList<HAGroup>() : haManager.getGroups()) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Each row shows the group's Name instead of the object's toString
                            // text.
                            TextView row = (TextView) super.getView(position, convertView, parent);
                            row.setText(getItem(position).Name);
                            return row;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView list, View item, int position, long id) {
        Bundle bundle = new Bundle();
        // The adapter holds HAGroup objects, so the item is cast and stored as a Serializable.
        // DevicesListFragment filters its devices by this group's Id.
        bundle.putSerializable("GROUP", (HAGroup) list.getItemAtPosition(position));
        DevicesListFragment fragment = new DevicesListFragment();
        fragment.setArguments(bundle);
        // Replaced with a back-stack entry, so Back returns to the group list.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                .addToBackStack(null).commit();
    }
}
