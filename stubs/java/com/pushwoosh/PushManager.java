/*
 * Stand-in for the Pushwoosh SDK's PushManager: the push service can't be reached here. One
 * manager per app keeps the notification factory it is given and takes pushes as a broadcast of
 * its own, ACTION_PUSH, whose EXTRA_PUSH is the push's JSON ({"header", "message", "customData"});
 * it hands each to the factory and posts the notification that the factory returns.
 */
package com.pushwoosh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    public static final String ACTION_PUSH = "com.pushwoosh.PUSH";
    public static final String EXTRA_PUSH = "push";

    private static PushManager instance;

    private final Context context;
    private AbsNotificationFactory notificationFactory;
    private int notificationId;

    private PushManager(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(AbsNotificationFactory.CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_HIGH));
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPush(intent.getStringExtra(EXTRA_PUSH));
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(ACTION_PUSH), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(ACTION_PUSH));
        }
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setNotificationFactory(AbsNotificationFactory notificationFactory) {
        notificationFactory.setApplicationContext(context);
        this.notificationFactory = notificationFactory;
    }

    private void onPush(String push) {
        if (notificationFactory == null || push == null) {
            return;
        }
        Notification notification;
        try {
            notification = notificationFactory.onGenerateNotification(new PushMessage(new JSONObject(push)));
        } catch (JSONException e) {
            return;
        }
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(++notificationId, notification);
        }
    }
}
