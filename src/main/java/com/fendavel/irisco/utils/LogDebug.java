/*
 * Wraps Log.i so that messages are printed only when BuildConfig.DEBUG is true.
 */
package com.fendavel.irisco.utils;

import android.util.Log;

import com.fendavel.irisco.BuildConfig;

/**
 * Logging that only debug builds print.
 */
public class LogDebug {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void i(String tag, String message) {
        if (isDebug()) {
            Log.i(tag, message);
        }
    }
}
