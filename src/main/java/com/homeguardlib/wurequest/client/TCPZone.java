package com.homeguardlib.wurequest.client;

public class TCPZone {

    public String Name;
}
