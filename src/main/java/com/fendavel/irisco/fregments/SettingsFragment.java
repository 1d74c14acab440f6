package com.fendavel.irisco.fregments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.R;
import com.fendavel.irisco.dialogs.AlertFragmentNotificationSound;

/**
 * The app's settings: the notification sound, whose row shows the saved choice and opens the
 * sound picker.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout soundRow = new LinearLayout(getActivity());
        soundRow.setOrientation(LinearLayout.VERTICAL);
        soundRow.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(getActivity());
        label.setText(R.string.notification_sound);
        label.setTextSize(18);
        soundRow.addView(label);
        final TextView sound = new TextView(getActivity());
        sound.setText(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("prefnotificationsound", getString(R.string.system_default)));
        soundRow.addView(sound);
        soundRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertFragmentNotificationSound picker = new AlertFragmentNotificationSound();
                picker.setTextViewNotificationSoundLabel(sound);
                picker.show(getChildFragmentManager(), "AlertFragmentNotificationSound");
            }
        });
        LinearLayout settings = new LinearLayout(getActivity());
        settings.setOrientation(LinearLayout.VERTICAL);
        settings.addView(soundRow);
        return settings;
    }
}
