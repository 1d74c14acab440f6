package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

import com.homeguardlib.wurequest.client.Alert;

/**
 * The account's alert contacts.
 */
public class NotificationFragment extends Fragment {

    public static boolean alarmNotificationsIsOn(Alert alert) {
        return false;
    }

    public static boolean armDisarmNotificationsIsOn(Alert alert) {
        return false;
    }

    public static boolean elderyCareNotificationsIsOn(Alert alert) {
        return false;
    }
}
