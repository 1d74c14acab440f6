/*
 * Application class that initialises shared app modules at start and imports alarm-panel accounts
 * handed over by two external provider packages. askForPanels starts each installed provider's
 * fetch service, and the replies arrive as a "com.irisco.panels" broadcast on panelReciver, which
 * registerPanelReciver must register first. saveProviderData decodes each panel entry, replaces
 * the stored panel list, and, if the logged-in panel's credentials are complete, stores them and
 * restarts the app at AppLaunchActivity. A shared-preferences mark per sender package keeps each
 * import to one run. Two static pause flags set from outside feed isAppInForGround, which gates
 * the fetch on Android O and later.
 */
package com.fendavel.irisco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.fendavel.irisco.pushnotifications.JpushDummy;
import com.fendavel.irisco.utils.LogDebug;
import com.fendavel.iriscomodulelib.module.DataStorageManager;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.RGAnalytics;
import com.fendavel.iriscomodulelib.module.RGColorMap;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.utils.ControlPanel;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RiscoApplication extends MultiDexApplication {

    private static final String TAG = "RiscoApplication";

    /**
     * Assigned only at the end of onCreate, so getCurrentInstance returns null until then.
     */
    private static RiscoApplication instance;

    /**
     * Static pause flags written through the setters below and read only by isAppInForGround.
     */
    private static boolean mIsMainScreenPaused = false;
    private static boolean mIsNONMainScreenACTIVITYPaused = false;


    @Override
    public void onCreate() {
        super.onCreate();

        // The colour map is initialised only if no instance exists yet in this process.
        if (RGColorMap.getInstance() == null)
            RGColorMap.initialize(this);
        RGAnalytics.initialize(this);

        // The push fallback is set up only when the Play Services check fails and the IS_CHINA
        // build flag is set.
        if (!RGUser.checkPlayServices(this)) {
            if (BuildConfig.IS_CHINA) {
                JpushDummy.setDebugMode(false);
                JpushDummy.init(this);
            }

        }
        instance = this;

    }

    public static RiscoApplication getCurrentInstance() {
        return instance;
    }

    /**
     * Receives nothing until registerPanelReciver registers it, which happens only for one
     * application id.
     */
    private final BroadcastReceiver panelReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.irisco.panels")) {
                Serializable extra = intent.getSerializableExtra(Intent.EXTRA_TEXT);
                ProviderData providerData = null;
                // Any other Serializable type in EXTRA_TEXT makes this cast throw
                // ClassCastException.
                if (extra != null)
                    providerData = (ProviderData) extra;
                else {
                    LogDebug.i(TAG, "onReceive() BROD:: Error reading panel ");
                    Log.e(TAG, "onReceive() BROD:: Error reading panel ");
                    return;

                }
                String appName = providerData.getAppName();


                // The first package's data is always passed on, but the second package's data is
                // passed on only while no import mark exists for the first, so the first package
                // takes priority.
                if ("com.homeguardapp".equalsIgnoreCase(appName)) {
                    saveProviderData(providerData);
                } else if ("com.homeguard".equalsIgnoreCase(appName)) {
                    // Import from this app only if nothing was imported from the other provider yet
                    Object importedMark = DataStorageManager.getFromSharedPreferences(context, "received.com.homeguardapp");
                    if (importedMark == null) {
                        saveProviderData(providerData);
                    }
                }
            }

        }


    };

    /**
     * Synchronized so that two imports cannot interleave their panel removal and re-adding.
     */
    private synchronized void saveProviderData(ProviderData providerData) {
        Log.i("PG: Received: ", "com.myelas : " + providerData);
        String appName = providerData.getAppName();


        // The mark key is "received." plus the sender's package, so each sender is imported at
        // most once.
        Object importedMark = DataStorageManager.getFromSharedPreferences(this, "received." + appName);
        if (importedMark == null) {
            ControlPanel controlPanel;
            // The URL is set before the panels are checked, so it is stored even when the payload
            // holds no panels.
            RGSystem.getInstance().setElasURL(providerData.getUrl());

            String userName = null, password = null, pinCode = null;
            // The logged-in panel goes first, followed by the other panels; a duplicate string
            // stays in the list.
            List<String> panels = new ArrayList<>();
            String loggedInPanel = providerData.getLoggedInPanel();
            if (loggedInPanel != null) {
                panels.add(loggedInPanel);
            }

            List<String> otherPanels = providerData.getPanels();
            if(otherPanels != null && !otherPanels.isEmpty()){
                panels.addAll(otherPanels);
            }

            if(!panels.isEmpty()){

                // Existing panels are wiped only when there is something to import; an empty
                // payload leaves them as they are.
                new MultiPanelManager(this).removeAllPanels();
                for (String s : panels) {
                    if (s != null) {

                        if (s.length() > 0) {
                            // Each entry holds five Base64 fields: user name, image, password, pin code, panel id
                            String[] split = s.split(",");
                            if (split != null) {
                                // Entries with any other field count are skipped without a log.
                                // For example "u,i,p,c," splits into only 4 fields, because split
                                // drops trailing empty strings.
                                if (split.length == 5) {
                                    controlPanel = new ControlPanel();
                                    // Android's Base64.decode throws IllegalArgumentException on
                                    // bad input, which escapes this method and stops the import
                                    // before the mark is saved.
                                    String panelUserName = clearBase64String(split[0]);
                                    controlPanel.setUsername(panelUserName);
                                    controlPanel.setImage(clearBase64String(split[1]));
                                    String panelPassword = clearBase64String(split[2]);
                                    controlPanel.setPassword(panelPassword);
                                    String panelPinCode = clearBase64String(split[3]);
                                    controlPanel.setPincode(panelPinCode);
                                    controlPanel.setPanelId(clearBase64String(split[4]));
                                    // Credentials are taken from the entry whose raw string equals
                                    // the logged-in entry, not by comparing the decoded fields.
                                    if(s.equals(loggedInPanel)){
                                        userName = panelUserName;
                                        password = panelPassword;
                                        pinCode = panelPinCode;
                                    }


                                    MultiPanelManager multiPanelManager = new MultiPanelManager(this);
                                    // The logged-in panel is not added here, and neither is a
                                    // panel that matches a stored one.
                                    if(!isAlreadyExist(controlPanel) && !s.equals(loggedInPanel)) {
                                        // The latch makes each add finish before the next starts.
                                        // The wait is at most 60 seconds, and a timeout or failure
                                        // is ignored, so the loop moves on.
                                        final CountDownLatch signal = new CountDownLatch(1);
                                        multiPanelManager.addMigratedPanel(controlPanel, false,
                                                new MultiPanelManager.MultiPanelManagerListener() {
                                                    @Override
                                                    public void onMultiPanelActionDone() {
                                                        signal.countDown();

                                                    }

                                                    @Override
                                                    public void onMultiPanelActionFailed(String ex, Object obj) {
                                                        signal.countDown();

                                                    }
                                                });
                                        try {
                                            signal.await(60, TimeUnit.SECONDS);
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    LogDebug.i(TAG, "onReceive(5) called with: controlPanel = ");

                                }
                            }
                        }

                    }
                }
                // The mark is saved only after the loop and only for a non-empty payload, so a
                // sender whose payload is empty can send again later.
                DataStorageManager.saveToSharedPreferences(this, "received." + appName, "IMPORTED");
            }



            // The login and restart happen only if a well-formed logged-in entry was found, which
            // leaves all three values non-null.
            if (userName != null && password != null && pinCode != null) {
                if (RGUser.getInstance() == null) {
                    RGUser.initialize(this);
                }

                RGUser.getInstance().setUserName(userName);
                RGUser.getInstance().setPassword(password);
                RGSystem.getInstance().setPinCode(pinCode);

                Intent launchIntent = new Intent(this, AppLaunchActivity.class);
                // setFlags replaces any earlier flags and the adds follow. NEW_TASK is required
                // because the start comes from the application context, not from an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }


        }
    }

    /**
     * Returns true on the first stored panel that isPanelInfoEquals matches, and false for an
     * empty list or any exception.
     */
    private boolean isAlreadyExist(ControlPanel controlPanel){
        try {
            MultiPanelManager multiPanelManager = new MultiPanelManager(this);
            List<ControlPanel> allPanels = multiPanelManager.getAllPanels();
            if(allPanels != null && !allPanels.isEmpty()){
                for (ControlPanel allPanel : allPanels) {
                    if(controlPanel.isPanelInfoEquals(allPanel)){
                        return true;
                    }

                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Decodes the Base64 text as UTF-8; the result is null only if the UTF-8 charset is
     * unsupported.
     */
    private String clearBase64String(String str){
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * On any other application id the receiver is never registered, so no panel broadcast is
     * handled.
     */
    public void registerPanelReciver() {
        if(BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.fendavel.free4controller")){
            Log.e(TAG, "onStart() registerReceiver called:: com.homeguardapp");
            registerReceiver(panelReciver, new IntentFilter("com.irisco.panels"));
        }
    }

    /**
     * Sends an explicit fetch-service intent to the package, and only if that package is
     * installed. From Android O on it uses startForegroundService for the start.
     */
    public void askRiscoForPanels() {
        LogDebug.i(TAG, "askRiscoForPanels() called");
        Intent externalAppIntent = new Intent();
        externalAppIntent.setAction("com.homeguard.panelprovider.action.Fetch");
        externalAppIntent.addCategory(Intent.CATEGORY_DEFAULT);
        externalAppIntent.setPackage("com.homeguard");

        boolean appInstalled = isAppInstalled("com.homeguard");
        if (appInstalled) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, externalAppIntent);
            } else {
                startService(externalAppIntent);
            }
        }

    }

    public void askFreeControllerForPanels() {
        LogDebug.i(TAG, "askFreeControllerForPanels() called");
        Intent externalAppIntent = new Intent();
        externalAppIntent.setAction("com.homeguard.panelprovider.action.Fetch");
        externalAppIntent.addCategory(Intent.CATEGORY_DEFAULT);
        externalAppIntent.setPackage("com.homeguardapp");

        boolean appInstalled = isAppInstalled("com.homeguardapp");
        if (appInstalled) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, externalAppIntent);
            } else {
                startService(externalAppIntent);
            }
        }
    }


    /**
     * A package counts as present unless getPackageInfo throws NameNotFoundException.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();

        boolean isPresent = true;

        try {
            pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isPresent = false;
        }
        return isPresent;
    }

    public static void configureJPush(Context context) {
        JpushDummy.configureJPush(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    public static boolean isMainScreenPaused() {
        return mIsMainScreenPaused;
    }

    public static void setMainScreenPaused(boolean mIsMainScreenPaused) {
        RiscoApplication.mIsMainScreenPaused = mIsMainScreenPaused;
    }

    /**
     * From Android O on, both fetches run only while isAppInForGround is true; on older versions
     * they always run.
     */
    public void askForPanels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(RiscoApplication.isAppInForGround()){
                askRiscoForPanels();
                askFreeControllerForPanels();

            }

        } else {
            askRiscoForPanels();
            askFreeControllerForPanels();
        }
    }

    public static boolean isIsNONMainScreenACTIVITYPaused() {
        return mIsNONMainScreenACTIVITYPaused;
    }

    public static void setIsNONMainScreenACTIVITYPaused(boolean mIsNONMainScreenACTIVITYPaused) {
        RiscoApplication.mIsNONMainScreenACTIVITYPaused = mIsNONMainScreenACTIVITYPaused;
    }

    /**
     * The expression reduces to !(main && other): it is false only when both flags are set. For
     * example, main paused and other not paused gives true.
     */
    public static boolean isAppInForGround(){
        return !(isMainScreenPaused() && isIsNONMainScreenACTIVITYPaused()) ||
                !isMainScreenPaused() || !isIsNONMainScreenACTIVITYPaused();

    }
}
