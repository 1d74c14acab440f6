/*
 * Shows a welcome and loading screen while it makes sure the user, system and dialog singletons
 * exist, then decides where the user goes next. onResume creates any missing singleton, styles the
 * views through DesignController and calls process(). process() either sends a user who cannot log
 * in to LoginActivity or starts the initial system data load with a listener. On basic data load
 * the listener opens MainScreen, and on failure it opens PanelsActivity or shows an error dialog.
 * The shouldLogout field carries the failure decision from that listener to the dialog's button
 * handler.
 */
package com.fendavel.irisco;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.dialogs.ImportantNoticeDialog;
import com.fendavel.irisco.dialogs.MyElasEndDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportDialog;
import com.fendavel.irisco.dialogs.RiscoAlertDialog;
import com.fendavel.irisco.pushnotifications.JpushDummy;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.utils.CommonUtils;
import com.fendavel.irisco.utils.LogDebug;
import com.fendavel.irisco.utils.QuickButtonUtils;
import com.fendavel.iriscomodulelib.homeautomation.Finished;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.OnSystemReadyListener;
import com.fendavel.iriscomodulelib.module.RGColorMap;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;

public class AppLaunchActivity extends Activity {

	private static final String TAG = "AppLaunchActivity";
	public static final int REQUEST_CODE = 50294;
	/**
	 * Extra key for the readable error text passed to PanelsActivity when data loading fails but
	 * stored panels exist.
	 */
	public static final String EXTRA_LOGIN_ERROR_MESSAGE = "extra.login.error.message";
	/**
	 * Set by the load-failure listener just before the error dialog appears, and read when the
	 * dialog's positive button is pressed to decide whether to log out.
	 */
	private boolean shouldLogout = false;
	private MyElasEndSupportDialog myElasEndSupportDialog;
	private MyElasEndDialog myElasEndDialog;
	private ImportantNoticeDialog importantNoticeDialog;
	/**
	 * Filled by isEligibleForNextPage with the notice text chosen by application ID, and left null
	 * in every other case.
	 */
	private String importantNoticeMessage = null;
	private boolean mIsPublicCloud;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag stays true until onResume has finished its setup and clears it, and onPause
		// sets it back to true.
		RiscoApplication.setIsNONMainScreenACTIVITYPaused(true);
		if(!BuildConfig.IS_CHINA)
			Log.e(TAG, "onCreate() called with :"+"BuildConfig.    !IS_CHINA ]" );
		else 
			Log.e(TAG, "onCreate() called with :"+"BuildConfig.    IS_CHINA ]" );

