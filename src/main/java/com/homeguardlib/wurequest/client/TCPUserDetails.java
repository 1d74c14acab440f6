package com.homeguardlib.wurequest.client;

public class TCPUserDetails {

    public boolean ZWaveHAPresent;
}
