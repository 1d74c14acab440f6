/*
 * Builds the panels screen from a layout: it shows an optional message, a row for the signed-in
 * user, one row per panel saved by MultiPanelManager, and an add button. Tapping a saved panel's
 * row shows a loading dialog and asks MultiPanelSwitcher to switch, with this fragment as its
 * listener. On success the fragment dismisses the dialog on the UI thread and tells the activity
 * through OnFragmentInteractionListener; on failure it shows an error dialog. The add button and
 * each edit button replace this fragment with AddPanelFragment and put the change on the back
 * stack.
 */
package com.fendavel.irisco.fregments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.MainScreen;
import com.fendavel.irisco.OnFragmentInteractionListener;
import com.fendavel.irisco.R;
import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.ui.DesignController;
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

    /**
     * Sent to the activity once a panel switch is done.
     */
    private static final String INTERACTION = "multi_panel_interaction";

    /**
     * Null unless the message constructor was used; the text line is shown only when it is set.
     */
    private String message;

    /**
     * With no message, the message line keeps its layout visibility.
     */
    public MultiPanelFragment() {
    }

    /**
     * The message lives only in this field, not in the arguments, so a fragment the system
     * rebuilds gets the no-argument constructor and no message.
     */
    public MultiPanelFragment(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_panel, container, false);
        DesignController designController = DesignController.getInstance(getActivity());
        designController.setScreenBackground(view);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.linearLayoutMultiPanelList);
        // A null message leaves its line as the layout has it.
        if (message != null) {
            TextView messageView = (TextView) view.findViewById(R.id.textViewMultiPanelMessage);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            designController.setGeneralTextColor(messageView);
        }
        // the rows stand between the message and the add button
        list.addView(row(inflater, list, MainScreen.getPanelImageResourceId(), RGUser.getInstance().getUserName(), null), list.getChildCount() - 1);
        // Each insert goes in before the list's current last child, so rows keep their order. With
        // two children at first, the user row goes in at index 1 and the first panel at index 2,
        // both before the last child.
        for (ControlPanel panel : new MultiPanelManager(getActivity()).getAllPanels()) {
            list.addView(row(inflater, list, imageOf(panel), panel.getUsername(), panel), list.getChildCount() - 1);
        }
        Button add = (Button) view.findViewById(R.id.buttonAddPanel);
        designController.styleMainButton(add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPanelForm(null);
            }
        });
        return view;
    }

    private static int imageOf(ControlPanel panel) {
        // A panel without an image name uses the default icon; one with a name maps its image
        // index through MainScreen, and a result of -1 from that also falls back to the default.
        // So a panel with an empty image name gives multi_panel_icon0 whatever its index.
        int image = panel.getImage() == null || panel.getImage().isEmpty() ? -1 : MainScreen.getImageIDFromIndex(panel.getImageIndex());
        return image == -1 ? R.drawable.multi_panel_icon0 : image;
    }

    /**
     * A row of icon and user name; a saved panel's row switches to it and has an edit action.
     */
    private View row(LayoutInflater inflater, ViewGroup list, int image, String userName, final ControlPanel panel) {
        View row = inflater.inflate(R.layout.multi_panel_row, list, false);
        ((ImageView) row.findViewById(R.id.imageViewPanelIcon)).setImageResource(image);
        TextView name = (TextView) row.findViewById(R.id.textViewPanelName);
        name.setText(userName);
        DesignController.getInstance(getActivity()).setGeneralTextColor(name);
        // The signed-in user's row is given a null panel, so it gets no click or edit action.
        if (panel != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTo(panel);
                }
            });
            Button edit = (Button) row.findViewById(R.id.buttonEditPanel);
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPanelForm(panel);
                }
            });
        }
        return row;
    }

    private void openPanelForm(ControlPanel panel) {
        // The form replaces this fragment in its own container, and back brings the list back.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(getId(), new AddPanelFragment(panel)).addToBackStack(null).commit();
    }

    private void switchTo(ControlPanel panel) {
        // The loading dialog stays until onPanelSwitchDone dismisses it.
        DialogManager.getInstance().showLoadingDialog(getActivity(), getString(R.string.loading));
        // The switch is asked for by the panel's user name, and its result arrives through the two
        // callbacks below.
        new MultiPanelSwitcher().switchToNewPanel(panel.getUsername(), getActivity(), this);
    }

    @Override
    public void onPanelSwitchDone() {
        // The callback may arrive after the fragment has left its activity; then nothing is done.
        final Activity activity = getActivity();
        if (activity != null) {
            // The dialog and the activity are touched on the UI thread, because the callback may
            // come from another thread.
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
        // Unlike onPanelSwitchDone, this does not move to the UI thread itself. It leaves the
        // loading dialog to DialogManager.
        Activity activity = getActivity();
        if (activity != null) {
            // The server's message is passed to the dialog with connection_error as its second
            // text.
            DialogManager.getInstance().showErrorDialog(activity, errorMessage, activity.getString(R.string.connection_error));
        }
    }
}
