/*
 * Stand-in for the Pushwoosh SDK's PushManager: the push service can't be reached here. It keeps
 * the notification factory it is given, one manager per app.
 */
package com.pushwoosh;

import android.content.Context;

import com.pushwoosh.notification.AbsNotificationFactory;

public class PushManager {

    private static PushManager instance;

    private AbsNotificationFactory notificationFactory;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void setNotificationFactory(AbsNotificationFactory notificationFactory) {
        this.notificationFactory = notificationFactory;
    }
}
