/*
 * Dialog for viewing and editing the server URL held by RGSystem, with a toggle that switches
 * between the default URL and a custom one. The toggle shows as checked when the URL is not the
 * default, and its state decides whether the text field and the scan button are enabled. OK saves
 * the field's text. In one build ID, OK first rejects an empty entry and then asks asynchronously
 * whether the URL is a public cloud before saving. Scan hands control to the caller's listener,
 * and cancel closes without saving.
 */
package com.fendavel.irisco.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.fendavel.irisco.BuildConfig;
import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.utils.CommonUtils;
import com.fendavel.iriscomodulelib.module.RGSystem;

public class CustomizedURLDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener {
	
	public static final String TAG = CustomizedURLDialog.class.getSimpleName();

	private EditText urlEditText;
	/**
	 * Declared as View because the layout may supply either a ToggleButton or a Switch;
	 * toggleSwitchUi handles both.
	 */
	private View onOffButton;
    private Button scanButton;
    private Button negButton;
	private Activity activity;

    /**
     * Runs when scan is pressed; the dialog dismisses itself right after the call returns.
     */
    private onScanClickListener scanClickListener;

    public interface onScanClickListener{
        void onScanButtonClick();
    }

	public CustomizedURLDialog(Activity activity, onScanClickListener scanClickListener) {
		super(activity);
		
		this.activity = activity;
        this.scanClickListener = scanClickListener;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customized_url_dialog);
		// Not cancelable, so the dialog closes only through its own buttons.
		setCancelable(false);

        Button posButton = (Button) findViewById(R.id.alertPositiveButton);
        scanButton = (Button) findViewById(R.id.scanButton);
        negButton = (Button) findViewById(R.id.alertNegativeButton);
		onOffButton = findViewById(R.id.deviceOnOffButton);
		urlEditText = (EditText)findViewById(R.id.customizedUrlText);

		boolean isElasDefault = RGSystem.getInstance().isElasUrlDefault();
		// The toggle is inverted: a default URL leaves it unchecked, which means custom editing is
		// off.
		toggleSwitchUi(isElasDefault);

		urlEditText.setText(RGSystem.getInstance().getElasURL());
		urlEditText.setEnabled(!isElasDefault);

		// The scan action is hidden on platform versions before Jelly Bean.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			scanButton.setVisibility(View.GONE);
		}

		scanButton.setEnabled(!isElasDefault);

		posButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    String elasURL = urlEditText.getText().toString();
				// The public-cloud check and the empty-URL error apply only to the
				// com.fendavel.free4controller app. Otherwise the text is saved as is.
				if(BuildConfig.APPLICATION_ID.equals("com.fendavel.free4controller")) {
				    final Resources resources = getContext().getResources();
                    if (elasURL != null && !elasURL.isEmpty()) {
                        // The answer arrives in a callback, so the dialog stays open until then.
                        // The text is read again inside the callback, so edits made while waiting
                        // are the ones saved.
                        CommonUtils.getInstance().isPublicCloud(elasURL, new CommonUtils.CloudCheckCallback() {
                            @Override
                            public void onComplete(boolean isPublicCloud) {
                                if (isPublicCloud) {
                                    dismiss();
                                    // The error dialog is shown only if the activity is not
                                    // finishing, since the callback may arrive after it has
                                    // started to close.
                                    if (!activity.isFinishing()) {
                                        DialogManager.getInstance().showErrorDialog(activity,
                                                resources.getString(R.string.this_url_can_not_be_used_in_free4control),
                                                resources.getString(R.string.error));
                                    }
                                } else {
                                    RGSystem.getInstance().setElasURL(urlEditText.getText().toString());
                                    dismiss();
                                }
                            }
                        });
                    }else {
                        // In this build an empty field closes the dialog with an error instead of
                        // saving.
                        dismiss();
                        DialogManager.getInstance().showErrorDialog(activity, resources.getString(R.string.url_cant_be_empty),
                                resources.getString(R.string.error));
                    }
                }else{
                    RGSystem.getInstance().setElasURL(urlEditText.getText().toString());
                    dismiss();
                }
			}
		});

        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanClickListener.onScanButtonClick();
                dismiss();
            }
        });

		negButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        // In that build, an empty stored URL forces custom mode, so the field and the scan button
        // open ready for input.
        if(BuildConfig.APPLICATION_ID.equals("com.fendavel.free4controller") && RGSystem.getInstance() != null){
            String elasUrl = RGSystem.getInstance().getElasURL();
            if(elasUrl == null || elasUrl.isEmpty()){
                urlEditText.setEnabled(true);
                scanButton.setEnabled(true);
                toggleSwitchUi(false);
            }
        }

		// Let the URL field take focus and show the soft keyboard
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		View background = findViewById(R.id.linearLayoutCustomizedUr);
		View backgroundTitle = findViewById(R.id.relativeLayoutCustomizedUrTitle);		

		DesignController designController = DesignController.getInstance(getContext());
		
		if(designController != null){
			designController.setAlertViewBackground(background);
            designController.setDialogTitleBackground(backgroundTitle);
		}
	}

	/**
	 * Sets the control to the opposite of the given flag and attaches this dialog as its listener.
	 * On the first call the state is set before any listener exists, so no callback fires. On a
	 * later call, a change of state does trigger onCheckedChanged.
	 */
	private void toggleSwitchUi(boolean checked) {
		if (onOffButton instanceof ToggleButton) {
			((ToggleButton)onOffButton).setChecked(!checked);
			((ToggleButton)onOffButton).setOnCheckedChangeListener(this);
		}
		else {
			((Switch)onOffButton).setChecked(!checked);

			((Switch)onOffButton).setSwitchTextAppearance(getContext(),
					R.style.iRisco_Switch_TextStyle);
			
			((Switch)onOffButton).setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		urlEditText.setEnabled(isChecked);
        scanButton.setEnabled(isChecked);

        // Turning custom mode off puts the default URL string resource back in the field. In the
        // checked build, the field is cleared only when no URL is stored. Nothing is saved until
        // OK is pressed.
        if (!isChecked) {
			if(BuildConfig.APPLICATION_ID.equals("com.fendavel.free4controller")){
				String elasUrl = RGSystem.getInstance().getElasURL();
				if(elasUrl == null || elasUrl.isEmpty())
				urlEditText.setText("");
			}
			else
				urlEditText.setText(getContext().getString(R.string.elas_url));
		}
	}
}
