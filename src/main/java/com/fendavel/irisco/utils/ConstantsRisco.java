/*
 * Keeps a weak reference to an activity and reads the theme's action bar height.
 */
package com.fendavel.irisco.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import java.lang.ref.WeakReference;

public class ConstantsRisco {

    /**
     * Weak, so holding it here never keeps a finished activity from being collected.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void setActivity(Activity activity) {
        ConstantsRisco.activity = new WeakReference<>(activity);
    }

    /**
     * The theme's action bar height in pixels; 0 when the theme has none.
     */
    public static int getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // The attribute holds a complex dimension, converted with the display metrics; for
            // example, 56dp at density 2 gives 112 pixels.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
