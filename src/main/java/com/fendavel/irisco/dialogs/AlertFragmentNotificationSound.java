/*
 * Dialog for choosing the notification sound from the system default and four bundled raw sounds.
 * Two parallel lists hold the display names and the matching file values, so one adapter position
 * indexes both, and the adapter holds the selected position. Picking a row, or checking a CheckBox
 * that reports to onClick, plays a preview through one shared Ringtone. That Ringtone is stopped
 * before each new preview and when the dialog is cancelled, closed by a tap on the root view, or
 * confirmed. Done writes the chosen name and file value to the default shared preferences, updates
 * an optional caller label, sends the file value with the registration ID and dismisses.
 */
package com.fendavel.irisco.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DefaultDesignController;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.iriscomodulelib.module.RGColorMap;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.utils.ComplexColor;

import java.util.ArrayList;

public class AlertFragmentNotificationSound extends DialogFragment implements View.OnClickListener   {

    private TextView mTextViewNotificationSoundLabel;
    /**
     * Display names, in the same order as mArrayNotificationSoundFiles; the saved preference
     * stores one of these strings.
     */
    private ArrayList<String> mArrayNotificationSounds;
    /**
     * The system default is an empty string; each other entry is a raw resource ID written as
     * decimal text, which onSelectedNotificationSound turns into an android.resource Uri.
     */
    private ArrayList<String> mArrayNotificationSoundFiles;

    private View mViewRoot;

    private ListAdapterNotificationSound mAdadpterNotificationSound;
    private ListView mListViewNotificationSound;

    private SharedPreferences mPrefs;

    /**
     * Kept between previews so that the next preview, or closing the dialog, can stop the one
     * still playing.
     */
    private Ringtone mRingtone;

