package com.fendavel.irisco.pushnotifications;

import com.pushwoosh.notification.AbsNotificationFactory;

/**
 * The app's factory for push notifications.
 */
public class PWNotificationFactory extends AbsNotificationFactory {
}
