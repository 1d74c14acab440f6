package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

/**
 * The app's settings.
 */
public class SettingsFragment extends Fragment {
}
