package com.homeguardlib.wurequest.client;

public class LoginExResponse {

    public String PanelId;
    public TCPUserDetails UserDetails;
}
