/*
 * Builds the notification for each incoming push. It reads cp and priority from the push's custom
 * data. When RGSystem exists, it passes the message with them to RGSystem and sends the
 * panel-message broadcast within the app. It then builds a notification whose tap starts
 * AppLaunchActivity with the text, cp and priority as extras.
 */
package com.fendavel.irisco.pushnotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fendavel.irisco.AppLaunchActivity;
import com.fendavel.irisco.R;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONObject;

/**
 * The app's factory for push notifications. A push's custom data carries the panel it came from
 * (cp) and its priority: the message is kept for the running app, which is told of it, and the
 * notification's tap opens the app with the message.
 */
public class PWNotificationFactory extends AbsNotificationFactory {

    @Override
    public Notification onGenerateNotification(PushMessage pushMessage) {
        Context context = getApplicationContext();
        // A push without custom data gets an empty object, so both lookups below give null instead
        // of throwing.
        JSONObject customData = pushMessage.getCustomData() == null ? new JSONObject() : pushMessage.getCustomData();
        String cp = customData.optString("cp", null);
        String priority = customData.optString("priority", null);
        String text = pushMessage.getMessage();
        // RGSystem is told and the broadcast is sent only when its instance exists; otherwise the
        // message reaches the app only through the tap's extras.
        if (RGSystem.getInstance() != null) {
            RGSystem.getInstance().notificationMessageRecived(text, cp, priority);
            // setPackage limits the broadcast to receivers in this app.
            context.sendBroadcast(new Intent("risco.multi.panel.message").setPackage(context.getPackageName()));
        }
        Intent open = new Intent(context, AppLaunchActivity.class)
                .putExtra("com.fendavel.irisco.notification_message_cp_key", cp)
                .putExtra("com.fendavel.irisco.notification_message_text_key", text)
                .putExtra("com.fendavel.irisco.notification_message_priority_key", priority)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so each new push replaces the extras an earlier notification's tap
        // delivers.
        PendingIntent tap = PendingIntent.getActivity(context, 0, open, flags);
        String title = pushMessage.getHeader() != null ? pushMessage.getHeader() : context.getString(R.string.name_of_app);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon_white)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
    }
}
