package com.homeguardlib.wurequest.client;

import java.util.ArrayList;

public class HADevicesResponse {

    public ArrayList<TCPHAItem> Devices = new ArrayList<>();
    public ArrayList<TCPHAItem> Groups = new ArrayList<>();
}
