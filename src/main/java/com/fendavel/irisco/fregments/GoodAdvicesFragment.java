/*
 * Declares an empty security-advice screen, made through a static factory method.
 */
package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

/**
 * Security advice.
 */
public class GoodAdvicesFragment extends Fragment {

    public static GoodAdvicesFragment newInstance() {
        return new GoodAdvicesFragment();
    }
}
