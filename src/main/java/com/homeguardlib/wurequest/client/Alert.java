package com.homeguardlib.wurequest.client;

import java.util.ArrayList;

/**
 * An alert contact and the event groups it gets by e-mail and by SMS.
 */
public class Alert {

    public int Id;
    public String Contact;
    public ArrayList<TCPAlertGroup> ActiveGroupsPerEmail = new ArrayList<>();
    public ArrayList<TCPAlertGroup> ActiveGroupsPerSMS = new ArrayList<>();
}
