package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

/**
 * A page of up to three quick buttons of a camera.
 */
public class QuickButtonsFragment extends Fragment {

    private int position;
    private int cameraId;
    private boolean editMode;

    public QuickButtonsFragment() {
    }

    public QuickButtonsFragment(int position, int cameraId) {
        this.position = position;
        this.cameraId = cameraId;
    }

    public int getPosition() {
        return position;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
