package com.homeguardlib.wurequest.client;

/**
 * A group of events an alert contact gets: Alarm, ArmDisarm or ElderlyCare.
 */
public class TCPAlertGroup {

    public String Name;
}
