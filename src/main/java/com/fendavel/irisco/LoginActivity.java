/*
 * Shows the login form, checks that the username, password and PIN code are all filled in, stores
 * them on the user and system singletons, and asks the system singleton to load its initial data.
 * It opens MainScreen once basic data arrives, or shows an error dialog if loading fails. onCreate
 * redirects to AppLaunchActivity when either singleton is missing, so every other method assumes
 * both exist. A connectivity receiver built in onCreate is registered in onResume and unregistered
 * in onPause. It shows a no-network dialog when offline and, for some builds, a notice chosen by
 * whether the configured server URL is a public cloud. The options menu and the camera permission
 * flow let the user set or scan a custom server URL.
 */
package com.fendavel.irisco;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.fendavel.irisco.dialogs.CustomizedURLDialog;
import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.dialogs.ImportantNoticeDialog;
import com.fendavel.irisco.dialogs.MyElasEndDialog;
import com.fendavel.irisco.dialogs.MyElasEndPrivateDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportPrivateDialog;
import com.fendavel.irisco.scan.ScannerManager;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.utils.CommonUtils;
import com.fendavel.irisco.utils.QuickButtonUtils;
import com.fendavel.irisco.utils.SharedState;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.OnSystemReadyListener;
import com.fendavel.iriscomodulelib.module.RGAnalytics;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the scan callback of the custom-URL dialog, so a scan request is routed through the
 * camera permission check below.
 */
public class LoginActivity extends Activity implements CustomizedURLDialog.onScanClickListener {

    /**
     * Created in onCreate. Each registration in onResume is matched by the unregister in onPause.
     */
    private BroadcastReceiver networkChangeReceiver;
    private static final String TAG = "LoginActivity";
    /**
     * These dialogs are kept between calls so that showImportantNotice and onStop can reuse,
     * re-show or dismiss the same instance instead of stacking new ones.
     */
    private MyElasEndDialog myElasEndDialog;
    private MyElasEndPrivateDialog myElasEndPrivateDialog;
    private MyElasEndSupportDialog myElasEndSupportDialog;
    private MyElasEndSupportPrivateDialog myElasEndSupportPrivateDialog;
    private ImportantNoticeDialog importantNoticeDialog;
    /**
     * Replaced on each showCustomizedUrlDialog call, and closed by dismissCustomizedUrlDialog and
     * onPause.
     */
    private CustomizedURLDialog customizedUrlDialog;

    private EditText mEditTextPassword;
    private EditText mEditTextPinCode;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started first, before the early return below, so it also runs when
        // the activity only redirects.
        Fabric.with(this, new Crashlytics());

        if ((RGUser.getInstance() == null) || (RGSystem.getInstance() == null)) {
            // user is not logged in and type of app is not defined - redirect to AppLaunchActivity
            Intent appLaunchActivity = new Intent(this, AppLaunchActivity.class);
            startActivity(appLaunchActivity);
            finish();

            // This return matters because the rest of onCreate, and the receiver it builds, call
            // getInstance() on both singletons without null checks.
            return;
        }

        // Lazily creates the shared dialog helper, since the receiver, login and onPause all call
        // DialogManager.getInstance() without a null check.
        if (DialogManager.getInstance() == null) {

            DialogManager.initialize();
        }

        setContentView(R.layout.new_login);

        mEditTextPassword = (EditText)findViewById(R.id.login_password);
        mEditTextPinCode = (EditText)findViewById(R.id.login_password_code);

