package com.fendavel.irisco.fregments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.MainScreen;
import com.fendavel.irisco.OnFragmentInteractionListener;
import com.fendavel.irisco.R;
import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.iriscomodulelib.connection.MultiPanelSwitcher;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.utils.ControlPanel;

/**
 * The panels screen: the message when there is one, the signed-in account and the saved panels.
 * Tapping a saved panel switches to it; the add button and a panel's edit action open the panel
 * form on the back stack.
 */
public class MultiPanelFragment extends Fragment implements MultiPanelSwitcher.MultiPanelSwitcherListener {

    private static final String INTERACTION = "multi_panel_interaction";

    private String message;

    public MultiPanelFragment() {
    }

    public MultiPanelFragment(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        list.setPadding(padding, padding, padding, padding);
        if (message != null) {
            TextView messageView = new TextView(getActivity());
            messageView.setText(message);
            messageView.setPadding(0, 0, 0, padding);
            list.addView(messageView);
        }
        list.addView(row(MainScreen.getPanelImageResourceId(), RGUser.getInstance().getUserName(), null));
        for (ControlPanel panel : new MultiPanelManager(getActivity()).getAllPanels()) {
            list.addView(row(imageOf(panel), panel.getUsername(), panel));
        }
        Button add = new Button(getActivity());
        add.setText(R.string.add_panel);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPanelForm(null);
            }
        });
        list.addView(add);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(list);
        return scrollView;
    }

    private static int imageOf(ControlPanel panel) {
        int image = panel.getImage() == null || panel.getImage().isEmpty() ? -1 : MainScreen.getImageIDFromIndex(panel.getImageIndex());
        return image == -1 ? R.drawable.multi_panel_icon0 : image;
    }

    /**
     * A row of icon and user name; a saved panel's row switches to it and has an edit action.
     */
    private View row(int image, String userName, final ControlPanel panel) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setPadding(0, dp(8), 0, dp(8));
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(image);
        row.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView name = new TextView(getActivity());
        name.setText(userName);
        name.setTextSize(18);
        name.setPadding(dp(12), 0, 0, 0);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (panel != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTo(panel);
                }
            });
            Button edit = new Button(getActivity());
            edit.setText(R.string.edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPanelForm(panel);
                }
            });
            row.addView(edit);
        }
        return row;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void openPanelForm(ControlPanel panel) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(getId(), new AddPanelFragment(panel)).addToBackStack(null).commit();
    }

    private void switchTo(ControlPanel panel) {
        DialogManager.getInstance().showLoadingDialog(getActivity(), getString(R.string.loading));
        new MultiPanelSwitcher().switchToNewPanel(panel.getUsername(), getActivity(), this);
    }

    @Override
    public void onPanelSwitchDone() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.getInstance().dismissDialog();
                    ((OnFragmentInteractionListener) activity).onFragmentInteraction(INTERACTION);
                }
            });
        }
    }

    @Override
    public void onPanelSwitchFailed(String errorMessage) {
        Activity activity = getActivity();
        if (activity != null) {
            DialogManager.getInstance().showErrorDialog(activity, errorMessage, activity.getString(R.string.connection_error));
        }
    }
}
