package com.fendavel.iriscomodulelib.module;

import android.content.Context;

import com.fendavel.iriscomodulelib.utils.ComplexColor;

import java.util.HashMap;

/**
 * The design's colours by key, read from the app's colour resources of the same names. A design
 * that defines no such colour gets null for its key.
 */
public class RGColorMap {

    private static final String[] KEYS = {"mainButtonColor", "mainButtonHighlightedColor", "mainButtonFontColor",
            "navigationBarIconColor", "screenBackgroundColor", "tabSeperatorColor", "generalTextColor"};

    private static RGColorMap instance;

    private final Context context;
    private final HashMap<String, ComplexColor> colors = new HashMap<>();

    private RGColorMap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initialize(Context context) {
        instance = new RGColorMap(context);
    }

    public static RGColorMap getInstance() {
        return instance;
    }

    public void getColors() {
        colors.clear();
        for (String key : KEYS) {
            int id = context.getResources().getIdentifier(key, "color", context.getPackageName());
            if (id != 0) {
                colors.put(key, new ComplexColor(context.getResources().getColor(id)));
            }
        }
    }

    public ComplexColor getColor(String key) {
        return colors.get(key);
    }
}
