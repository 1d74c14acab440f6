package com.fendavel.irisco.utils;

import com.fendavel.iriscomodulelib.module.RGUser;
import com.homeguardlib.wurequest.client.TCPQuickButton;

import java.util.ArrayList;

public class QuickButtonUtils {

    public static void getQuickButtons() {
    }

    /**
     * Leaves out the home-automation buttons when the account has no home automation.
     */
    public static ArrayList<TCPQuickButton> filterHA(ArrayList<TCPQuickButton> items) {
        boolean hasHA = RGUser.getInstance().getUserDetails() != null && RGUser.getInstance().getUserDetails().ZWaveHAPresent;
        ArrayList<TCPQuickButton> filtered = new ArrayList<>();
        for (TCPQuickButton item : items) {
            if (hasHA || !item.IsHA) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
