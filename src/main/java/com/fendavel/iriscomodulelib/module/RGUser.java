/*
 * Keeps the account's name, password, panel image and last sent locale in DataStorageManager's
 * settings file. Its loaded details, quick buttons and push registration id are held in memory on
 * one instance made by initialize. registerToGCM gets the registration id on its own thread and
 * then calls sendRegistrationID. That sends the id, locale and notification sound to the cloud
 * with the stored credentials and RGSystem's server URL.
 */
package com.fendavel.iriscomodulelib.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.fendavel.irisco.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The signed-in account: its credentials (kept through DataStorageManager), the details the
 * cloud loaded for it, and its push registration.
 */
public class RGUser {

    private static final String KEY_USER_NAME = "Settings.KEY_USER_NAME";
    private static final String KEY_PASSWORD = "Settings.KEY_PASSWORD";
    private static final String KEY_PANEL_IMAGE = "Settings.KEY_PANEL_IMAGE";
    private static final String KEY_LOCALE = "Settings.KEY_LOCALE";

    private static RGUser instance;

    private final Context context;
    private volatile UserDetails userDetails;
    /**
     * Replaced as a whole by the setter and by logout, never changed in place here.
     */
    private volatile ArrayList<QuickButtonItem> quickButtons = new ArrayList<>();
    private OnGCMRegistrationFailedListener registerListener;
    /**
     * Stays null until registration succeeds; written by the registration thread, hence volatile.
     */
    private volatile String registrationId;

    public interface OnGCMRegistrationFailedListener {
        void OnGCMRegistrationFailed(String errorMessage);
    }

    private RGUser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initialize(Context context) {
        instance = new RGUser(context);
    }

    public static RGUser getInstance() {
        return instance;
    }

    /**
     * Google Play services are the package com.google.android.gms.
     */
    public static boolean checkPlayServices(Context context) {
        try {
            // Only whether the package is installed is checked, not its version.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean canLogin() {
        // All four must be present: user name, password, an initialized RGSystem and a stored PIN;
        // empty text counts as missing.
        return !isEmpty(getUserName()) && !isEmpty(getPassword()) && RGSystem.getInstance() != null
                && !isEmpty(RGSystem.getInstance().getPinCode());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public String getUserName() {
        return DataStorageManager.getFromSharedPreferences(context, KEY_USER_NAME);
    }

    public void setUserName(String userName) {
        DataStorageManager.saveToSharedPreferences(context, KEY_USER_NAME, userName);
    }

    public String getPassword() {
        return DataStorageManager.getFromSharedPreferences(context, KEY_PASSWORD);
    }

    public void setPassword(String password) {
        DataStorageManager.saveToSharedPreferences(context, KEY_PASSWORD, password);
    }

    public String getPanelImage() {
        return DataStorageManager.getFromSharedPreferences(context, KEY_PANEL_IMAGE);
    }

    public void setPanelImage(String panelImage) {
        DataStorageManager.saveToSharedPreferences(context, KEY_PANEL_IMAGE, panelImage);
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * Package-private, so only code in this package, such as RGSystem after sign-in, sets the
     * details.
     */
    void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Forgets the password and what was loaded for the account; the user name stays for the
     * login form.
     */
    public void logout() {
        setPassword(null);
        userDetails = null;
        // A new empty list rather than null, so getQuickButtonItems still works after logout.
        quickButtons = new ArrayList<>();
    }

    public ArrayList<QuickButtonItem> getQuickButtonItems(int cameraId) {
        // Returns a new list of the matches, empty when no button has that camera id.
        ArrayList<QuickButtonItem> items = new ArrayList<>();
        for (QuickButtonItem button : quickButtons) {
            if (button.CameraId == cameraId) {
                items.add(button);
            }
        }
        return items;
    }

    public void setQuickButtonItems(ArrayList<QuickButtonItem> quickButtons) {
        // The given list is kept as it is, without copying.
        this.quickButtons = quickButtons;
    }

    /**
     * The push registration id, once registerToGCM has obtained one.
     */
    public String getRegistrationIdForSending() {
        // An unregistered device sends empty text, never null.
        return registrationId == null ? "" : registrationId;
    }

    public void setRegisterListener(OnGCMRegistrationFailedListener listener) {
        registerListener = listener;
    }

    /**
     * Obtains the push registration id on a worker thread, keeps it and sends it to the cloud; the
     * listener hears only of a failure.
     */
    public void registerToGCM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    registrationId = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
                } catch (IOException e) {
                    // The listener is called on this worker thread with the app's failure text,
                    // not the exception's message.
                    if (registerListener != null) {
                        registerListener.OnGCMRegistrationFailed(context.getString(R.string.push_registration_failed));
                    }
                    return;
                }
                // Reached only once an id has been obtained.
                sendRegistrationID();
            }
        }, "GCMRegistration").start();
    }

    public void setLocaleDefault(String locale) {
        DataStorageManager.saveToSharedPreferences(context, KEY_LOCALE, locale);
    }

    public boolean getIsLangaugeChanged() {
        // True when no locale was stored yet or the device locale differs, e.g. stored "en_US"
        // while the default is now "de_DE".
        return !Locale.getDefault().toString().equals(DataStorageManager.getFromSharedPreferences(context, KEY_LOCALE));
    }

    public void sendRegistrationID() {
        // Uses the sound chosen in the app's default preferences, or empty text when none is set.
        sendRegistrationID(PreferenceManager.getDefaultSharedPreferences(context).getString("prefnotificationsoundfile", ""));
    }

    /**
     * Sends the push registration id with the device's locale, now the one last set, and the
     * notification sound.
     */
    public void sendRegistrationID(String soundFile) {
        String locale = Locale.getDefault().toString();
        // The locale is stored before the request, so getIsLangaugeChanged turns false even if
        // sending fails.
        setLocaleDefault(locale);
        new WURequestClient(getUserName(), getPassword(), RGSystem.getInstance().getElasURL())
                .SendRegistrationID(getRegistrationIdForSending(), locale, soundFile, new WURequestClientListener() {
                    @Override
                    public void onRequestDone(Object parsedResponse) {
                    }

                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                    }
                });
    }
}
