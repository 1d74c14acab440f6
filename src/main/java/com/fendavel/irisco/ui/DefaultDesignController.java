package com.fendavel.irisco.ui;

import android.content.Context;
import android.widget.Button;

/**
 * The default design keeps the layouts' own colours; only a main button that lost its style gets
 * the default one.
 */
public class DefaultDesignController extends DesignController {

    private static final int MAIN_BUTTON_COLOR = 0xFF1976D2;
    private static final int MAIN_BUTTON_TEXT_COLOR = 0xFFFFFFFF;

    public DefaultDesignController(Context context) {
        super(context);
    }

    public void setMainButtonBackground(Button button) {
        button.setBackgroundColor(MAIN_BUTTON_COLOR);
    }

    public void setMainButtonTextColor(Button button) {
        button.setTextColor(MAIN_BUTTON_TEXT_COLOR);
    }
}
