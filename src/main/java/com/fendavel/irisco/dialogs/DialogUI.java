/*
 * Builds a non-cancelable AlertDialog from the error-with-cancel layout. It inflates the view,
 * fills in the title, message and button text, themes it through DesignController unless the
 * default design is active, and wires the OK button and the X image. Each of these dismisses the
 * dialog and then reports to the caller's listener. The dialog is returned unshown, so the caller
 * must call show, as DialogManager does.
 */
package com.fendavel.irisco.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DefaultDesignController;
import com.fendavel.irisco.ui.DesignController;

import java.lang.ref.WeakReference;

public class DialogUI
{
    /**
     * Button indexes passed to the listener. These are this class's own values (0 and 1), not
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, which are negative.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;
    public static final int BUTTON_MUTE = 2;
    public static final int BUTTON_SEND_DELAY = 3;

    /**
     * Dialog shows error message with Cancel.
     */
    public static AlertDialog dialogErrorMessageWithCancel(Activity activity,
                                                           ViewGroup rootView,
                                                           String title,
                                                           String message,
                                                           String buttonLabel,
                                                           Drawable drawableTitle,
                                                           final DialogInterface
                                                                   .OnClickListener listener)
    {
        // attachToRoot is false, so rootView, which may be null, only supplies layout params; the
        // view is attached through setView.
        View layout = activity.getLayoutInflater().inflate(R.layout
                .dialog_error_message_with_cancel, rootView, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        //make internal background to be transparent and can't be canceled outside aka by touching "outside".
        Window window = dialog.getWindow();
        if (window != null)
        {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // With setCancelable(false) the back key does not close it either, so the two buttons are
        // the only way out.
        dialog.setCancelable(false);

        Button buttonOK = (Button) layout.findViewById(R.id
                .buttonOkDialogErrorMessage);
        TextView textViewTitle = (TextView) layout.findViewById(R.id
                .textViewTitleDialogErrorMessage);
        TextView textViewMessage = (TextView) layout.findViewById(R
                .id.textViewMessageDialogErrorMessage);
        ImageView imageViewX = (ImageView) layout.findViewById(R.id
                .buttonXDialog);

        //title drawable
        if (drawableTitle != null)
        {
            // The drawable goes in the top slot, which is index 1 of getCompoundDrawables and the
            // slot tinted below.
            textViewTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                    drawableTitle, null, null);
        }

        DesignController designLogic = DesignController.getInstance(activity);
        if (designLogic != null)
        {
            // Theming is skipped for the default design, which leaves the layout's own colors.
            if (!(designLogic instanceof DefaultDesignController))
            {
                //screen background.
                designLogic.setScreenBackground(layout);

                //title drawable.
                if (textViewTitle.getCompoundDrawables().length > 0)
                {
                    designLogic.setIconColor(textViewTitle.getCompoundDrawables()[1]);
                }

                //main button.
                designLogic.styleMainButton(buttonOK);

                //general text.
                designLogic.setGeneralTextColor(textViewTitle);
                designLogic.setGeneralTextColor(textViewMessage);
            }
        }

        //set content.
        textViewTitle.setText(title);
        textViewMessage.setText(message);
        buttonOK.setText(buttonLabel);

        //add listener.
        final WeakReference<AlertDialog> weakDialog = new WeakReference<>(dialog);
        // Both handlers reach the dialog through weakDialog and do nothing if it has been
        // collected. Each dismisses first and then calls the listener, so the listener receives an
        // already dismissed dialog.
        buttonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog dialog = weakDialog.get();
                if (dialog == null)
                {
                    return;
                }

                dialog.dismiss();

                if (listener != null)
                {
                    listener.onClick(dialog, BUTTON_POSITIVE);
                }
            }
        });

        imageViewX.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog dialog = weakDialog.get();
                if (dialog == null)
                {
                    return;
                }

                dialog.dismiss();

                if (listener != null)
                {
                    listener.onClick(dialog, BUTTON_NEGATIVE);
                }
            }
        });

        // Returned unshown.
        return dialog;
    }

}
