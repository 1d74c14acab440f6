package com.homeguardlib.wurequest.client;

public class TCPAlertGroup {

    public String Name;
}