    /**
     * Optional label owned by the caller. If it is set before Done is pressed, Done writes the
     * chosen display name into it.
     */
    public void setTextViewNotificationSoundLabel(TextView textViewNotificationSoundLabel) { mTextViewNotificationSoundLabel = textViewNotificationSoundLabel; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set style to be STYLE_NO_FRAME
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.RiscoStyle_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mViewRoot = inflater.inflate(R.layout.fragment_alert_notificationsound, container, false);

        String str_beep = getString(R.string.beep);
        String str_light = getString(R.string.light);
        String str_quick = getString(R.string.quick);
        String str_ring = getString(R.string.ring);

        mArrayNotificationSounds = new ArrayList<String>();
        mArrayNotificationSounds.add(getString(R.string.system_default));
        mArrayNotificationSounds.add(str_beep);
        mArrayNotificationSounds.add(str_light);
        mArrayNotificationSounds.add(str_quick);
        mArrayNotificationSounds.add(str_ring);

        mArrayNotificationSoundFiles = new ArrayList<String>();
        mArrayNotificationSoundFiles.add("");
        mArrayNotificationSoundFiles.add(String.valueOf(R.raw.beep));
        mArrayNotificationSoundFiles.add(String.valueOf(R.raw.light));
        mArrayNotificationSoundFiles.add(String.valueOf(R.raw.quick));
        mArrayNotificationSoundFiles.add(String.valueOf(R.raw.ring));

        // Preference Manager
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Notification sound list view and its adapter

        mListViewNotificationSound = (ListView)mViewRoot.findViewById(R.id.listViewNotificationSoundsAlertDialog);
        // The fragment itself is passed to the adapter as a click listener; its onClick reacts
        // only to CheckBox views.
        mAdadpterNotificationSound = new ListAdapterNotificationSound(getActivity(), mArrayNotificationSounds, this);

        // Update current notification sound display
        String savedSound = mPrefs.getString("prefnotificationsound", "");
        // The preference stores the display name, so it is matched back to a position by comparing
        // it with the same localized strings. A value that matches none of them leaves the
        // adapter's selection as it was.
        if (TextUtils.isEmpty(savedSound)) {
            // Set radio button indicator to be selected
            mAdadpterNotificationSound.setSelectedSoundPosition(0);
        } else if (savedSound.equals(str_beep)) {
            mAdadpterNotificationSound.setSelectedSoundPosition(1);
        } else if (savedSound.equals(str_light)) {
            mAdadpterNotificationSound.setSelectedSoundPosition(2);
        } else if (savedSound.equals(str_quick)) {
            mAdadpterNotificationSound.setSelectedSoundPosition(3);
        } else if (savedSound.equals(str_ring)) {
            mAdadpterNotificationSound.setSelectedSoundPosition(4);
        }

        // A row tap stores the position first, because onSelectedNotificationSound reads the
        // selection back from the adapter.
        mListViewNotificationSound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mAdadpterNotificationSound.setSelectedSoundPosition(position);
                onSelectedNotificationSound();
            }
        });

        mListViewNotificationSound.setAdapter(mAdadpterNotificationSound);

        // Buttons click handlers
        Button btnDone = (Button)mViewRoot.findViewById(R.id.buttonDoneAlertDialogNotificationSound);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedNotificationSound();
            }
        });

        // A tap that reaches the root view stops any preview and closes the dialog without saving.
        mViewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRingtone != null && mRingtone.isPlaying())
                    mRingtone.stop();
                dismiss();
            }
        });

        // Colors from the color map are applied only when a non-default design controller is
        // active; the default design keeps the layout's own look.
        if (!(DesignController.getInstance(getActivity()) instanceof DefaultDesignController)) {

            View backgroundView = mViewRoot.findViewById(R.id.relativeLayoutAlertNotificationSound);
            Drawable backgroundDrawable = backgroundView.getBackground();
            DesignController.setColor(backgroundDrawable, "screenBackgroundColor", Color.WHITE);

            ComplexColor highlightedMainButtonColor = RGColorMap.getInstance().getColor("mainButtonHighlightedColor");
            ComplexColor mainButtonColor = RGColorMap.getInstance().getColor("mainButtonColor");

            if(highlightedMainButtonColor != null && mainButtonColor != null) {
                // The button's current background becomes the pressed state, and a new drawable
                // from its constant state becomes the normal state, so each one can carry its own
                // color filter.
                Drawable drawablePressed = btnDone.getBackground();
                Drawable drawableNormal = drawablePressed.getConstantState().newDrawable();
                drawablePressed.setColorFilter(highlightedMainButtonColor.getHexColor(), PorterDuff.Mode.SRC_IN);
                drawableNormal.setColorFilter(mainButtonColor.getHexColor(), PorterDuff.Mode.SRC_IN);
                StateListDrawable listDrawable = new StateListDrawable();
                listDrawable.addState(new int[] {android.R.attr.state_pressed}, drawablePressed);
                // The empty state set matches every state, so it must come after the pressed
                // entry; otherwise the pressed look would never be picked.
                listDrawable.addState(new int[] {}, drawableNormal);
                btnDone.setBackground(listDrawable);
            }else {
                // If either button color is missing from the map, the default controller's button
                // styling is used instead.
                new DefaultDesignController(getContext()).setMainButtonBackground(btnDone);
            }

            ComplexColor mainButtonFontColor = RGColorMap.getInstance().getColor("mainButtonFontColor");
            if(mainButtonFontColor != null) {
                btnDone.setTextColor(mainButtonFontColor.getHexColor());
            }else {
                new DefaultDesignController(getContext()).setMainButtonTextColor(btnDone);
            }

            Drawable drawableDivider = ContextCompat.getDrawable(getContext(),R.drawable.xml_divider);
            DesignController.setColor(drawableDivider, "tabSeperatorColor", Color.WHITE);
            mListViewNotificationSound.setDivider(drawableDivider);

            //Set the size of the divider
            final float scale = getResources().getDisplayMetrics().density;
            // One dp converted to pixels; on a 3.0 density screen the divider is 3 px high.
            int dividerHeight =  (int) (1.0f * scale); //1 divider height
            mListViewNotificationSound.setDividerHeight(dividerHeight);

            TextView dividerView = (TextView)mViewRoot.findViewById(R.id.textViewDividerTitleAlertDialogNotificationSound);
            DesignController.setColor(dividerView, "tabSeperatorColor");
        }

        return mViewRoot;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        final Dialog dialog = getDialog();
        // STYLE_NO_FRAME (onCreate) already leaves the dialog without a title.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        
        // Only a box that ends up checked plays a preview, and unchecking does nothing. This
        // method does not change the selection; it plays whatever position the adapter currently
        // holds.
        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox)v;
            if (checkBox.isChecked()) {
                onSelectedNotificationSound();
            }
        }
    }

    private void onSelectedNotificationSound() {

        // update UI
        mAdadpterNotificationSound.notifyDataSetChanged();

        // Play the 'sound'
        int position = mAdadpterNotificationSound.getSelectedSoundPosition();
        // Position 0 maps to the empty string, which selects the system default notification sound
        // below.
        String soundFile = mArrayNotificationSoundFiles.get(position);

        Context activity = getActivity();
        // Without an attached activity there is no context to build the Uri or the ringtone, so
        // nothing plays.
        if (activity != null) {
            if (mRingtone != null && mRingtone.isPlaying())
                mRingtone.stop();

            try {
                Uri path = TextUtils.isEmpty(soundFile) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) :
                        Uri.parse("android.resource://" + activity.getPackageName() + "/" + soundFile);
                mRingtone = RingtoneManager.getRingtone(activity, path);
                mRingtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setSelectedNotificationSound() {

        // Update PrefNotificationSound in preference
        int position = mAdadpterNotificationSound.getSelectedSoundPosition();
        String soundFile = mArrayNotificationSoundFiles.get(position);
        mAdadpterNotificationSound.setSelectedSoundPosition(position);
        mAdadpterNotificationSound.notifyDataSetChanged();

        // Both values are stored: the display name lets onCreateView restore the selection, and
        // the file value is the sound that is played and sent on.
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        String notificationSound = mArrayNotificationSounds.get(position);
        prefsEditor.putString("prefnotificationsound", notificationSound);
        prefsEditor.putString("prefnotificationsoundfile", soundFile);
        // commit writes synchronously, so both values are saved before the label update, the
        // registration call and dismiss.
        prefsEditor.commit();

        if(mTextViewNotificationSoundLabel != null)
            mTextViewNotificationSoundLabel.setText(notificationSound);

        if (getActivity() != null && mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }

        // The chosen file value goes with the registration request; an empty string stands for the
        // system default.
        RGUser.getInstance().sendRegistrationID(soundFile);

        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with back or a tap outside the dialog, stops the preview but
        // saves nothing.
        if (getActivity() != null && mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }

        super.onCancel(dialog);
    }
}
