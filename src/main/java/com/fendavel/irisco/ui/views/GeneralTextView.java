/*
 * A TextView built from layout attributes alone, adding nothing to the platform widget.
 */
package com.fendavel.irisco.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GeneralTextView extends TextView {

    public GeneralTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
