/*
 * Stand-in for the Pushwoosh SDK's push message: a push's JSON, as handed to PushManager, with
 * its header (the title), its message (the text) and its custom data.
 */
package com.pushwoosh.notification;

import org.json.JSONObject;

public class PushMessage {

    private final JSONObject push;

    public PushMessage(JSONObject push) {
        this.push = push;
    }

    public String getHeader() {
        return push.optString("header", null);
    }

    public String getMessage() {
        return push.optString("message", null);
    }

    public JSONObject getCustomData() {
        return push.optJSONObject("customData");
    }
}
