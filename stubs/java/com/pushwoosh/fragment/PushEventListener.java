/*
 * Stand-in for the Pushwoosh SDK's registration callbacks, implemented by the activity that
 * registers.
 */
package com.pushwoosh.fragment;

public interface PushEventListener {

    void doOnRegistered(String registrationId);

    void doOnRegisteredError(String errorId);

    void doOnMessageReceive(String message);

    void doOnUnregistered(String registrationId);

    void doOnUnregisteredError(String errorId);
}
