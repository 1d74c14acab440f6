/*
 * Switches the alarm layout between full screen and a bottom bar by hiding
 * relativeLayoutAlarmActivated and resizing the layout itself.
 */
package com.fendavel.irisco.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fendavel.irisco.R;

/**
 * The alarm screen's layout over the main screen: at full size, or minimized to its title bar at
 * the bottom.
 */
public class SurfingAlarmLayout extends LinearLayout {

    private boolean minimized;

    public SurfingAlarmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void minimize() {
        setSize(true);
    }

    public void restore() {
        setSize(false);
    }

    public boolean isMinimized() {
        return minimized;
    }

    private void setSize(boolean minimize) {
        minimized = minimize;
        // The layout must contain relativeLayoutAlarmActivated, or this call fails.
        findViewById(R.id.relativeLayoutAlarmActivated).setVisibility(minimize ? GONE : VISIBLE);
        // The cast requires the layout's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.height = minimize ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        params.gravity = minimize ? Gravity.BOTTOM : Gravity.NO_GRAVITY;
        // Setting the parameters again makes the parent lay the view out anew.
        setLayoutParams(params);
    }
}
