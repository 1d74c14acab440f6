package com.fendavel.irisco.utils;

import com.fendavel.iriscomodulelib.module.QuickButtonItem;
import com.fendavel.iriscomodulelib.module.RGUser;

import java.util.ArrayList;

public class QuickButtonUtils {

    public static void getQuickButtons() {
    }

    /**
     * Leaves out the home-automation buttons when the account has no home automation.
     */
    public static ArrayList<QuickButtonItem> filterHA(ArrayList<QuickButtonItem> items) {
        boolean hasHA = RGUser.getInstance().getUserDetails() != null && RGUser.getInstance().getUserDetails().ZWaveHAPresent;
        ArrayList<QuickButtonItem> filtered = new ArrayList<>();
        for (QuickButtonItem item : items) {
            if (hasHA || !item.IsHA) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
