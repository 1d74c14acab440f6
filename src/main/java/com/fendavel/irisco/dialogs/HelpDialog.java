package com.fendavel.irisco.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fendavel.irisco.MainScreen;
import com.fendavel.irisco.R;
import com.fendavel.irisco.fregments.SecurityScreenFragment;

/**
 * Explains the home screen; a tap closes it.
 */
public class HelpDialog extends Dialog {

    public HelpDialog(MainScreen mainScreen, SecurityScreenFragment securityScreenFragment) {
        super(mainScreen);
        setTitle(R.string.help);
        TextView message = new TextView(mainScreen);
        int padding = (int) (24 * mainScreen.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(R.string.help_message);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(message);
    }
}
