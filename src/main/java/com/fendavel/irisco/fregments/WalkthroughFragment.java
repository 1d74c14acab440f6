/*
 * Starts a walkthrough over the camera screen. For each control it records the control's rectangle
 * in the container's coordinates and, when the control has a size, draws it into a bitmap. These
 * go with the labels to a WalkthroughCameraAdapter inside a ViewPager. Pages report taps to
 * onPageTapped, which moves to the next page or removes this fragment after the last one.
 */
package com.fendavel.irisco.fregments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendavel.irisco.R;
import com.fendavel.irisco.adapters.WalkthroughCameraAdapter;
import com.fendavel.irisco.views.RiscoCamView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The walkthrough of the camera screen's controls, a page per control; a tap goes to the next
 * page, and a tap on the last page closes it.
 */
public class WalkthroughFragment extends Fragment {

    /**
     * controls and labels are parallel lists indexed by page position.
     */
    private ArrayList<View> controls = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private RiscoCamView riscoCamView;
    private ViewPager pager;

    public WalkthroughFragment() {
    }

    public WalkthroughFragment(ArrayList<View> controls, ArrayList<String> labels, RiscoCamView riscoCamView) {
        this.controls = controls;
        this.labels = labels;
        this.riscoCamView = riscoCamView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<Rect> rects = new ArrayList<>();
        HashMap<Integer, Bitmap> bitmaps = new HashMap<>();
        for (int i = 0; i < controls.size(); i++) {
            View control = controls.get(i);
            Rect rect = new Rect();
            control.getDrawingRect(rect);
            // Converts the control's own drawing rect into the container's coordinates, so that
            // pages laid over the container line up with the real controls.
            container.offsetDescendantRectToMyCoords(control, rect);
            rects.add(rect);
            // Controls with zero width or height get no bitmap. bitmaps is keyed by index, so
            // missing entries are allowed.
            if (control.getWidth() > 0 && control.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888);
                control.draw(new Canvas(bitmap));
                bitmaps.put(i, bitmap);
            }
        }
        pager = (ViewPager) inflater.inflate(R.layout.fragment_walkthrough, container, false);
        pager.setAdapter(new WalkthroughCameraAdapter(getChildFragmentManager(), controls, labels, rects, riscoCamView, bitmaps));
        return pager;
    }

    void onPageTapped(int position) {
        // The page count comes from labels: with 4 labels, taps on pages 0 to 2 advance, and a tap
        // on page 3 removes this fragment.
        if (position < labels.size() - 1) {
            pager.setCurrentItem(position + 1);
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
