/*
 * A camera from a status answer; CameraParameters is null when none were sent.
 */
package com.homeguardlib.wurequest.client;

import java.util.ArrayList;

public class TCPCamera {

    public int Id;
    public String Name;
    public ArrayList<TCPKeyValue> CameraParameters;
}
