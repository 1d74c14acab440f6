/*
 * Builds the settings screen around the notification-sound row. The row's label shows the sound
 * name stored in the default shared preferences. A tap opens AlertFragmentNotificationSound as a
 * child dialog and hands it that label view.
 */
package com.fendavel.irisco.fregments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.R;
import com.fendavel.irisco.dialogs.AlertFragmentNotificationSound;
import com.fendavel.irisco.ui.DesignController;

/**
 * The app's settings: the notification sound, whose row shows the saved choice and opens the
 * sound picker.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settings = inflater.inflate(R.layout.fragment_settings, container, false);
        DesignController.getInstance(getActivity()).setScreenBackground(settings);
        final TextView sound = (TextView) settings.findViewById(R.id.textViewNotificationSound);
        // The prefnotificationsound key holds the chosen sound's name; until one is saved, the
        // label shows the system-default string.
        sound.setText(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("prefnotificationsound", getString(R.string.system_default)));
        DesignController.getInstance(getActivity()).setGeneralTextColor(sound);
        settings.findViewById(R.id.linearLayoutNotificationSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertFragmentNotificationSound picker = new AlertFragmentNotificationSound();
                // The label is final so the click listener can hand this same view to the picker.
                picker.setTextViewNotificationSoundLabel(sound);
                // Shown through the child fragment manager, so the dialog is tied to this fragment
                // rather than to the activity.
                picker.show(getChildFragmentManager(), "AlertFragmentNotificationSound");
            }
        });
        return settings;
    }
}
