package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

/**
 * The home screen: the panel's security state.
 */
public class SecurityScreenFragment extends Fragment {
}
