package com.homeguardlib.wurequest.client;

import java.util.ArrayList;

/**
 * The panel's state as the cloud reports it (GetSystemStatus).
 */
public class TCPSystemStatus {

    public String Status;
    public boolean Online;
    public boolean PerimeterArm;
    public ArrayList<TCPPartition> Partitions = new ArrayList<>();
    public ArrayList<TCPCamera> Cameras = new ArrayList<>();
    public ArrayList<TCPLogRecord> EventLog = new ArrayList<>();
}
