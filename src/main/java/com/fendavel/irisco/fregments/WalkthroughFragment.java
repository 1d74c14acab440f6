package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

/**
 * The walkthrough of the camera screen's controls.
 */
public class WalkthroughFragment extends Fragment {
}
