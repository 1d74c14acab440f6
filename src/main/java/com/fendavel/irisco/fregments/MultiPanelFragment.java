package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

/**
 * The panels screen: the signed-in account and the saved panels, with a message above them when
 * there is one.
 */
public class MultiPanelFragment extends Fragment {

    private String message;

    public MultiPanelFragment() {
    }

    public MultiPanelFragment(String message) {
        this.message = message;
    }
}
