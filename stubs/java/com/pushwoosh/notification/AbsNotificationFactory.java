/*
 * Stand-in for the Pushwoosh SDK's notification factory type, the base of the app's own factory:
 * it builds the notification that PushManager posts for a push, on the channel PushManager made.
 */
package com.pushwoosh.notification;

import android.app.Notification;
import android.content.Context;

public abstract class AbsNotificationFactory {

    public static final String CHANNEL_ID = "push";

    private Context applicationContext;

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The notification to post for the push, or null for none.
     */
    public abstract Notification onGenerateNotification(PushMessage pushMessage);
}
