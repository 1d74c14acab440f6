/*
 * Overrides the design hooks to paint views from RGColorMap keys. Screen, menu and navigation
 * backgrounds share screenBackgroundColor, separators use tabSeperatorColor, and a main button
 * gets both a background and a text colour.
 */
package com.fendavel.irisco.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.iriscomodulelib.utils.ComplexColor;

/**
 * A design whose colours come from RGColorMap; a view keeps its layout's colour where the map has
 * none.
 */
public class UnifiedDesignController extends DesignController {

    public UnifiedDesignController(Context context) {
        super(context);
    }

    @Override
    public int getGeneralTextColor() {
        ComplexColor color = colorFor("generalTextColor");
        // The map's colour wins; without one, the base class's fixed colour is returned.
        return color != null ? color.getHexColor() : super.getGeneralTextColor();
    }

    @Override
    public void setGeneralTextColor(TextView textView) {
        setColor(textView, "generalTextColor");
    }

    @Override
    public void setScreenBackground(View view) {
        setBackground(view, "screenBackgroundColor");
    }

    @Override
    public void setMenuBackground(View view) {
        setBackground(view, "screenBackgroundColor");
    }

    @Override
    public void setTableSeparatorColor(View view) {
        setBackground(view, "tabSeperatorColor");
    }

    @Override
    public void setNavigationBarBackground(ListView listView) {
        setBackground(listView, "screenBackgroundColor");
    }

    @Override
    public void styleMainButton(Button button) {
        setBackground(button, "mainButtonColor");
        // A Button is a TextView, so the text helper sets its font colour.
        setColor(button, "mainButtonFontColor");
    }

    private static void setBackground(View view, String key) {
        ComplexColor color = colorFor(key);
        // A null view or a missing colour leaves the layout's background in place.
        if (view != null && color != null) {
            view.setBackgroundColor(color.getHexColor());
        }
    }
}
