package com.fendavel.iriscomodulelib.module;

/**
 * A quick button of a camera's screen.
 */
public class QuickButtonItem {

    public int CameraId;
    public String Name;
    public boolean IsHA;
}
