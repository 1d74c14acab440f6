/*
 * Stand-in for the Pushwoosh SDK's PushFragment. The push service can't be reached here: a
 * registration with a network gives an id made for this install, and without one it fails. The
 * outcome is reported, on the main thread, to the activity when it is a PushEventListener. An
 * intent carries nothing to hand on.
 */
package com.pushwoosh.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.UUID;

public class PushFragment {

    public static final String REGISTRATION_ERROR = "push service unavailable";

    public static void init(final FragmentActivity activity) {
        if (!(activity instanceof PushEventListener)) {
            return;
        }
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        SharedPreferences preferences = activity.getSharedPreferences("pushwoosh_stand_in", Context.MODE_PRIVATE);
        if (connected && !preferences.contains("hwid")) {
            preferences.edit().putString("hwid", UUID.randomUUID().toString()).commit();
        }
        final String id = preferences.getString("hwid", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    ((PushEventListener) activity).doOnRegistered(id);
                } else {
                    ((PushEventListener) activity).doOnRegisteredError(REGISTRATION_ERROR);
                }
            }
        });
    }

    public static void onNewIntent(FragmentActivity activity, Intent intent) {
    }
}
