package com.fendavel.irisco.fregments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.fendavel.irisco.R;

/**
 * A screen that lists rows, with a line that says so when it has none.
 */
public abstract class ListScreenFragment extends ListFragment {

    protected abstract int getEmptyTextId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(android.R.id.empty)).setText(getEmptyTextId());
        return view;
    }
}
