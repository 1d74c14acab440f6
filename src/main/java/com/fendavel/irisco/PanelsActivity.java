/*
 * Shows the panel chooser after a failed login, with a message built from the user name and the
 * failure reason found in the launching intent. If either the user or the system singleton is
 * missing, it goes back to AppLaunchActivity instead. When the chooser fragment reports it is
 * done, the activity opens the main screen and finishes.
 */
package com.fendavel.irisco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.fregments.MultiPanelFragment;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;

public class PanelsActivity extends FragmentActivity implements
        OnFragmentInteractionListener {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both singletons are needed below for the user name and the fragment's panel data, so the
        // activity restarts the launch flow without them.
        if (RGUser.getInstance() == null || RGSystem.getInstance() == null) {
            startActivity(new Intent(this, AppLaunchActivity.class));
            finish();
        } else {
            if (DialogManager.getInstance() == null) {
                DialogManager.initialize();
            }

            setContentView(R.layout.activity_panels_layout);

            DesignController designController = DesignController.getInstance(this);
            if (designController != null) {
                designController.setScreenBackground(findViewById(R.id.frame_container));
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Bundle extras = getIntent().getExtras();
            // The failure reason comes from the intent that opened this activity and fills the
            // message's second placeholder, after the user name.
            String failReason = extras.getString(AppLaunchActivity.EXTRA_LOGIN_ERROR_MESSAGE);
            String message = getString(R.string.choose_another_panel_message, RGUser.getInstance().getUserName(), failReason);

            MultiPanelFragment multiPanelFragment = new MultiPanelFragment(message);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, multiPanelFragment).commit();
            setTitle(getString(R.string.panels));
        }
    }

    @Override
    public void onFragmentInteraction(String uri) {
        // Only the "multi_panel_interaction" string moves on to MainScreen; any other value is
        // ignored.
        if (uri.equals("multi_panel_interaction")){
            startActivity(new Intent(PanelsActivity.this, MainScreen.class));
            finish();
        }
    }
}
