/*
 * Variant of the end-of-support notice whose download button opens a different store listing and
 * which adds a do-not-show-anymore checkbox. onCreate inflates its own layout, themes three texts
 * for non-default designs, animates the date text near the end date, and wires the two buttons and
 * the checkbox. The checkbox writes its state to the app_settings preferences each time it
 * changes. laterPressed here is separate from MyElasEndDialog's flag, so the two dialogs track a
 * Later press independently.
 */
package com.fendavel.irisco.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendavel.irisco.AppLaunchActivity;
import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DefaultDesignController;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.ui.views.GeneralCheckbox;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyElasEndPrivateDialog extends AlertDialog
{
    private Button mButtonDownload, mButtonLater;
    private TextView mTextViewDate;

    /**
     * Static and independent of MyElasEndDialog.laterPressed; onCreate resets it and only the
     * Later button sets it.
     */
    private static boolean laterPressed = false;

    /**
     * Held weakly so the dialog does not keep its activity alive; handlers return early once the
     * activity is collected.
     */
    private WeakReference<Activity> weakActivity;

    public MyElasEndPrivateDialog(Activity activity)
    {
        super(activity);

        weakActivity = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_myelasendprivate);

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

        GeneralCheckbox doNotShowAnymore = (GeneralCheckbox) findViewById(R.id.doNotShowAnymore);

        DesignController designController = DesignController.getInstance(getContext());
        if (designController != null)
        {
            if (!(designController instanceof DefaultDesignController))
            {
                // textviews
                designController.setGeneralTextColor(textViewDownload);
                designController.setGeneralTextColor(textViewIrisco);
                designController.setGeneralTextColor(textViewNote);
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

        // Click and checkbox handlers reach the dialog through weakThis rather than capturing it
        // directly.
        final WeakReference weakThis = new WeakReference(this);

        mButtonDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MyElasEndPrivateDialog endDialog = (MyElasEndPrivateDialog) weakThis.get();
                if (endDialog == null)
                {
                    return;
                }

                final Context context = endDialog.weakActivity.get();
                if (context == null)
                {
                    return;
                }

                // Opens this variant's store details page through ACTION_VIEW; the dialog stays
                // open afterwards.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.fendavel.free4controller")));
            }
        });

        mButtonLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MyElasEndPrivateDialog endDialog = (MyElasEndPrivateDialog) weakThis.get();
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

        // Each change is persisted at once rather than when the dialog closes, so checking and
        // then unchecking leaves false stored.
        doNotShowAnymore.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                MyElasEndPrivateDialog endDialog = (MyElasEndPrivateDialog) weakThis.get();
                if (endDialog == null)
                {
                    return;
                }

                Context context = endDialog.weakActivity.get();
                if (context == null)
                {
                    return;
                }

                // Mode 0 is Context.MODE_PRIVATE. The myelasendprivatedonotshow key holds the
                // checkbox's latest state, and apply writes it asynchronously.
                SharedPreferences mSharedPreferences =
                        context.getSharedPreferences("app_settings", 0);
                if (b)
                {
                    mSharedPreferences.edit().putBoolean("myelasendprivatedonotshow", true).apply();
                } else
                {
                    mSharedPreferences.edit().putBoolean("myelasendprivatedonotshow", false).apply();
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
        MyElasEndPrivateDialog.laterPressed = laterPressed;
    }

    /**
     * Returns a new calendar on each call, and seconds and milliseconds keep the current time's
     * values.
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
        // Reads the end date from MyElasEndDialog.getEndSupport, not from this class's method, so
        // changing only this class's getEndSupport does not move the animation threshold. The day
        // is moved from 30 to 23, seven days earlier.
        Calendar start = MyElasEndDialog.getEndSupport();
        start.set(Calendar.DAY_OF_MONTH, 23);

        Date date = new Date();

        return date.after(start.getTime());
    }
}
