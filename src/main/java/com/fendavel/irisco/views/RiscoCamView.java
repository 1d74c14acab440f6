package com.fendavel.irisco.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that holds a camera's view.
 */
public class RiscoCamView extends FrameLayout {

    public RiscoCamView(Context context) {
        super(context);
    }
}
