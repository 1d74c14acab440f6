package com.fendavel.irisco.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The alarm screen's layout, shown over the main screen.
 */
public class SurfingAlarmLayout extends LinearLayout {

    private boolean minimized;

    public SurfingAlarmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void minimize() {
        minimized = true;
    }

    public boolean isMinimized() {
        return minimized;
    }
}
