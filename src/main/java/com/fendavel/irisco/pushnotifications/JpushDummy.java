package com.fendavel.irisco.pushnotifications;

import android.content.Context;

/**
 * The JPush service of the China build; this build has none (BuildConfig.IS_CHINA is false), so
 * every call does nothing.
 */
public class JpushDummy {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void configureJPush(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
