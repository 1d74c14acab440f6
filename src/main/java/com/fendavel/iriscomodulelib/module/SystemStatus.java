/*
 * Turns a GetSystemStatus answer into a SystemStatus through fromJson. The flags are read
 * directly, then each of the Partitions, Cameras and EventLog arrays is walked entry by entry, and
 * Zones is handed to TCPZone.listFromJson. A missing field keeps org.json's opt default (0, false
 * or an empty string), so a sparse answer still gives a full object, with empty lists where an
 * array is absent.
 */
package com.fendavel.iriscomodulelib.module;

import com.homeguardlib.wurequest.client.TCPCamera;
import com.homeguardlib.wurequest.client.TCPKeyValue;
import com.homeguardlib.wurequest.client.TCPLogRecord;
import com.homeguardlib.wurequest.client.TCPZone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The panel's state as the cloud reports it (GetSystemStatus).
 */
public class SystemStatus {

    public String Status;
    public boolean Online;
    public boolean PerimeterArm;
    public ArrayList<Partition> Partitions = new ArrayList<>();
    public ArrayList<TCPCamera> Cameras = new ArrayList<>();
    public ArrayList<TCPLogRecord> EventLog = new ArrayList<>();
    public ArrayList<TCPZone> Zones = new ArrayList<>();

    static SystemStatus fromJson(JSONObject json) {
        SystemStatus status = new SystemStatus();
        status.Status = json.optString("Status");
        // Online defaults to true, unlike the other flags, so an answer without the field is taken
        // as an online panel.
        status.Online = json.optBoolean("Online", true);
        status.PerimeterArm = json.optBoolean("PerimeterArm");
        JSONArray partitions = array(json, "Partitions");
        for (int i = 0; i < partitions.length(); i++) {
            Partition partition = new Partition();
            partition.Id = partitions.optJSONObject(i).optInt("Id");
            partition.Name = partitions.optJSONObject(i).optString("Name");
            status.Partitions.add(partition);
        }
        JSONArray cameras = array(json, "Cameras");
        for (int i = 0; i < cameras.length(); i++) {
            TCPCamera camera = new TCPCamera();
            camera.Id = cameras.optJSONObject(i).optInt("Id");
            camera.Name = cameras.optJSONObject(i).optString("Name");
            // A camera without a CameraParameters object keeps a null list, while one with an
            // empty object gets an empty list. Each member becomes a TCPKeyValue with its value
            // read as text, e.g. {"port":554} gives Key "port" and Value "554".
            JSONObject parameters = cameras.optJSONObject(i).optJSONObject("CameraParameters");
            if (parameters != null) {
                camera.CameraParameters = new ArrayList<>();
                JSONArray keys = parameters.names();
                // names() is null for an object with no members, and the loop condition guards
                // that case.
                for (int k = 0; keys != null && k < keys.length(); k++) {
                    TCPKeyValue pair = new TCPKeyValue();
                    pair.Key = keys.optString(k);
                    pair.Value = parameters.optString(pair.Key);
                    camera.CameraParameters.add(pair);
                }
            }
            status.Cameras.add(camera);
        }
        JSONArray events = array(json, "EventLog");
        for (int i = 0; i < events.length(); i++) {
            TCPLogRecord record = new TCPLogRecord();
            record.SourceID = events.optJSONObject(i).optInt("SourceID");
            record.LogTime = events.optJSONObject(i).optString("LogTime");
            record.Text = events.optJSONObject(i).optString("Text");
            record.IsAlarm = events.optJSONObject(i).optBoolean("IsAlarm");
            status.EventLog.add(record);
        }
        status.Zones = TCPZone.listFromJson(json.optJSONArray("Zones"));
        return status;
    }

    /**
     * A missing or non-array field comes back as an empty array, so the loops in fromJson run zero
     * times instead of failing.
     */
    static JSONArray array(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }
}