        // In right-to-left layouts the password and PIN fields are right-aligned explicitly, so
        // typed text starts at the reading edge.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mEditTextPassword.setGravity(Gravity.RIGHT);
            mEditTextPinCode.setGravity(Gravity.RIGHT);
        }

        final DesignController designController = DesignController.getInstance(this);

        // getInstance can return null, and then the layout's own background and the default action
        // bar are kept.
        if (designController != null) {

            designController.setScreenBackground(findViewById(R.id.linearLayoutNewLogin));
            designController.setActionBarBackgroundDrawable(getActionBar());

            // set a custom icon for the action bar
            designController.setActionBarIcon(getActionBar());
        }

        String title = getString(R.string.LoginScreenTitle);
        setTitle(title);

        // Only the username and password are pre-filled from the user singleton; the PIN field
        // always starts empty here.
        if (RGUser.getInstance().getUserName() != null) {
            ((EditText) findViewById(R.id.login_username)).setText(RGUser.getInstance().getUserName());
        }

        if (RGUser.getInstance().getPassword() != null) {
            mEditTextPassword.setText(RGUser.getInstance().getPassword());
        }

        Button okBtn = (Button) this.findViewById(R.id.login_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                login(v);

            }
        });

        String applicationId = getPackageName();
        // The registration link is made visible only when none of the three design flags is set
        // and the package is not one of the two excluded IDs; otherwise it is left as the layout
        // defines it.
        if (!RGSystem.getInstance().isFalckDesign() && !RGSystem.getInstance().isFeenstraDesign() && !RGSystem.getInstance().isPlanaFabregaDesign()
            && !applicationId.equals("com.fendavel.securitas.als") && !applicationId.equals("com.fendavel.g4sdenmark")) {

            TextView registrationTextView = (TextView) findViewById(R.id.textViewRegistration);
            registrationTextView.setVisibility(View.VISIBLE);

            registrationTextView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent registrationIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
                    startActivity(registrationIntent);

                }
            });
        }

        // Marks this as a paused non-main screen; onResume clears the flag and onPause sets it
        // again.
        RiscoApplication.setIsNONMainScreenACTIVITYPaused(true);

        // The receiver holds the activity weakly, so a broadcast that arrives after the activity
        // is gone returns without touching it.
        final WeakReference<LoginActivity> weakThis = new WeakReference<LoginActivity>(this);

        networkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo activeNetInfo = null;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    activeNetInfo = connectivityManager.getActiveNetworkInfo();
                }

                // isConnectedOrConnecting counts a network that is still coming up as connected,
                // so the offline dialog appears only when there is no active network at all.
                boolean connected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
                final LoginActivity activity = weakThis.get();

                if (activity == null) return;

                if (connected) {
                    // Dismisses whatever DialogManager is showing, including the no-connection
                    // dialog left by an earlier offline broadcast.
                    DialogManager.getInstance().dismissDialog();

                    // For three hard-coded application IDs, regaining connectivity also triggers
                    // the server-type notice check.
                    if ((BuildConfig.APPLICATION_ID.equals("com.homeguard") || BuildConfig.APPLICATION_ID.equals("com.homeguardapp") || BuildConfig.APPLICATION_ID.equals("com.myelas"))) {
                        showImportantNotice();
                    }

                } else {

                    // The no-network icon and texts are read from the still-live activity, not
                    // from the broadcast context.
                    final Drawable drawable = activity.getResources().getDrawable(R.drawable.no_network);
                    final String message = activity.getString(R.string.no_connection);
                    final String button = activity.getString(R.string.ok);

                    DialogManager.getInstance().showErrorDialogWithCancel(activity, null, message, button, drawable, null);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the custom-URL item is handled here; any other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.customized_url_item) {
            showCustomizedUrlDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismissing a showing instance first keeps at most one custom-URL dialog on screen.
     */
    private void showCustomizedUrlDialog() {
        if (customizedUrlDialog != null && customizedUrlDialog.isShowing()) {
            customizedUrlDialog.dismiss();
        }
        customizedUrlDialog = new CustomizedURLDialog(this, this);
        // When the dialog closes, the same three builds re-run the notice check, which reads the
        // current server URL.
        customizedUrlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if ((BuildConfig.APPLICATION_ID.equals("com.homeguard") || BuildConfig.APPLICATION_ID.equals("com.homeguardapp") || BuildConfig.APPLICATION_ID
                        .equals("com.myelas"))) {
                    showImportantNotice();
                }
            }
        });
        customizedUrlDialog.show();
    }

    /**
     * Called by the OK button. It validates the input, saves it, and then starts the asynchronous
     * data load. On basic data the main screen opens; on failure an error dialog replaces the
     * loading dialog.
     */
    public void login(View view) {

        // For this one package a server URL is required before login, so a null or empty URL stops
        // here with an error dialog.
        if ("com.fendavel.free4controller".equals(getPackageName()) &&
            (RGSystem.getInstance().getElasURL() == null || RGSystem.getInstance().getElasURL().isEmpty())) {
            DialogManager.getInstance()
                         .showErrorDialog(this, getString(R.string.please_set_the_url_before_login), getString(R.string.error));
            return;
        }

        String username = ((EditText) findViewById(R.id.login_username)).getText().toString();
        String password = mEditTextPassword.getText().toString();
        String pinCode = mEditTextPinCode.getText().toString();

        // isLoginValid marks each empty field itself, so the false branch needs no further
        // handling.
        if (isLoginValid(username, password, pinCode)) {

            // The keyboard is hidden before the loading dialog appears.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mEditTextPinCode.getWindowToken(), 0);

            DialogManager.getInstance().showLoadingDialog(this, null);

            // The credentials are stored on the singletons before loading starts, and they stay
            // stored even if loading then fails.
            saveLoginData(password, username, pinCode);

            final WeakReference<Activity> weakActivity = new WeakReference<Activity>(this);

            RGSystem.getInstance().loadInitialSystemData(new OnSystemReadyListener() {

                // Left empty on purpose in effect: the screen switches in onBasicDataLoad, not
                // after the full data load.
                @Override
                public void onSystemDataLoad() {
                }

                @Override
                public void onSystemDataLoadFailed(String errorMessage, boolean fatalError) {

                    // The loading dialog is dismissed even when the activity is already gone.
                    DialogManager.getInstance().dismissDialog();

                    final Activity activity = weakActivity.get();
                    if (activity == null) return;

                    String alertMessage = "";
                    // When neither system status nor user details exist, no data arrived at all,
                    // so the server's error string is translated into a message. Otherwise the
                    // generic connection-error-after-login text is used.
                    if ((RGSystem.getInstance().getSystemStatus() == null) && (RGUser.getInstance().getUserDetails() == null)) {
                        alertMessage = GeneralMethods.stringFromErrorString(LoginActivity.this, errorMessage);
                    } else {
                        alertMessage = activity.getString(R.string.connection_error_after_login);
                    }

                    DialogManager.getInstance().showErrorDialog(activity, alertMessage, activity.getString(R.string.connection_error));
                }

                @Override
                public void onBasicDataLoad() {
                    RGUser.getInstance().getUserDetails();
                    if (RGUser.getInstance().getUserDetails() != null) {
                        // Home-automation devices are requested only when user details exist and
                        // report the flag.
                        if (RGUser.getInstance().getUserDetails().ZWaveHAPresent) {
                            RGSystem.getInstance().getHaManager().getHADevices(LoginActivity.this, null);
                        }
                    }

                    QuickButtonUtils.getQuickButtons();
                    DialogManager.getInstance().dismissDialog();

                    // Records the PIN entry time at the moment of a successful login.
                    RGSystem.getInstance().updatePINCodeEnterTime();

                    Map<String, String> parameters = new HashMap<>();
                    // Counts default to 0 when a list is null. For example, 2 partitions and no
                    // camera list report "2" and "0".
                    int panelCount = RGSystem.getInstance().getPartitions() != null ? RGSystem.getInstance().getPartitions().size() : 0;
                    int cameraCount = RGSystem.getInstance().getCameras() != null ? RGSystem.getInstance().getCameras().size() : 0;
                    parameters.put("Num of panels", String.valueOf(panelCount));
                    parameters.put("Num of cameras", String.valueOf(cameraCount));

                    RGAnalytics.getInstance().reportUserLogin(parameters);

                    openMainScreen();
                }
            });
        }
    }

    /**
     * Only the empty string counts as missing, so whitespace is accepted. Every empty field gets
     * its own error; for example, with the username and PIN empty, both show errors and the result
     * is false.
     */
    private boolean isLoginValid(String username, String password, String pinCode) {
        if (username.equalsIgnoreCase("") || password.equalsIgnoreCase("") || pinCode.equalsIgnoreCase("")) {

            if (username.equalsIgnoreCase("")) {

                String errorMessage = getString(R.string.enter_correct_username);
                ((EditText) findViewById(R.id.login_username)).setError(errorMessage);
            }

            if (password.equalsIgnoreCase("")) {

                String errorMessage = getString(R.string.enter_correct_password);
                mEditTextPassword.setError(errorMessage);
            }

            if (pinCode.equalsIgnoreCase("")) {

                String errorMessage = getString(R.string.enter_correct_pincode);
                mEditTextPinCode.setError(errorMessage);
            }

            return false;
        }

        return true;
    }

    /**
     * The PIN goes to the system singleton; the username and password go to the user singleton.
     */
    private void saveLoginData(String password, String username, String pinCode) {
        RGUser.getInstance().setPassword(password);
        RGUser.getInstance().setUserName(username);
        RGSystem.getInstance().setPinCode(pinCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results from the scanner request are handled; others get just the default handling.
        if (requestCode == ScannerManager.REQUEST_CODE) {
            ScannerManager.handleScanResult(this, resultCode, intent);
        }
    }

    /**
     * Clears the PIN field always, and the password unless the design flag tested first in
     * onCreate is set. runOnUiThread lets this run from the load callback whatever thread it
     * arrives on.
     */
    private void openMainScreen() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!RGSystem.getInstance().isFalckDesign()) {
                    mEditTextPassword.setText("");
                }
                mEditTextPinCode.setText("");
            }
        });

        Intent mainScreenIntent = new Intent(this, MainScreen.class);
        startActivity(mainScreenIntent);
        finish();
    }

    @Override
    public void onScanButtonClick() {
        // Without camera permission, this stores a retry under request code 4 and asks for the
        // permission. onRequestPermissionsResult runs the retry, which calls this method again and
        // then reaches the scanner.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // The retry holds the activity weakly, so a stored runnable does not keep a finished
            // activity alive.
            final WeakReference<LoginActivity> weakActivity = new WeakReference<LoginActivity>(this);

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    LoginActivity activity = weakActivity.get();
                    if (activity == null) return;
                    activity.onScanButtonClick();
                }
            };

            // retry the scan once the camera permission is granted
            SharedState.getInstance().setMapRunnable(4, runnable);
            // The request code must equal the key used in setMapRunnable, because the result
            // handler looks the runnable up by request code.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 4);
        } else {
            ScannerManager.startScanner(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the first grant result is checked, matching the single permission requested. On
        // denial, or on an empty array from a cancelled request, nothing runs.
        Runnable runnable = SharedState.getInstance().getMapRunnable(requestCode);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (runnable != null) {
                runOnUiThread(runnable);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the user can already log in, this screen closes. The rest of onResume still runs,
        // which keeps this registration matched by the unregister in onPause.
        if (RGUser.getInstance() != null && RGUser.getInstance().canLogin()) {
            finish();
        }

        if (BuildConfig.APPLICATION_ID.equals("com.fendavel.free4controller") && RGSystem.getInstance() != null) {

            String elasUrl = RGSystem.getInstance().getElasURL();

            // For this package an unset URL reopens the custom-URL dialog on every resume until
            // one is set, unless the activity is finishing.
            if ((elasUrl == null || elasUrl.isEmpty()) && (!isFinishing())) {
                showCustomizedUrlDialog();
            }
        }

        RiscoApplication.setIsNONMainScreenACTIVITYPaused(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The connectivity broadcast is sticky, so the receiver gets the current network state
        // right after registering. It then keeps receiving changes only until onPause.
        registerReceiver(networkChangeReceiver, intentFilter);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        RiscoApplication app = ((RiscoApplication) this.getApplicationContext());

        // Runs after each resume, once all resume handling is complete.
        app.askForPanels();
    }

    /**
     * Asks asynchronously whether the current server URL is a public cloud, then picks a dialog
     * from that answer and the application ID. For private servers on two IDs, the notice text
     * depends on whether another package is installed. For one ID, end-of-support dialogs are
     * chosen by the current time versus an end date and by their later flags.
     */
    private void showImportantNotice() {

        final WeakReference<LoginActivity> weakThis = new WeakReference<LoginActivity>(this);

        CommonUtils.getInstance().isPublicCloud(RGSystem.getInstance().getElasURL(), new CommonUtils.CloudCheckCallback() {

            @Override
            public void onComplete(boolean isPublicCloud) {
                if (!isPublicCloud && (BuildConfig.APPLICATION_ID.equals("com.homeguard") || BuildConfig.APPLICATION_ID.equals("com.homeguardapp"))) {

                    boolean result = CommonUtils.getInstance().isPackageInstalled(LoginActivity.this, "com.fendavel.free4controller");
                    String bodyMessage = null;
                    // When the other package is installed, the notice offers to open it; otherwise
                    // it offers a download. The last constructor argument and toggleNegativeButton
                    // get false in this branch and true in the other.
                    if (result) {

                        if ("com.homeguard".equalsIgnoreCase(BuildConfig.APPLICATION_ID)) {
                            bodyMessage = getResources().getString(R.string.notice_body_irisco);
                        } else if ("com.homeguardapp".equalsIgnoreCase(BuildConfig.APPLICATION_ID)) {
                            bodyMessage = getResources().getString(R.string.notice_body_free_control);
                        }

                        // A notice that is already showing is updated in place rather than
                        // replaced, so repeated connectivity broadcasts do not stack dialogs.
                        if (importantNoticeDialog != null && importantNoticeDialog.isShowing()) {
                            importantNoticeDialog.updatePositiveMessage(getString(R.string.open_free_4_control));
                            importantNoticeDialog.updateNegativeMessage(getString(R.string.cancel));
                            importantNoticeDialog.updateBodyMessage(bodyMessage);
                            importantNoticeDialog.toggleNegativeButton(false);
                        } else {
                            importantNoticeDialog = new ImportantNoticeDialog(LoginActivity.this, getString(R.string.notice_title), bodyMessage,
                                                                              getString(R.string.open_free_4_control), getString(R.string.cancel), false);
                            importantNoticeDialog.setButtonListener(new ImportantNoticeButtonPressedListenerImpl());
                            if (!isFinishing()) {
                                importantNoticeDialog.show();
                            }
                        }
                    } else {
                        if (importantNoticeDialog != null && importantNoticeDialog.isShowing()) {
                            importantNoticeDialog.updatePositiveMessage(getString(R.string.download_risco_button_title));
                            importantNoticeDialog.updateNegativeMessage(getString(R.string.do_this_later));
                            importantNoticeDialog.updateBodyMessage(getResources().getString(R.string.my_elas_not_supported));
                            importantNoticeDialog.toggleNegativeButton(true);
                        } else {
                            importantNoticeDialog = new ImportantNoticeDialog(LoginActivity.this, getString(R.string.notice_title),
                                                                              getString(R.string.my_elas_not_supported), getString(R.string.download_risco_button_title),
                                                                              getString(R.string.do_this_later), true);
                            importantNoticeDialog.setButtonListener(new ImportantNoticeButtonPressedListenerImpl());
                            if (!isFinishing()) {
                                // Exceptions from show() are caught and ignored in this branch
                                // only.
                                try {
                                    importantNoticeDialog.show();
                                } catch (Exception exc){

                                }
                            }
                        }
                    }
                } else if (isPublicCloud && BuildConfig.APPLICATION_ID.equals("com.myelas")) {
                    final LoginActivity activity = weakThis.get();
                    if (activity == null) return;
                    Date currentDate = new Date();
                    // After the end-of-support date, the support-ended dialog is shown regardless
                    // of any later flag. Before that date, the ending-soon dialog is shown unless
                    // its later flag is set.
                    if (currentDate.after(MyElasEndDialog.getEndSupport().getTime())) {
                        // Each dialog is created once and later re-shown only if it is not already
                        // visible.
                        if (myElasEndSupportDialog == null) {
                            myElasEndSupportDialog = new MyElasEndSupportDialog(activity);
                            myElasEndSupportDialog.show();
                        } else {
                            if (!myElasEndSupportDialog.isShowing()) {
                                myElasEndSupportDialog.show();
                            }
                        }
                    } else {
                        if (!MyElasEndDialog.isLaterPressed()) {
                            if (myElasEndDialog == null) {
                                myElasEndDialog = new MyElasEndDialog(activity);
                                myElasEndDialog.show();
                            } else {
                                if (!myElasEndDialog.isShowing()) {
                                    myElasEndDialog.show();
                                }
                            }
                        }
                    }
                } else if (!isPublicCloud && BuildConfig.APPLICATION_ID.equals("com.myelas")) {
                    final LoginActivity activity = weakThis.get();
                    if (activity == null) return;

                    // A stored preference set to true suppresses every private-server dialog; it
                    // defaults to false.
                    boolean myElasEndPrivateDailogEndSupport = activity.getSharedPreferences("app_settings", 0).getBoolean("myelasendprivatedonotshow", false);
                    if (myElasEndPrivateDailogEndSupport) {
                        return;
                    }
                    Date currentDate = new Date();
                    // Uses the same date split as the public branch, but here both dialogs respect
                    // their own later flags.
                    if (currentDate.after(MyElasEndPrivateDialog.getEndSupport().getTime())) {
                        if (!MyElasEndSupportPrivateDialog.isLaterPressed()) {
                            if (myElasEndSupportPrivateDialog == null) {
                                myElasEndSupportPrivateDialog = new MyElasEndSupportPrivateDialog(activity);
                                myElasEndSupportPrivateDialog.show();
                            } else {
                                if (!myElasEndSupportPrivateDialog.isShowing()) {
                                    myElasEndSupportPrivateDialog.show();
                                }
                            }
                        }
                    } else {
                        if (!MyElasEndPrivateDialog.isLaterPressed()) {
                            if (myElasEndPrivateDialog == null) {
                                myElasEndPrivateDialog = new MyElasEndPrivateDialog(activity);
                                myElasEndPrivateDialog.show();
                            } else {
                                if (!myElasEndPrivateDialog.isShowing()) {
                                    myElasEndPrivateDialog.show();
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Does nothing when no notice exists or it is already hidden.
     */
    public void hideImportantNotice() {
        if (importantNoticeDialog != null && importantNoticeDialog.isShowing()) {
            importantNoticeDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        RiscoApplication.setIsNONMainScreenACTIVITYPaused(true);
        // Closes any DialogManager dialog, including a loading dialog from a login still in
        // progress.
        DialogManager.getInstance().dismissDialog();

        dismissCustomizedUrlDialog();

        // Must pair with registerReceiver in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(networkChangeReceiver);
    }

    public void dismissCustomizedUrlDialog() {

        if (customizedUrlDialog != null && customizedUrlDialog.isShowing()) {
            customizedUrlDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the later flags on stop means a dialog postponed with "later" can appear again
        // the next time the screen is shown.
        MyElasEndDialog.setLaterPressed(false);
        MyElasEndPrivateDialog.setLaterPressed(false);
        MyElasEndSupportPrivateDialog.setLaterPressed(false);

        if (myElasEndDialog != null && myElasEndDialog.isShowing()) {
            myElasEndDialog.dismiss();
        }
        if (myElasEndSupportDialog != null && myElasEndSupportDialog.isShowing()) {
            myElasEndSupportDialog.dismiss();
        }
        if (myElasEndPrivateDialog != null && myElasEndPrivateDialog.isShowing()) {
            myElasEndPrivateDialog.dismiss();
        }
        if (myElasEndSupportPrivateDialog != null && myElasEndSupportPrivateDialog.isShowing()) {
            myElasEndSupportPrivateDialog.dismiss();
        }
    }

    /**
     * Starts a service in one fixed package, addressed by action, category and package name. The
     * call does not wait for any reply.
     */
    public void askRiscoForPanels() {
        Log.e(TAG, "askRiscoForPanels() called");
        final Intent intent = new Intent();

        intent.setAction("com.homeguard.panelprovider.action.Fetch");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.setPackage("com.homeguard");

        startService(intent);
    }

    /**
     * Handles both notice buttons, branching on the build's application ID.
     */
    private class ImportantNoticeButtonPressedListenerImpl implements ImportantNoticeDialog.OnButtonPressedListener {

        @Override
        public void onPositiveButtonPressed() {
            Log.e(TAG, "onPositiveButtonPressed() called");
            if (BuildConfig.APPLICATION_ID.equals("com.homeguard") || BuildConfig.APPLICATION_ID.equals("com.homeguardapp")) {
                // Opens the other app if it is installed; when no launch intent exists, it falls
                // back to the app's store page through a market URI. NEW_TASK makes the target
                // start in its own task.
                Intent i = getPackageManager().getLaunchIntentForPackage("com.fendavel.free4controller");
                if (i == null) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + "com.fendavel.free4controller"));
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (BuildConfig.APPLICATION_ID.equals("com.myelas")) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.homeguard");
                if (i == null) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + "com.homeguard"));
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }

        @Override
        public void onNegativeButtonPressed() {
            Log.e(TAG, "onNegativeButtonPressed() called");
            if (BuildConfig.APPLICATION_ID.equals("com.homeguard") || BuildConfig.APPLICATION_ID.equals("com.homeguardapp")) {
                // Cancel closes this screen only when the other app is installed; otherwise
                // nothing happens here.
                if (CommonUtils.getInstance().isPackageInstalled(LoginActivity.this, "com.fendavel.free4controller")) {
                    finish();
                }
            } else if (BuildConfig.APPLICATION_ID.equals("com.myelas")) {
                if (CommonUtils.getInstance().isPackageInstalled(LoginActivity.this, "com.homeguard")) {
                    finish();
                }
            }
        }
    }

    private void openMyElasMigration() {
    }
}
