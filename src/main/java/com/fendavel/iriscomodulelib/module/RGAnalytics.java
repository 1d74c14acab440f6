package com.fendavel.iriscomodulelib.module;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Usage analytics. The analytics service can't be had here, so events are only logged.
 */
public class RGAnalytics {

    private static final String TAG = "RGAnalytics";
    private static RGAnalytics instance;

    public static void initialize(Context context) {
        instance = new RGAnalytics();
    }

    public static RGAnalytics getInstance() {
        return instance;
    }

    public void reportUserLogin(Map<String, String> parameters) {
        Log.i(TAG, "user login " + parameters);
    }
}
