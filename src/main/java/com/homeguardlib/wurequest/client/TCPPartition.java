package com.homeguardlib.wurequest.client;

public class TCPPartition {

    public int Id;
    public String Name;
}
