/*
 * Lists the panel's zones as detectors, one text row per zone with its name and state, taken from
 * RGSystem when the view is created. With no zones the list's empty text reads no detectors.
 * newInstance stores whether this is the base screen in the arguments.
 */
package com.fendavel.irisco.fregments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.fendavel.irisco.R;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.homeguardlib.wurequest.client.TCPZone;

import java.util.ArrayList;

/**
 * The panel's detectors, each with its state; as the base screen of an account without a panel
 * when so created, where there are none.
 */
public class DetectorsFragment extends ListScreenFragment {

    /**
     * Argument key for the base-screen flag that newInstance sets.
     */
    static final String IS_BASE_SCREEN = "IS_BASE_SCREEN";

    public static DetectorsFragment newInstance(boolean isBaseScreen) {
        DetectorsFragment fragment = new DetectorsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(IS_BASE_SCREEN, isBaseScreen);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getEmptyTextId() {
        // Shown by ListScreenFragment's empty view when the list has no rows.
        return R.string.no_detectors;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The zones are read once, when the view is created, so later changes show only when the
        // view is made again.
        ArrayList<TCPZone> zones = RGSystem.getInstance().getZones();
        ArrayList<String> rows = new ArrayList<>();
        // A null zone list is treated as empty, which leaves the list empty and brings up the
        // empty text.
        for (TCPZone zone : zones == null ? new ArrayList<TCPZone>() : zones) {
            // Bypassed takes precedence over open, and open over closed: a zone that is both
            // bypassed and open reads as bypassed.
            int state = zone.Bypassed ? R.string.zone_bypassed : zone.Open ? R.string.zone_open : R.string.zone_closed;
            // The name and the state text are both filled into the zone_state format string.
            rows.add(getString(R.string.zone_state, zone.Name, getString(state)));
        }
        // Each row is one formatted string shown in the list_item layout.
        setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item, rows));
    }
}