		setContentView(R.layout.activity_app_launch);
		// Runs only on a fresh start and only when all three singletons already exist. On a first
		// launch they are still null here, because onResume creates them, so this branch is
		// skipped.
		if (savedInstanceState == null && RGUser.getInstance() != null && RGSystem.getInstance() != null && DialogManager.getInstance() != null) {
			if (RGUser.getInstance().canLogin() && RGUser.getInstance().getUserDetails() != null) {

				// The check is asynchronous. If the URL is not public and isEligibleForNextPage
				// returns false, nothing happens here, and the process() call from onResume
				// handles the routing.
				CommonUtils.getInstance().
					isPublicCloud(RGSystem.getInstance().getElasURL(), new CommonUtils.CloudCheckCallback() {
					@Override
					public void onComplete(boolean isPublic) {
						if(isPublic || isEligibleForNextPage()){
							if(isPublic && !isEligibleForMyElasPage()) {
								return;
							}
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							openMainScreen(isPublic);
						}
					}
				});
					
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		RiscoApplication.setIsNONMainScreenACTIVITYPaused(true);
		if(BuildConfig.IS_CHINA)
			JpushDummy.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if(BuildConfig.IS_CHINA)
			JpushDummy.onResume(this);
		 // Missing singletons are created here so that process() below can call RGUser and
		 // RGSystem without null checks.
		 if (DialogManager.getInstance() == null) {
	          DialogManager.initialize();
	      }
		 if (RGUser.getInstance() == null) {
	          RGUser.initialize(this);
	      }
		if (RGSystem.getInstance() == null) {
			// The default number is the police number, unless the package name equals one of the
			// three listed IDs, which use the ARC number instead.
			String defaultNumber = getString(R.string.default_police_number);
			if (getPackageName().equals("com.falckalarmno") || getPackageName().equals("com.falckalarmdk")
					|| getPackageName().equals("com.fendavel.falc.falclarm")) {
				defaultNumber = getString(R.string.default_arc_number);
			}
			// For this application ID the system starts with an empty server URL, while every
			// other ID uses the elas_url resource.
			if (BuildConfig.APPLICATION_ID.equals("com.fendavel.free4controller"))
				RGSystem.initialize(this, "", defaultNumber);
			else
				RGSystem.initialize(this, getString(R.string.elas_url), defaultNumber);
		}

		RGColorMap.getInstance().getColors();
		final DesignController controller = DesignController.getInstance(this);
		if (controller != null) {
			controller.setScreenBackground(findViewById(R.id.appLaunchView));
			controller.setProgressBarColor((ProgressBar) findViewById(R.id.loadingIndicator));
		}

		// The flag is cleared and the panel receiver registered only after setup, and both happen
		// before process() starts loading data.
		RiscoApplication.setIsNONMainScreenACTIVITYPaused(false);
		((RiscoApplication) getApplicationContext()).registerPanelReciver();
		process();
	}

	@Override
	protected void onPostResume() {
		// onPostResume runs after onResume, so panels are requested after the receiver has been
		// registered.
		super.onPostResume();
		((RiscoApplication) getApplicationContext()).askForPanels();
	}

	/**
	 * Routes by login state. A user who can log in gets the welcome UI and an asynchronous data
	 * load, and anyone else goes to LoginActivity while this activity finishes.
	 */
	private void process() {

		if (RGUser.getInstance().canLogin()) {
			final String userName = RGUser.getInstance().getUserName();
			final TextView welcomeText = ((TextView) findViewById(R.id.welcomeText));
			// setBreakStrategy and setHyphenationFrequency exist only from API 23, so they are
			// guarded, and on those versions the welcome text is laid out without hyphenation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				welcomeText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
				welcomeText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
			}
			welcomeText.setText(getString(R.string.welcome, userName));
			((ProgressBar) findViewById(R.id.loadingIndicator)).setVisibility(View.VISIBLE);
			final DesignController controller = DesignController.getInstance(this);
			if (controller != null) {
				controller.setImageLogo((ImageView) findViewById(R.id.welcomeImage));
				controller.setTableSeparatorColor(findViewById(R.id.table_separator_1));
				controller.setTableSeparatorColor(findViewById(R.id.table_separator_2));
			}
			final OnSystemReadyListener firstTimeListener = new OnSystemReadyListener() {
				@Override
				public void onSystemDataLoad() {

				}

				@Override
				public void onSystemDataLoadFailed(final String errorMessage, final boolean shouldStayConnectedToPanel) {
					// For example, if shouldStayConnectedToPanel is true and MultiPanelManager has
					// at least one stored panel, the user goes to PanelsActivity with the
					// converted error text. With zero panels, or when the flag is false,
					// shouldLogout is set and the error dialog is shown.
					if (shouldStayConnectedToPanel) {
						if (new MultiPanelManager(AppLaunchActivity.this).getAllPanels().size() > 0) {
							final Intent intent = new Intent(AppLaunchActivity.this, PanelsActivity.class);
							intent.putExtra(EXTRA_LOGIN_ERROR_MESSAGE, GeneralMethods.stringFromErrorString(AppLaunchActivity.this, errorMessage));
							startActivity(intent);
							AppLaunchActivity.this.finish();
						} else {
							shouldLogout = true;
							showConnectionError(errorMessage);
						}
					} else {
						shouldLogout = true;
						showConnectionError(errorMessage);
					}
				}

				@Override
				public void onBasicDataLoad() {
					// Home-automation devices are requested only when user details exist and
					// report Z-Wave HA. isFinished() is called right after the request, and its
					// InterruptedException is printed only in debug builds.
					if (RGUser.getInstance().getUserDetails() != null && RGUser.getInstance().getUserDetails().ZWaveHAPresent) {
						final Finished finished = new Finished();
						RGSystem.getInstance().getHaManager().getHADevices(AppLaunchActivity.this, finished);
						try {
							finished.isFinished();
						} catch (InterruptedException e) {
							if (LogDebug.isDebug()) {
								e.printStackTrace();
							}
						}
					}
					QuickButtonUtils.getQuickButtons();
					// MainScreen is opened from the cloud-check callback, after quick buttons have
					// been fetched.
					CommonUtils.getInstance().
						isPublicCloud(RGSystem.getInstance().getElasURL(), new CommonUtils.CloudCheckCallback() {
						@Override
						public void onComplete(boolean isPublic) {
							openMainScreen(isPublic);
						}
					});
				}
			};
			RGSystem.getInstance().loadInitialSystemData(firstTimeListener);
		} else {
			Intent intent = new Intent(AppLaunchActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Returns false only when the application ID matches one of the two listed IDs, ignoring case,
	 * and the named companion package is installed. In that case it also picks the notice text for
	 * that ID.
	 */
	private boolean isEligibleForNextPage(){
		boolean eligible = true;
		if ((BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.homeguard")
				|| BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.homeguardapp")) 
				&& CommonUtils.getInstance().isPackageInstalled(this, "com.fendavel.free4controller")) {

			 eligible = false;
			 
			if("com.homeguard".equalsIgnoreCase(BuildConfig.APPLICATION_ID)){
				 importantNoticeMessage = getResources().getString(R.string.notice_body_irisco);
			} else if("com.homeguardapp".equalsIgnoreCase(BuildConfig.APPLICATION_ID)) {
				importantNoticeMessage = getResources().getString(R.string.notice_body_free_control);

			}
			
		}

		return eligible;
	}
	@Override
	protected void onStart()  {
		super.onStart();
	}
	
	private void goToFree4Controller(){
		
		if (CommonUtils.getInstance().isPackageInstalled(this, "com.fendavel.free4controller")) {
					Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.fendavel.free4controller");
					if (launchIntent != null) {
					startActivity(launchIntent);//null pointer check in case package name was not found
					}
					finish();
						}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The work is posted to the UI thread because it builds a dialog and changes views. The
	 * progress bar is hidden even when the dialog is skipped because the activity is finishing.
	 */
	private void showConnectionError(final String message) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String title = getString(R.string.connection_error);
				final String buttonTitle = getString(R.string.ok);
				String error = GeneralMethods.stringFromErrorString(AppLaunchActivity.this, message);
				final RiscoAlertDialog alertDialog = new RiscoAlertDialog(AppLaunchActivity.this, title, error, buttonTitle, false);
				alertDialog.setButtonListener(new RiscoAlertDialog.OnButtonPressedListener() {
					@Override
					public void onPositiveButtonPressed() {
						// Only the failure paths set shouldLogout. When it is set, both singletons
						// log out and LoginActivity is started, but this activity is not finished
						// here.
						if (shouldLogout) {
							RGSystem.getInstance().logout();
							RGUser.getInstance().logout();
							final Intent intent = new Intent(AppLaunchActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}

					@Override
					public void onNegativeButtonPressed() {
					}
				});
				if (!AppLaunchActivity.this.isFinishing())
					alertDialog.show();
				((ProgressBar) AppLaunchActivity.this.findViewById(R.id.loadingIndicator)).setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning false means no options menu is displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return false;
	}

	public void openMainScreen(boolean isPublicCloud){
			final Intent intent = new Intent(AppLaunchActivity.this, MainScreen.class);
		// NEW_TASK is set on the intent, and finish() below removes the launch screen from the
		// back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (getIntent() != null && getIntent().getExtras() != null) {

			String pnMessageCP = getIntent().getStringExtra("com.fendavel.irisco.notification_message_cp_key");
			String pnMessageText = getIntent().getStringExtra("com.fendavel.irisco.notification_message_text_key");
			String pnMessagePriority = getIntent().getStringExtra("com.fendavel.irisco.notification_message_priority_key");

			// The three notification extras are forwarded only when both the CP and text strings
			// are non-empty, and the priority is copied as it is, even if it is null.
			if (pnMessageCP != null && pnMessageCP.length() > 0 && pnMessageText != null && pnMessageText.length() > 0) {
				intent.putExtra("com.fendavel.irisco.notification_message_cp_key", pnMessageCP);
				intent.putExtra("com.fendavel.irisco.notification_message_text_key", pnMessageText);
				intent.putExtra("com.fendavel.irisco.notification_message_priority_key", pnMessagePriority);
			}
		}
		startActivity(intent);
		finish();
	
		
	}
	
	private void openMyElasMigration(){

		DialogManager.getInstance().dismissDialog();
			final Intent intent = new Intent(AppLaunchActivity.this, MyELASMigration.class);
		startActivity(intent);
		finish();
	
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request or result code, any result sends the user to LoginActivity and
		// closes this screen.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	private boolean isEligibleForMyElasPage() {
		 return true;
	}
}
