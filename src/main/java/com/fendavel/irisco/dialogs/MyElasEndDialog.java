/*
 * Full-screen, non-cancelable notice about the end-of-support date, with a store download button
 * and a Later button. onCreate inflates the layout, themes the texts for non-default designs, and
 * animates the date text once isWeekBeforeEndSupport is true. Later records laterPressed,
 * dismisses the dialog and hands control back to AppLaunchActivity. Both the activity and the
 * dialog are held through weak references, so pending click handlers do nothing once either is
 * gone.
 */
package com.fendavel.irisco.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fendavel.irisco.AppLaunchActivity;
import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DefaultDesignController;
import com.fendavel.irisco.ui.DesignController;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyElasEndDialog extends AlertDialog
{
    private Button mButtonDownload, mButtonLater;
    private TextView mTextViewDate;

    /**
     * Static, so it is shared by all instances and read through isLaterPressed; onCreate resets it
     * to false and only the Later button sets it to true.
     */
    private static boolean laterPressed = false;

    /**
     * Held weakly so the dialog does not keep its activity alive; handlers return early once the
     * activity is collected.
     */
    private WeakReference<Activity> weakActivity;

    public MyElasEndDialog(Activity activity)
    {
        super(activity);

        weakActivity = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_myelasend);

        // set full screen layout
        WindowManager.LayoutParams layoutParamas = getWindow().getAttributes();
        // MATCH_PARENT on both axes makes the dialog window fill the screen.
        layoutParamas.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamas.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes((android.view.WindowManager.LayoutParams)
                layoutParamas);

        mButtonDownload = (Button) findViewById(R.id.buttonDownload);
        mButtonLater = (Button) findViewById(R.id.buttonLater);

        mTextViewDate = (TextView) findViewById(R.id.textViewDate);

        TextView textViewDownload = (TextView) findViewById(R.id
                .textViewMyElasDownload);
        TextView textViewIrisco = (TextView) findViewById(R.id.textViewMyElasIrisco);
        TextView textViewNote = (TextView) findViewById(R.id.textViewMyElasNote);
        TextView textViewDownload2 = (TextView) findViewById(R.id
                .textViewMyElasDownload2);

        DesignController designController = DesignController.getInstance(getContext());
        if (designController != null)
        {
            if (!(designController instanceof DefaultDesignController))
            {
                // textviews
                designController.setGeneralTextColor(textViewDownload);
                designController.setGeneralTextColor(textViewIrisco);
                designController.setGeneralTextColor(textViewNote);
                designController.setGeneralTextColor(textViewDownload2);
            }
        }

        // Reset on every creation, so a Later press from an earlier showing does not carry over.
        laterPressed = false;

        if (isWeekBeforeEndSupport())
        {
            Animation anim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.animation_alarm_text_view);
            mTextViewDate.startAnimation(anim);
        }

        // Click handlers reach the dialog through weakThis rather than capturing it directly.
        final WeakReference weakThis = new WeakReference(this);

        mButtonDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MyElasEndDialog endDialog = (MyElasEndDialog) weakThis.get();
                if (endDialog == null)
                {
                    return;
                }

                final Context context = endDialog.weakActivity.get();
                if (context == null)
                {
                    return;
                }

                // Opens the store's details page through ACTION_VIEW; the dialog stays open
                // afterwards.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.homeguard")));
            }
        });

        mButtonLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MyElasEndDialog endDialog = (MyElasEndDialog) weakThis.get();
                if (endDialog == null)
                {
                    return;
                }

                Context context = endDialog.weakActivity.get();
                if (context == null)
                {
                    return;
                }

                // The flag is set and the dialog dismissed before navigating. An AppLaunchActivity
                // host opens its main screen directly; any other activity starts a new
                // AppLaunchActivity.
                laterPressed = true;
                endDialog.dismiss();

                if (context instanceof AppLaunchActivity)
                {
                    ((AppLaunchActivity) context).openMainScreen(true);
                } else
                {
                    context.startActivity(new Intent(context, AppLaunchActivity
                            .class));
                }
            }
        });

        // The back key does not close the dialog, so the buttons are the only way out.
        setCancelable(false);
    }

    public static boolean isLaterPressed()
    {
        return laterPressed;
    }

    public static void setLaterPressed(boolean laterPressed)
    {
        MyElasEndDialog.laterPressed = laterPressed;
    }

    /**
     * Returns a new calendar on each call, so callers may change it. Only year, month, day, hour
     * and minute are set, so seconds and milliseconds keep the current time's values.
     */
    public static Calendar getEndSupport()
    {
        Calendar endSupport = new GregorianCalendar();
        endSupport.set(Calendar.YEAR, 2020);
        endSupport.set(Calendar.MONTH, Calendar.JUNE);
        endSupport.set(Calendar.DAY_OF_MONTH, 30);
        endSupport.set(Calendar.HOUR_OF_DAY, 12);
        endSupport.set(Calendar.MINUTE, 0);

        return endSupport;
    }

    public static boolean isWeekBeforeEndSupport()
    {
        // Moves the day of month from 30 to 23 and keeps the year, month and 12:00 time, so the
        // result becomes true seven days before getEndSupport and stays true after it.
        Calendar start = getEndSupport();
        start.set(Calendar.DAY_OF_MONTH, 23);

        Date date = new Date();

        return date.after(start.getTime());
    }
}
