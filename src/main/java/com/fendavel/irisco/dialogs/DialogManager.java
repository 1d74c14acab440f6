/*
 * Shows and tracks the app's modal dialogs from any thread. Each show method posts to the
 * activity's UI thread, calls dismissDialog first, then builds a dialog and stores it in
 * alertDialog or mAlertDialogErrorMessageWithCancel, so a later show or dismissDialog can close
 * it. Error text is normalized here: empty, connection-reset, authentication and unknown messages
 * become resource strings, and the panel's online state from RGSystem picks between the offline
 * and unknown wording. initialize must run before getInstance, which otherwise returns null.
 */
package com.fendavel.irisco.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.homeguardlib.wurequest.client.TASError;
import com.homeguardlib.wurequest.client.TCPZone;
import com.fendavel.irisco.R;
import com.fendavel.irisco.utils.LogDebug;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.RGSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DialogManager
{
    /**
     * Set only by initialize; getInstance returns null until then.
     */
    private static DialogManager MANAGER;
    /**
     * Dialog built by the loading, not-ready, error and success methods; each show replaces it, so
     * only the latest one is tracked.
     */
    private RiscoAlertDialog alertDialog;

    /**
     * Dialog from showErrorDialogWithCancel, kept separately because DialogUI builds it as a plain
     * AlertDialog rather than a RiscoAlertDialog.
     */
    private AlertDialog mAlertDialogErrorMessageWithCancel;

    /**
     * Should be called only once!
     */
    public static void initialize()
    {
        MANAGER = new DialogManager();
    }

    public static DialogManager getInstance()
    {
        return MANAGER;
    }

    /**
     * The check runs before initialize assigns MANAGER, so a second initialize call throws here
     * instead of replacing the existing instance.
     */
    private DialogManager()
    {
        if (MANAGER != null)
        {
            throw new IllegalStateException("Instance of DialogManager already exists");
        }
    }

    public void showLoadingDialog(final Activity activity, final String title)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissDialog();

                // A null or empty title falls back to the loading string.
                String outputTitle = (title == null || title.equals("")) ?
                        activity.getString(R.string.loading) : title;
                alertDialog = new RiscoAlertDialog(activity, outputTitle, true);
                alertDialog.show();
            }
        });
    }

    public void showSystemNotReadyDialog(final Activity activity, final
    ArrayList<TCPZone> openZones, final RiscoAlertDialog.OnButtonPressedListener listener)
    {
        // Strings are resolved on the calling thread and only dialog creation is posted. Example:
        // one open zone gives the bypass message with that zone's name and a bypass button, while
        // three zones give the multiple-zones message with a detectors-status button.
        String outputTitle = activity.getString(R.string.system_is_not_ready);
        String alertBody, positiveString;
        if (openZones == null || openZones.size() == 0) //general case of system not ready
        {
            alertBody = activity.getString(R.string.system_not_ready_general_message);
            positiveString = activity.getString(R.string.ok);
        }
        else if (openZones.size() == 1) //exactly one open detector --- bypass option
        {
            alertBody = activity.getString(R.string.bypass_message_on_arm,
                    openZones.get(0).Name);
            positiveString = activity.getString(R.string.bypass);
        }
        else //multiple open detectors option
        {
            alertBody = activity.getString(R.string.multiple_zones_open_message);
            positiveString = activity.getString(R.string.detectors_status);
        }

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissDialog();

                // The last argument is true whenever at least one zone is open, whether one or
                // several.
                alertDialog = new RiscoAlertDialog(activity, outputTitle, alertBody,
                        positiveString, openZones != null && openZones.size() != 0);
                alertDialog.setButtonListener(listener);
                alertDialog.show();
            }
        });
    }

    /**
     * Closes both tracked dialogs; when neither is set it does nothing.
     */
    public void dismissDialog()
    {
        if (alertDialog != null)
        {
            try
            {
                alertDialog.dismiss();
                // Cleared only after dismiss returns; if dismiss throws, the reference stays and
                // the next call tries again.
                alertDialog = null;

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (mAlertDialogErrorMessageWithCancel != null)
        {
            try
            {
                if (mAlertDialogErrorMessageWithCancel.isShowing())
                {
                    mAlertDialogErrorMessageWithCancel.dismiss();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Cleared in finally, so this reference is dropped even when dismiss throws or the
                // dialog was no longer showing.
                mAlertDialogErrorMessageWithCancel = null;
            }
        }
    }

    public void showErrorDialog(final Activity activity, final TASError.TASErrorCode error, final
    String errorTitle)
    {
        // Converts the code to text through GeneralMethods and then takes the string path below,
        // so the same message mapping applies.
        String errorMessage = GeneralMethods.stringFromTASError(activity, error);

        showErrorDialog(activity, errorMessage, errorTitle);
    }

    public void showErrorDialog(final Activity activity, String errorMessage, final String
            incomingErrorTitle)
    {
        // Logged before the null check, so a call with a null activity is still logged but shows
        // nothing.
        LogDebug.i("DialogManager", "showErrorDialog, errorMessage=" + errorMessage + ", errorTitle=" + incomingErrorTitle +
                ", isPanelOnline=" + RGSystem.getInstance().isPanelOnline());

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissDialog();

                    //set title.
                    String errorTitle = (incomingErrorTitle == null ||
                            incomingErrorTitle.equals("") ?
                            activity.getString(R.string.general_error) : incomingErrorTitle);

                    //set message.
                    String outputErrorMessage = null;
                    // Branches are tested in this order, so an empty message is resolved before
                    // any substring test. For example, a message containing ECONNRESET becomes the
                    // connection-reset string, and one containing the HTTP 401 text becomes the
                    // re-login prompt.
                    if (errorMessage == null || errorMessage.equals(""))
                    {
                        if (!RGSystem.getInstance().isPanelOnline())
                        {
                            outputErrorMessage = activity.getString(R.string.panel_offline_error);
                        } else
                        {
                            outputErrorMessage = activity.getString(R.string.unknown_error_message);
                        }

                    } else if (errorMessage.indexOf("ECONNRESET") >= 0)
                    {
                        outputErrorMessage = activity.getString(R.string.econnreset_error_message);
                    } else if (errorMessage.contains
                            ("No authentication challenges found") ||
                            errorMessage.contains("HTTP request failed, HTTP status: 401"))
                    {
                        outputErrorMessage = activity.getString(R.string
                                .please_re_login_to_verify_your_password);
                    } else if (errorMessage.equalsIgnoreCase(activity.getString(R.string
                            .unknown_error_message)))
                    {
                        // A message equal to the unknown-error text, ignoring case, is replaced
                        // only when the panel is offline; otherwise it is shown unchanged.
                        if (!RGSystem.getInstance().isPanelOnline())
                        {
                            outputErrorMessage = activity.getResources().getString(R
                                    .string.panel_offline_error);
                        } else
                        {
                            outputErrorMessage = errorMessage;
                        }
                    } else
                    {
                        outputErrorMessage = errorMessage;
                    }

                    String positiveString = activity.getString(R.string.ok);

                    // The dialog is created and tracked even when the activity is finishing, but
                    // show is skipped in that case.
                    alertDialog = new RiscoAlertDialog(activity, errorTitle, outputErrorMessage,
                            positiveString,
                            false);
                    if (!activity.isFinishing())
                        alertDialog.show();
                }
            });
        }
    }

    public void showErrorDialogWithCancel(final Activity activity, final String errorMessage,
                                          final String incomingErrorTitle,
                                          final String buttonLabel,
                                          final Drawable drawableTitle,
                                          final DialogInterface
                                                  .OnClickListener listener)
    {
        if (activity != null)
        {
            // The queued runnable holds the activity only weakly and returns if the activity has
            // been collected before the UI thread runs it.
            final WeakReference<Activity> weakActivity = new WeakReference<>(activity);

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Activity activity = weakActivity.get();
                    if (activity == null)
                    {
                        return;
                    }

                    dismissDialog();

                    if (!activity.isFinishing())
                    {
                        // rootView is passed as null, and DialogUI's buttons report
                        // BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener after dismissing the
                        // dialog.
                        mAlertDialogErrorMessageWithCancel =
                                DialogUI.dialogErrorMessageWithCancel(activity,
                                        null,
                                        incomingErrorTitle,
                                        errorMessage,
                                        buttonLabel,
                                        drawableTitle,
                                        listener);
                        mAlertDialogErrorMessageWithCancel.show();
                    }
                }
            });
        }
    }

    public void showSuccessDialog(final Activity activity, final String message,
                                  final String incomingErrorTitle)
    {
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissDialog();

                    //set title.
                    String errorTitle = (incomingErrorTitle == null ?
                            "" : incomingErrorTitle);

                    //set message.
                    String outputMessage = (message == null ?
                            "" : message);

                    // Unlike showErrorDialog, a null title or message becomes an empty string
                    // rather than a default text.
                    String positiveString = activity.getString(R.string.ok);

                    alertDialog = new RiscoAlertDialog(activity, errorTitle, outputMessage,
                            positiveString,
                            false, true);
                    if (!activity.isFinishing())
                        alertDialog.show();
                }
            });
        }
    }

}
