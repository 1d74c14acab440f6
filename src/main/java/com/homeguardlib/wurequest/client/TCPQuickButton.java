package com.homeguardlib.wurequest.client;

/**
 * A quick button of a camera's screen.
 */
public class TCPQuickButton {

    public int CameraId;
    public String Name;
    public boolean IsHA;
}
