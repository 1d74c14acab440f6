/*
 * A CheckBox built from layout attributes alone, adding nothing to the platform widget.
 */
package com.fendavel.irisco.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class GeneralCheckbox extends CheckBox {

    public GeneralCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
