package com.fendavel.irisco.homeautomation.main;

import androidx.fragment.app.Fragment;

/**
 * The home-automation groups.
 */
public class GroupsListFragment extends Fragment {
}
