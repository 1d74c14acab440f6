package com.fendavel.iriscomodulelib.module;

import org.json.JSONObject;

/**
 * What the cloud reports of the signed-in account (LoginEx).
 */
public class UserDetails {

    public boolean ZWaveHAPresent;

    static UserDetails fromJson(JSONObject json) {
        UserDetails details = new UserDetails();
        details.ZWaveHAPresent = json != null && json.optBoolean("ZWaveHAPresent");
        return details;
    }
}
