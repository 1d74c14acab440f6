package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

/**
 * The panel's event history.
 */
public class HistoryFragment extends Fragment {
}
