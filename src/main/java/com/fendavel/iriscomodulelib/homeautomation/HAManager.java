/*
 * Caches the panel's home-automation devices and groups from the cloud. getHADevices requests them
 * with RGUser's credentials and RGSystem's server address and pin, and replaces both lists when
 * the answer arrives. afterLoad uses a Finished latch and a waiting thread to run a callback on
 * the activity's thread once that request ends. clear() drops the cache, so the next afterLoad
 * asks again.
 */
package com.fendavel.iriscomodulelib.homeautomation;

import android.app.Activity;
import android.content.Context;

import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's home-automation devices and groups.
 */
public class HAManager {

    /**
     * Volatile, so lists written on the request's thread are seen by callers on other threads;
     * null means not loaded.
     */
    private volatile List<HADevice> devices;
    private volatile List<HAGroup> groups;

    public List<HADevice> getDevices() {
        return devices;
    }

    public List<HAGroup> getGroups() {
        return groups;
    }

    public void clear() {
        devices = null;
        groups = null;
    }

    /**
     * Runs onLoaded on the activity's main thread once the devices and groups have been asked
     * for, asking the cloud first when they aren't loaded.
     */
    public void afterLoad(final Activity activity, final Runnable onLoaded) {
        if (devices != null) {
            // With the devices already cached, onLoaded runs at once on the calling thread.
            onLoaded.run();
            return;
        }
        final Finished finished = new Finished();
        getHADevices(activity, finished);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker, not the caller, until the request succeeds or fails.
                    // onLoaded runs in both cases, so after a failure getDevices may still return
                    // null.
                    finished.isFinished();
                } catch (InterruptedException e) {
                    // An interrupted wait means onLoaded never runs.
                    return;
                }
                activity.runOnUiThread(onLoaded);
            }
        }).start();
    }

    /**
     * Loads the devices and groups on a worker; finished, when given, is released when the
     * request ends, whatever its outcome.
     */
    public void getHADevices(Context context, final Finished finished) {
        RGSystem system = RGSystem.getInstance();
        new WURequestClient(RGUser.getInstance().getUserName(), RGUser.getInstance().getPassword(), system.getElasURL())
                .GetHADevices(system.getPinCode(), new WURequestClientListener() {
                    @Override
                    public void onRequestDone(Object parsedResponse) {
                        JSONObject answer = (JSONObject) parsedResponse;
                        ArrayList<HADevice> loadedDevices = new ArrayList<>();
                        JSONArray array = answer.optJSONArray("Devices");
                        // A missing array yields an empty list; absent fields become 0 or an empty
                        // string.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            HADevice device = new HADevice();
                            device.Id = array.optJSONObject(i).optInt("Id");
                            device.Name = array.optJSONObject(i).optString("Name");
                            device.GroupId = array.optJSONObject(i).optInt("GroupId");
                            loadedDevices.add(device);
                        }
                        ArrayList<HAGroup> loadedGroups = new ArrayList<>();
                        array = answer.optJSONArray("Groups");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            HAGroup group = new HAGroup();
                            group.Id = array.optJSONObject(i).optInt("Id");
                            group.Name = array.optJSONObject(i).optString("Name");
                            loadedGroups.add(group);
                        }
                        // Both lists are replaced only here, after parsing and before the latch is
                        // released, so a waiter sees them.
                        devices = loadedDevices;
                        groups = loadedGroups;
                        if (finished != null) {
                            finished.finish();
                        }
                    }

                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                        // A failed request keeps the lists as they were but still releases the
                        // waiter.
                        if (finished != null) {
                            finished.finish();
                        }
                    }
                });
    }
}
