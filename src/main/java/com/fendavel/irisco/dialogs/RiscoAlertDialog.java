package com.fendavel.irisco.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.fendavel.irisco.R;

/**
 * The app's alert: a title, a message and a positive button, with a negative button when asked
 * for; or, in its loading form, a title over a spinner. A button's listener is called after the
 * dialog has closed.
 */
public class RiscoAlertDialog extends AlertDialog {

    private OnButtonPressedListener buttonListener;

    public interface OnButtonPressedListener {
        void onPositiveButtonPressed();

        void onNegativeButtonPressed();
    }

    /**
     * A single message with an OK button.
     */
    public RiscoAlertDialog(Activity activity, String message) {
        this(activity, null, message, activity.getString(R.string.ok), false);
    }

    /**
     * The loading form: the title over a spinner, closed only by the code.
     */
    public RiscoAlertDialog(Activity activity, String title, boolean isLoading) {
        super(activity);
        setTitle(title);
        if (isLoading) {
            setView(new ProgressBar(activity));
        }
        setCancelable(false);
    }

    public RiscoAlertDialog(Activity activity, String title, String message, String positiveText, boolean withNegativeButton) {
        super(activity);
        setTitle(title);
        setMessage(message);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (buttonListener != null) {
                    buttonListener.onPositiveButtonPressed();
                }
            }
        });
        if (withNegativeButton) {
            setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                    if (buttonListener != null) {
                        buttonListener.onNegativeButtonPressed();
                    }
                }
            });
        }
    }

    /**
     * A success message carries the information icon.
     */
    public RiscoAlertDialog(Activity activity, String title, String message, String positiveText, boolean withNegativeButton,
                            boolean isSuccess) {
        this(activity, title, message, positiveText, withNegativeButton);
        if (isSuccess) {
            setIcon(android.R.drawable.ic_dialog_info);
        }
    }

    public void setButtonListener(OnButtonPressedListener listener) {
        buttonListener = listener;
    }
}
