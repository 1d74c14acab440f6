package com.fendavel.irisco.fregments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The panel's detectors; as the base screen of an account without a panel when so created.
 */
public class DetectorsFragment extends Fragment {

    static final String IS_BASE_SCREEN = "IS_BASE_SCREEN";

    public static DetectorsFragment newInstance(boolean isBaseScreen) {
        DetectorsFragment fragment = new DetectorsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(IS_BASE_SCREEN, isBaseScreen);
        fragment.setArguments(arguments);
        return fragment;
    }
}
