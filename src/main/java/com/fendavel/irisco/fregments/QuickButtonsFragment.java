/*
 * Builds one page of a camera's quick buttons. The camera's items are passed through
 * QuickButtonUtils.filterHA and cut into pages of BUTTONS_PER_PAGE, and this page inflates one
 * styled button for each item in its slice. The page index and camera id come from the
 * two-argument constructor; the no-argument constructor leaves both at 0.
 */
package com.fendavel.irisco.fregments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.utils.QuickButtonUtils;
import com.fendavel.iriscomodulelib.module.QuickButtonItem;
import com.fendavel.iriscomodulelib.module.RGUser;

import java.util.ArrayList;

/**
 * A page of up to three quick buttons of a camera.
 */
public class QuickButtonsFragment extends Fragment {

    /**
     * Page size: page n shows the items from index n*3 up to, but not including, (n+1)*3.
     */
    public static final int BUTTONS_PER_PAGE = 3;

    private int position;
    private int cameraId;
    private boolean editMode;

    public QuickButtonsFragment() {
    }

    public QuickButtonsFragment(int position, int cameraId) {
        this.position = position;
        this.cameraId = cameraId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = (LinearLayout) inflater.inflate(R.layout.fragment_quick_buttons, container, false);
        ArrayList<QuickButtonItem> items = QuickButtonUtils.filterHA(RGUser.getInstance().getQuickButtonItems(cameraId));
        // The min keeps the last page short and leaves a page past the end empty. For example,
        // with 5 items, page 1 shows i = 3 and 4, and page 2 starts at 6 and shows nothing.
        for (int i = position * BUTTONS_PER_PAGE; i < Math.min(items.size(), (position + 1) * BUTTONS_PER_PAGE); i++) {
            // The button is inflated with attachToRoot false so it gets layout params from the
            // page, then it is added explicitly below.
            Button button = (Button) inflater.inflate(R.layout.quick_button, page, false);
            button.setText(items.get(i).Name);
            DesignController.getInstance(getActivity()).styleMainButton(button);
            page.addView(button);
        }
        return page;
    }

    public int getPosition() {
        return position;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
