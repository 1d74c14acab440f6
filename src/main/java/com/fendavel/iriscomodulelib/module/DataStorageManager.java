package com.fendavel.iriscomodulelib.module;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings ("irisco_settings") and the saved panels of MultiPanelManager
 * ("irisco_multi_panel_settings"), both private SharedPreferences files.
 */
public class DataStorageManager {

    static final String SETTINGS_FILE = "irisco_settings";
    public static final String MULTI_PANEL_FILE = "irisco_multi_panel_settings";

    private final Context context;

    public DataStorageManager(Context context) {
        this.context = context;
    }

    /**
     * A saved panel's stored value: the Base64 of image, password, PIN and panel id, comma
     * separated; null when no panel is saved under that user name.
     */
    public String getMultiPanelData(String userName) {
        return context.getSharedPreferences(MULTI_PANEL_FILE, Context.MODE_PRIVATE).getString(userName, null);
    }

    public static String getFromSharedPreferences(Context context, String key) {
        return settings(context).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void saveToSharedPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = settings(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }
}
