/*
 * Stand-in for the Pushwoosh SDK's PushFragment. No push service can be reached here, so a
 * registration always fails: the error is reported, on the main thread, to the activity when it
 * is a PushEventListener. An intent carries nothing to hand on.
 */
package com.pushwoosh.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class PushFragment {

    public static final String REGISTRATION_ERROR = "push service unavailable";

    public static void init(final FragmentActivity activity) {
        if (activity instanceof PushEventListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((PushEventListener) activity).doOnRegisteredError(REGISTRATION_ERROR);
                }
            });
        }
    }

    public static void onNewIntent(FragmentActivity activity, Intent intent) {
    }
}
