/*
 * Fetches the account's quick buttons from the cloud into RGUser, and filters a list by whether
 * the account has home automation. The request uses RGUser's credentials and RGSystem's server
 * address, so both must be set first.
 */
package com.fendavel.irisco.utils;

import com.fendavel.iriscomodulelib.module.QuickButtonItem;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class QuickButtonUtils {

    /**
     * Loads the signed-in account's quick buttons from the cloud into RGUser, on a worker.
     */
    public static void getQuickButtons() {
        new WURequestClient(RGUser.getInstance().getUserName(), RGUser.getInstance().getPassword(), RGSystem.getInstance().getElasURL())
                .GetQuickButtons(new WURequestClientListener() {
                    @Override
                    public void onRequestDone(Object parsedResponse) {
                        ArrayList<QuickButtonItem> items = new ArrayList<>();
                        // Without a QuickButtons array the loop does not run, and an empty list
                        // replaces the stored buttons.
                        JSONArray buttons = ((JSONObject) parsedResponse).optJSONArray("QuickButtons");
                        for (int i = 0; buttons != null && i < buttons.length(); i++) {
                            QuickButtonItem item = new QuickButtonItem();
                            // Missing fields fall back to the opt defaults: 0, an empty string and
                            // false.
                            item.CameraId = buttons.optJSONObject(i).optInt("CameraId");
                            item.Name = buttons.optJSONObject(i).optString("Name");
                            item.IsHA = buttons.optJSONObject(i).optBoolean("IsHA");
                            items.add(item);
                        }
                        RGUser.getInstance().setQuickButtonItems(items);
                    }

                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                    }
                });
    }

    /**
     * Leaves out the home-automation buttons when the account has no home automation.
     */
    public static ArrayList<QuickButtonItem> filterHA(ArrayList<QuickButtonItem> items) {
        // An account with no user details counts as having no home automation.
        boolean hasHA = RGUser.getInstance().getUserDetails() != null && RGUser.getInstance().getUserDetails().ZWaveHAPresent;
        ArrayList<QuickButtonItem> filtered = new ArrayList<>();
        for (QuickButtonItem item : items) {
            // For example, without home automation, [Lights (IsHA true), Front (IsHA false)] gives
            // [Front]; with it, both are kept. The input list itself is not changed.
            if (hasHA || !item.IsHA) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
