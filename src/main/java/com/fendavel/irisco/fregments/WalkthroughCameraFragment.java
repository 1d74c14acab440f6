/*
 * Renders one walkthrough page: a snapshot of a camera-screen control placed at the control's
 * rectangle, and a label beside it. The parent WalkthroughFragment measures the rectangle, draws
 * the bitmap and passes both in through the five-argument constructor. A tap anywhere on the page
 * reports this page's position back to that parent.
 */
package com.fendavel.irisco.fregments;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.R;

/**
 * A walkthrough page: one control of the camera screen, its picture drawn at its place, with its
 * label.
 */
public class WalkthroughCameraFragment extends Fragment {

    private int position;
    private View view;
    private String label;
    /**
     * The control's bounds in the container's coordinates. They place the snapshot and anchor the
     * label horizontally and vertically.
     */
    private Rect rect;
    /**
     * Null when the control had no size at capture time; the page then shows only the label.
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_walkthrough_page, container, false);
        if (bitmap != null) {
            ImageView picture = (ImageView) page.findViewById(R.id.imageViewWalkthroughControl);
            picture.setImageBitmap(bitmap);
            // Size and margins copy the rect. For example, rect (40, 100, 200, 160) gives a 160 by
            // 60 image placed 40 from the left and 100 from the top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.leftMargin = rect.left;
            params.topMargin = rect.top;
            picture.setLayoutParams(params);
            // Visibility is set only here, so a page without a bitmap keeps the picture's
            // visibility from the layout.
            picture.setVisibility(View.VISIBLE);
        }
        TextView labelView = (TextView) page.findViewById(R.id.textViewWalkthroughLabel);
        labelView.setText(label);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = rect.left;
        // below its control, or above it when the control is in the lower half of the page
        int pageHeight = container.getHeight();
        // On a 1000-pixel page, a control at top 700 gets a bottom-aligned label with a 300
        // margin, so the label ends at the control's top. A control at top 300 gets a label
        // starting at its bottom. A container height of 0 always takes the below branch.
        if (pageHeight > 0 && rect.top > pageHeight / 2) {
            labelParams.gravity = Gravity.BOTTOM;
            labelParams.bottomMargin = pageHeight - rect.top;
        } else {
            labelParams.topMargin = rect.bottom;
        }
        labelView.setLayoutParams(labelParams);
        // The cast expects this page to be a child of a WalkthroughFragment.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WalkthroughFragment) getParentFragment()).onPageTapped(position);
            }
        });
        return page;
    }
}
