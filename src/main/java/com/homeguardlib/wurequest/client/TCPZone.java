/*
 * A zone's id, name, and open and bypassed flags, parsed from a JSON array by listFromJson.
 */
package com.homeguardlib.wurequest.client;

import org.json.JSONArray;

import java.util.ArrayList;

public class TCPZone {

    public int Id;
    public String Name;
    public boolean Open;
    public boolean Bypassed;

    /**
     * The zones of a status or of a not-ready answer; none when the array is missing.
     */
    public static ArrayList<TCPZone> listFromJson(JSONArray array) {
        ArrayList<TCPZone> zones = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array yields an empty list.
        // Missing fields default to 0, an empty name and false.
        for (int i = 0; array != null && i < array.length(); i++) {
            TCPZone zone = new TCPZone();
            zone.Id = array.optJSONObject(i).optInt("Id");
            zone.Name = array.optJSONObject(i).optString("Name");
            zone.Open = array.optJSONObject(i).optBoolean("Open");
            zone.Bypassed = array.optJSONObject(i).optBoolean("Bypassed");
            zones.add(zone);
        }
        return zones;
    }
}
