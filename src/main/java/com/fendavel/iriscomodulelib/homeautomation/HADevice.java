/*
 * A device read from the cloud's Devices list, with its GroupId.
 */
package com.fendavel.iriscomodulelib.homeautomation;

public class HADevice {

    public int Id;
    public String Name;
    public int GroupId;
}
