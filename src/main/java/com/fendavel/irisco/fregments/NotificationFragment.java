/*
 * Shows the account's alert contacts in a list. The list starts with an empty adapter, and a
 * WURequestClient built from the signed-in user's name, password and the server URL fetches the
 * alerts. When the request is done, the adapter is replaced on the UI thread. The static helpers
 * tell whether a contact gets the alarm, arm/disarm or elderly care group by e-mail or SMS.
 */
package com.fendavel.irisco.fregments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.R;
import com.fendavel.irisco.depricated.NotificationListAdapter;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.homeguardlib.wurequest.client.Alert;
import com.homeguardlib.wurequest.client.TCPAlertGroup;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import java.util.ArrayList;

/**
 * The account's alert contacts, with the events each gets by e-mail or SMS.
 */
public class NotificationFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_notification, container, false);
        // An empty adapter shows at once, while the request runs.
        listView.setAdapter(new NotificationListAdapter(getActivity(), new ArrayList<Alert>()));
        // A new client is built on each view creation, so the alerts are fetched again every time
        // the view is made.
        new WURequestClient(RGUser.getInstance().getUserName(), RGUser.getInstance().getPassword(), RGSystem.getInstance().getElasURL())
                .GetAlerts(new WURequestClientListener() {
                    @Override
                    public void onRequestDone(final Object parsedResponse) {
                        // If the response comes after the fragment has left its activity, it is
                        // dropped.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                @SuppressWarnings("unchecked")
                                public void run() {
                                    // The response is cast to a list of Alert; any other type
                                    // fails when the list is used.
                                    listView.setAdapter(new NotificationListAdapter(activity, (ArrayList<Alert>) parsedResponse));
                                }
                            });
                        }
                    }

                    // On failure the empty list stays and no error is shown.
                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                    }
                });
        return listView;
    }

    /**
     * The group names compared here must match the names the server gives, case included.
     */
    public static boolean alarmNotificationsIsOn(Alert alert) {
        return isOn(alert, "Alarm");
    }

    public static boolean armDisarmNotificationsIsOn(Alert alert) {
        return isOn(alert, "ArmDisarm");
    }

    public static boolean elderyCareNotificationsIsOn(Alert alert) {
        return isOn(alert, "ElderlyCare");
    }

    /**
     * The group is active by e-mail or by SMS.
     */
    private static boolean isOn(Alert alert, String group) {
        // E-mail is checked first; SMS is looked at only when e-mail does not have the group.
        return contains(alert.ActiveGroupsPerEmail, group) || contains(alert.ActiveGroupsPerSMS, group);
    }

    /**
     * A null list of groups counts as not containing the group.
     */
    private static boolean contains(ArrayList<TCPAlertGroup> groups, String group) {
        if (groups != null) {
            for (TCPAlertGroup activeGroup : groups) {
                // Calling equals on the group name passes when a group's Name is null and simply
                // yields false.
                if (group.equals(activeGroup.Name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
