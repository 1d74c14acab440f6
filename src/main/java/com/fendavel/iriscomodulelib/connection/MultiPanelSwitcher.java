/*
 * Switches the signed-in account to a saved panel. It copies the current account into a
 * ControlPanel, signs the target in and reloads system data. On success, the target leaves the
 * saved list and the old account is saved in its place. On failure, the old account is signed back
 * in and reloaded before the first error is reported.
 */
package com.fendavel.iriscomodulelib.connection;

import android.app.Activity;

import com.fendavel.iriscomodulelib.module.DataStorageManager;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.OnSystemReadyListener;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.utils.ControlPanel;

/**
 * Makes a saved panel the signed-in account; the account it replaces takes its place among the
 * saved panels.
 */
public class MultiPanelSwitcher {

    public interface MultiPanelSwitcherListener {
        void onPanelSwitchDone();

        void onPanelSwitchFailed(String errorMessage);
    }

    public void switchToNewPanel(String userName, final Activity activity, final MultiPanelSwitcherListener listener) {
        final MultiPanelManager multiPanelManager = new MultiPanelManager(activity);
        final ControlPanel target = multiPanelManager.getPanelForUser(userName);
        if (target == null) {
            // An unknown user name fails at once with a null message and changes nothing.
            listener.onPanelSwitchFailed(null);
            return;
        }
        // The snapshot must come before signIn, which overwrites the credentials, image and pin
        // read here.
        final ControlPanel previous = new ControlPanel();
        previous.setUsername(RGUser.getInstance().getUserName());
        previous.setPassword(RGUser.getInstance().getPassword());
        previous.setPincode(RGSystem.getInstance().getPinCode());
        previous.setImage(RGUser.getInstance().getPanelImage());
        // The panel id comes from shared preferences, not from RGUser or RGSystem.
        previous.setPanelId(DataStorageManager.getFromSharedPreferences(activity, RGSystem.KEY_PANEL_ID));

        signIn(target);
        RGSystem.getInstance().loadInitialSystemData(new OnSystemReadyListener() {
            @Override
            public void onBasicDataLoad() {
            }

            @Override
            public void onSystemDataLoad() {
                // The target is dropped from the saved panels before the old account is added. The
                // listener hears of success only when that addition finishes.
                multiPanelManager.forgetPanel(target);
                multiPanelManager.addMigratedPanel(previous, false, new MultiPanelManager.MultiPanelManagerListener() {
                    @Override
                    public void onMultiPanelActionDone() {
                        listener.onPanelSwitchDone();
                    }

                    @Override
                    public void onMultiPanelActionFailed(String error, Object data) {
                    }
                });
            }

            @Override
            public void onSystemDataLoadFailed(final String errorMessage, boolean answered) {
                // The old account is restored and reloaded before anything is reported.
                signIn(previous);
                RGSystem.getInstance().loadInitialSystemData(new OnSystemReadyListener() {
                    @Override
                    public void onBasicDataLoad() {
                    }

                    @Override
                    public void onSystemDataLoad() {
                        // Both outcomes of the reload report the first load's error, turned into
                        // text by stringFromErrorString.
                        listener.onPanelSwitchFailed(GeneralMethods.stringFromErrorString(activity, errorMessage));
                    }

                    @Override
                    public void onSystemDataLoadFailed(String error, boolean answered) {
                        listener.onPanelSwitchFailed(GeneralMethods.stringFromErrorString(activity, errorMessage));
                    }
                });
            }
        });
    }

    /**
     * Sets only the credentials, image and pin; the panel id stays as stored.
     */
    private static void signIn(ControlPanel panel) {
        RGUser.getInstance().setUserName(panel.getUsername());
        RGUser.getInstance().setPassword(panel.getPassword());
        RGUser.getInstance().setPanelImage(panel.getImage());
        RGSystem.getInstance().setPinCode(panel.getPincode());
    }
}
