/*
 * Shows the help text in a titled dialog, in the text colour that DesignController applies, and a
 * tap on the text closes it.
 */
package com.fendavel.irisco.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fendavel.irisco.MainScreen;
import com.fendavel.irisco.R;
import com.fendavel.irisco.fregments.SecurityScreenFragment;
import com.fendavel.irisco.ui.DesignController;

/**
 * Explains the home screen; a tap closes it.
 */
public class HelpDialog extends Dialog {

    public HelpDialog(MainScreen mainScreen, SecurityScreenFragment securityScreenFragment) {
        super(mainScreen);
        setTitle(R.string.help);
        setContentView(R.layout.dialog_help);
        TextView message = (TextView) findViewById(R.id.textViewHelpMessage);
        // The colour comes from the DesignController instance bound to the main screen.
        DesignController.getInstance(mainScreen).setGeneralTextColor(message);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on the message text closes the dialog from here.
                dismiss();
            }
        });
    }
}
