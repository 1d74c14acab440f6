package com.homeguardlib.wurequest.client;

import java.io.Serializable;

/**
 * A home-automation device or group.
 */
public class TCPHAItem implements Serializable {

    public int Id;
    public String Name;
}
