/*
 * Pager adapter for a camera walkthrough that builds one WalkthroughCameraFragment per label. It
 * feeds each page the view, label and rectangle at the same index, plus the bitmap stored under
 * that index. The caller owns the lists and the map, which are kept by reference rather than
 * copied.
 */
package com.fendavel.irisco.adapters;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fendavel.irisco.fregments.WalkthroughCameraFragment;
import com.fendavel.irisco.views.RiscoCamView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class WalkthroughCameraAdapter extends FragmentPagerAdapter {

    // Lables array
    private ArrayList<String> mArrayLabels;

    // Views array
    private ArrayList<View> mArrayViews;

    // Rectangles array
    private ArrayList<Rect> mArrayRects;

    // Reference to the camera view
    private WeakReference<RiscoCamView> mWeakRiscoCamView;

    // Map of color bitmaps
    private HashMap<Integer, Bitmap> mMapBitmaps;


    /**
     * Every list must hold at least as many entries as mArrayLabels, because getItem reads each
     * one at the same position.
     */
    public WalkthroughCameraAdapter(FragmentManager fragmentManager, ArrayList<View> arrayViews, ArrayList<String> arrayLabels,
                                    ArrayList<Rect> arrayRects, RiscoCamView riscoCamView, HashMap<Integer, Bitmap> mapBitmaps) {
        super(fragmentManager);

        mArrayViews = arrayViews;
        mArrayLabels = arrayLabels;
        mArrayRects = arrayRects;

        // Map of color bitmaps
        mMapBitmaps = mapBitmaps;

        mWeakRiscoCamView = new WeakReference<>(riscoCamView);
    }

    @Override
    public Fragment getItem(int position) {

        // The bitmap is looked up by the Integer position, so a missing key passes null to the
        // fragment.
        return new WalkthroughCameraFragment(position, mArrayViews.get(position),
                mArrayLabels.get(position), mArrayRects.get(position), mMapBitmaps.get(position));
    }

    @Override
    public int getCount() {
        // The page count comes from the labels list alone.
        return mArrayLabels.size();
    }
}
