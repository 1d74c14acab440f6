package com.fendavel.iriscomodulelib.homeautomation;

import android.content.Context;

import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.homeguardlib.wurequest.client.HADevicesResponse;
import com.homeguardlib.wurequest.client.TCPHAItem;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import java.util.List;

/**
 * The panel's home-automation devices and groups.
 */
public class HAManager {

    private volatile List<TCPHAItem> devices;
    private volatile List<TCPHAItem> groups;

    public List<TCPHAItem> getDevices() {
        return devices;
    }

    public List<TCPHAItem> getGroups() {
        return groups;
    }

    public void clear() {
        devices = null;
        groups = null;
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
                        HADevicesResponse response = (HADevicesResponse) parsedResponse;
                        devices = response.Devices;
                        groups = response.Groups;
                        if (finished != null) {
                            finished.finish();
                        }
                    }

                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                        if (finished != null) {
                            finished.finish();
                        }
                    }
                });
    }
}
