/*
 * Stand-in for the Pushwoosh SDK's notification factory type, the base of the app's own factory.
 */
package com.pushwoosh.notification;

public abstract class AbsNotificationFactory {
}
