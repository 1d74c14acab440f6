/*
 * Shows a full-screen dialog that blocks the screen, with three controls. Download opens a store
 * details page. Later dismisses the dialog and moves on to the app's main screen. A checkbox
 * stores a "do not show" choice in the "app_settings" preferences. A static laterPressed flag is
 * shared by every instance: onCreate clears it, the Later button sets it, and other code reads or
 * resets it through the static accessors.
 */
package com.fendavel.irisco.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendavel.irisco.AppLaunchActivity;
import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DefaultDesignController;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.ui.views.GeneralCheckbox;

import java.lang.ref.WeakReference;

/**
 * A custom Dialog class designed to represent a "My Elas End Support" dialog with a possibility to press "Download" button.
 *
 */
public class MyElasEndSupportPrivateDialog extends AlertDialog {

    private Button mButtonDownload;
    private Button mButtonLater;

    /**
     * Static, so it outlives the dialog and one value is shared by all instances; it is true only
     * after Later was pressed in the most recent dialog that was created.
     */
    private static boolean laterPressed = false;

    /**
     * Constructor. Creates a new {@link MyElasEndSupportPrivateDialog}.
     *
     * @param context the Context of the current environment
     */
    public MyElasEndSupportPrivateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myelasendsupportprivate);
        // Writing the changed attributes back with setAttributes is what applies the full-screen
        // size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        mButtonDownload = (Button) findViewById(R.id.buttonDownload);
        final TextView textViewEndSupportMyElas = (TextView) findViewById(R.id.textViewMyElasEndSupport);
        final TextView textViewDownloadMyElas = (TextView) findViewById(R.id.textViewMyElasDownload);
        mButtonLater = (Button) findViewById(R.id.buttonLater);
        final GeneralCheckbox doNotShowAnymore = (GeneralCheckbox) findViewById(R.id.doNotShowAnymore);
        DesignController designController = DesignController.getInstance(getContext());

        // Recolors the texts only for a custom design controller; the default controller leaves
        // the colors from the layout.
        if (designController != null && !(designController instanceof DefaultDesignController)) {
            designController.setGeneralTextColor(textViewEndSupportMyElas);
            designController.setGeneralTextColor(textViewDownloadMyElas);
        }
        // Cleared on each creation, so a Later press in an earlier dialog does not carry over to
        // this one.
        laterPressed = false;

        // A weak reference to the dialog itself, so the Later listener can dismiss it without
        // holding it strongly.
        final WeakReference<MyElasEndSupportPrivateDialog> weakActivity1 = new WeakReference<>(this);

        final WeakReference<Context> weakActivity = new WeakReference<>(getContext());
        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context has been collected, the click does nothing.
                Context Ctx = weakActivity.get();
                if (Ctx == null) {
                    return;
                }
                Ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fendavel.free4controller")));
            }
        });

        mButtonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Either weak reference may have been cleared; if so, Later does nothing and the
                // flag is left unchanged.
                MyElasEndSupportPrivateDialog tempView = weakActivity1.get();
                if (tempView == null){
                    return;
                }

                Context ctX = weakActivity.get();
                if (ctX == null){
                    return;
                }

                // The flag is set before the dismiss and the navigation, so any code those steps
                // start already sees it as true.
                laterPressed = true;
                tempView.dismiss();
                // When the dialog sits on AppLaunchActivity, that activity opens its main screen
                // directly; any other host context starts a new AppLaunchActivity.
                if (ctX instanceof AppLaunchActivity){
                    ((AppLaunchActivity) ctX).openMainScreen(true);
                } else {
                    ctX.startActivity(new Intent(ctX, AppLaunchActivity.class));
                }
            }
        });

        doNotShowAnymore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context ctX = weakActivity.get();
                if (ctX == null){
                    return;
                }

                // The stored boolean follows the last checkbox state: checking writes true and
                // unchecking writes false. apply() writes to disk in the background.
                SharedPreferences sp = ctX.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                if (isChecked){
                    sp.edit().putBoolean("myelasendprivatedonotshow", true).apply();
                } else {
                    sp.edit().putBoolean("myelasendprivatedonotshow", false).apply();
                }
            }
        });

        // The dialog can only be left through its buttons, not by back presses or outside taps.
        setCancelable(false);
    }

    /**
     * Read by other code to learn whether the last dialog was left through Later.
     */
    public static boolean isLaterPressed() {
        return laterPressed;
    }

    /**
     * Lets other code reset or set the shared flag outside the dialog's life.
     */
    public static void setLaterPressed(boolean laterPressed) {
        MyElasEndSupportPrivateDialog.laterPressed = laterPressed;
    }
}
