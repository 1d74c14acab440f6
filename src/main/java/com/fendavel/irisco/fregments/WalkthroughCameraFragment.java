package com.fendavel.irisco.fregments;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A walkthrough page: one control of the camera screen, drawn at its place with its label.
 */
public class WalkthroughCameraFragment extends Fragment {

    private int position;
    private View view;
    private String label;
    private Rect rect;
    private Bitmap bitmap;

    public WalkthroughCameraFragment() {
    }

    public WalkthroughCameraFragment(int position, View view, String label, Rect rect, Bitmap bitmap) {
        this.position = position;
        this.view = view;
        this.label = label;
        this.rect = rect;
        this.bitmap = bitmap;
    }
}
