/*
 * Runs as a short-lived service that gathers this app's stored panel login details and hands them
 * to a companion package by broadcast. Each start calls provide(), which makes sure the storage
 * manager and the user and system singletons exist, works out the service URL, and then asks
 * whether that URL is a public cloud. If it is, the service only stops; otherwise it builds a
 * ProviderData from the main panel and the extra panels, broadcasts it, logs out of the panels,
 * and stops. The broadcast and the logouts go ahead only when the receiving package is installed
 * and signed with the same certificate as this app.
 */
package com.fendavel.irisco;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.homeguardlib.wurequest.client.LogoutExResponse;
import com.homeguardlib.wurequest.client.TASError;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.irisco.utils.CommonUtils;
import com.fendavel.irisco.utils.LogDebug;
import com.fendavel.iriscomodulelib.module.DataStorageManager;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.utils.ControlPanel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class PanelProviderService extends Service {
    public static final String TAG = "PanelProviderService";
    /**
     * Created lazily in provide() and read by retreiveOtherPanels(), so provide() must run before
     * any panel data is gathered.
     */
    private DataStorageManager dsManager;




    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so the channel and foreground notification
        // are set up only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_title);
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            int NOTIFICATION_ICON_ID = R.drawable.icon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NOTIFICATION_ICON_ID = R.drawable.notification_icon_white;
            }

            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(NOTIFICATION_ICON_ID)
                    .build();
            // Promotes the service to the foreground under notification id 1, using the channel
            // registered just above; the channel must exist before a notification that names it is
            // posted.
            startForeground(1, notification);

        }
    }

    public PanelProviderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Every start, including a sticky restart, runs the whole provide() pass again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogDebug.i(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");

        provide();

        // START_STICKY lets the system recreate the service after killing it, which triggers
        // another provide() pass.
        return START_STICKY;
    }

    public void provide (){

        if (dsManager == null) {
            dsManager = new DataStorageManager(getApplicationContext());
        }
        String userURL;

        // The singletons may be missing when the process was started only for this service, and
        // later steps read credentials from them.
        if (RGUser.getInstance() == null) {
            RGUser.initialize(getApplicationContext());
        }

        if (RGSystem.getInstance() == null) {
            String policeNum = getString(R.string.default_police_number);
            // Only these three package names use the alarm-centre number instead of the police
            // number as the default.
            if (getPackageName().equals("com.falckalarmno") || getPackageName().equals("com.falckalarmdk") || getPackageName().equals("com.fendavel.falc.falclarm"))
                policeNum = getString(R.string.default_arc_number);
            // A stored URL wins; an absent or empty value falls back to the bundled default URL,
            // and the same rule is applied in both branches.
            String url = DataStorageManager.getFromSharedPreferences(getApplicationContext(), RGSystem.KEY_SERVICE_URL);
            if (url == null || url.equals("")) {
                url = getString(R.string.elas_url);
            }

            userURL = url;
            RGSystem.initialize(this, getString(R.string.elas_url), policeNum);

        } else {

            String url = DataStorageManager.getFromSharedPreferences(getApplicationContext(), RGSystem.KEY_SERVICE_URL);
            if (url == null || url.equals("")) {
                url = getString(R.string.elas_url);
            }
            userURL = url;
        }

        // The result arrives in a callback, so the gathering, broadcasting and stopping below all
        // run after the cloud check finishes.
        CommonUtils.getInstance().isPublicCloud(userURL, new CommonUtils.CloudCheckCallback() {
            @Override
            public void onComplete(boolean isPublicCloud) {
                if (isPublicCloud) {
                    stopSelf();
                    return;
                }

                ProviderData data = new ProviderData();
                String mainPanel = retreiveMainPanel();
                ArrayList<String> panels = retreiveOtherPanels();
                // Empty results are not set, so ProviderData keeps a null logged-in panel or its
                // default empty list. For example, no main panel plus two extra panels still sends
                // a broadcast holding only the two panels.
                if (!mainPanel.isEmpty()) data.setLoggedInPanel(mainPanel);
                if (!panels.isEmpty()) data.setPanels(panels);
                // When both sources are empty nothing is sent and no logout happens; the service
                // just stops.
                if (!mainPanel.isEmpty() || !panels.isEmpty()) {
                    data.setAppName(getPackageName());
                    data.setUrl(userURL);
                    sendResaultByBroadCast(data);
                    // Logout comes after the broadcast, so the credentials are read and handed
                    // over before the sessions end.
                    logoutSilently();
                }
                stopSelf();
            }
        });
    }

    /**
     * Runs only when the receiving package is installed and its signature matches this app's. It
     * logs out of every stored extra panel, then the main panel, then clears the design state.
     */
    private void logoutSilently() {
        if (!CommonUtils.getInstance().isPackageInstalled(this, "com.fendavel.free4controller"))
            return;
        if (getPackageManager().checkSignatures(getPackageName(), "com.fendavel.free4controller") != PackageManager.SIGNATURE_MATCH)
            return;

        MultiPanelManager multiPanelManager = new MultiPanelManager(this);
        ArrayList<ControlPanel> controlPanelArrayList = multiPanelManager.getAllPanels();

        if(controlPanelArrayList != null && !controlPanelArrayList.isEmpty()){
            for (ControlPanel controlPanel : controlPanelArrayList ) {
                logoutFromPanel(controlPanel);
            }
        }
        logoutFromMainPanel();
        DesignController.clear();
    }


    /**
     * Sends an asynchronous logout for one stored panel using that panel's own username, password
     * and PIN against the system's service URL.
     */
    private void logoutFromPanel(ControlPanel controlPanel)
    {
        WURequestClient client = new WURequestClient(controlPanel.getUsername(), controlPanel.getPassword(), RGSystem.getInstance().getElasURL());
        client.LogoutEx(controlPanel.getPincode(), RGUser.getInstance().getRegistrationIdForSending(), new WURequestClientListener() {
            @Override
            public void onRequestDone(Object response) {
                if (!(response instanceof LogoutExResponse)) {
                    onRequestFailed(TASError.TASErrorCode.ASGeneralError.toString(), null);
                } else {
                    // No error, lost connection, never connected and rejected authentication all
                    // count as a finished logout; any other code is passed to onRequestFailed.
                    TASError.TASErrorCode code = ((LogoutExResponse)response).LogoutExResult.code;
                    if (code != TASError.TASErrorCode.ASNoError && code != TASError. TASErrorCode.ASCPLostConnection && code != TASError. TASErrorCode.ASCPNeverConnected && code != TASError. TASErrorCode.ASCPAuthRejectedRequest){
                        onRequestFailed(code.toString(), null);
                    }
                }
            }

            // The failure callback takes no action, so a failed logout does not change what the
            // service does next.
            @Override
            public void onRequestFailed(String error, Object obj) {

            }

        });
    }

    /**
     * Same logout flow as logoutFromPanel(), but with the credentials and PIN held by the user and
     * system singletons.
     */
    private void logoutFromMainPanel()
    {
        WURequestClient client = new WURequestClient(RGUser.getInstance().getUserName(), RGUser.getInstance().getPassword(), RGSystem.getInstance().getElasURL());
        client.LogoutEx(RGSystem.getInstance().getPinCode(), RGUser.getInstance().getRegistrationIdForSending(), new WURequestClientListener() {
            @Override
            public void onRequestDone(Object response) {
                if (!(response instanceof LogoutExResponse)) {
                    onRequestFailed(TASError.TASErrorCode.ASGeneralError.toString(), null);
                } else {
                    TASError.TASErrorCode code = ((LogoutExResponse)response).LogoutExResult.code;
                    if (code != TASError.TASErrorCode.ASNoError && code != TASError. TASErrorCode.ASCPLostConnection && code != TASError. TASErrorCode.ASCPNeverConnected && code != TASError. TASErrorCode.ASCPAuthRejectedRequest){
                        onRequestFailed(code.toString(), null);
                    }
                }
            }

            @Override
            public void onRequestFailed(String error, Object obj) {
            }
        });
    }

    /**
     * Posts stopSelf() to the main thread's looper instead of calling it directly from the current
     * thread.
     */
    private void stop()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
    }

    /**
     * Each key in the multi-panel preferences file is treated as a panel id. Each entry becomes
     * "base64(id),data", where data comes from the storage manager. The order follows the map
     * returned by getAll(), and an entry that throws is skipped while the rest are kept.
     */
    private ArrayList<String> retreiveOtherPanels() {
        SharedPreferences sharedpreferences = getSharedPreferences(DataStorageManager.MULTI_PANEL_FILE, Context.MODE_PRIVATE);
        Map<String, ?> keys = sharedpreferences.getAll();
        ArrayList<String> controlPanels = new ArrayList<>();

        if(keys != null && !keys.isEmpty()) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                try {
                    String multiPanelData = dsManager.getMultiPanelData(entry.getKey());
                    String encodedPanelId = encodeBase64String(entry.getKey());
                    String panelsDATA = encodedPanelId  + "," + multiPanelData ;
                    controlPanels.add(panelsDATA);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return controlPanels;
    }

    /**
     * Returns five Base64 fields joined by commas in the order username, panel image, password,
     * PIN, panel id. If any one of them is null or empty, the result is "". For example, a missing
     * PIN gives "" even when the other four are present.
     */
    private String retreiveMainPanel() {

        String panelId = DataStorageManager.getFromSharedPreferences(this.getApplicationContext(), RGSystem.KEY_PANEL_ID);
        String password = RGUser.getInstance().getPassword();
        String userName = RGUser.getInstance().getUserName();
        String pinCode = RGSystem.getInstance().getPinCode();
        String panelImage = RGUser.getInstance().getPanelImage();
        String encodedUserName = "";
        String encodedPanelImage = "";
        String encodedPassword = "";
        String encodedPinCode = "";
        String encodedPanelId = "";
        if(userName != null && !userName.isEmpty()){
            encodedUserName = encodeBase64String(userName);
        }

        if(panelImage != null && !panelImage.isEmpty()){
             encodedPanelImage = encodeBase64String(panelImage);
        }

        if(password != null && !password.isEmpty()){
            encodedPassword = encodeBase64String(password);
        }

        if(pinCode != null && !pinCode.isEmpty()){
            encodedPinCode = encodeBase64String(pinCode);
        }

        if(panelId != null && !panelId.isEmpty()){
             encodedPanelId = encodeBase64String(panelId);
        }

        // username,panelImage,password,pinCode,panelId

        if(!encodedUserName.isEmpty() && !encodedPanelImage.isEmpty() && !encodedPassword.isEmpty() && !encodedPinCode.isEmpty() && !encodedPanelId.isEmpty()){
           return  encodedUserName + "," + encodedPanelImage + "," + encodedPassword + "," + encodedPinCode + "," + encodedPanelId ;
        }else {
            return  "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dsManager != null)
            dsManager = null;
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which wraps long output and ends it with a line
     * break, so every encoded field carries a trailing newline inside the comma-joined strings.
     */
    private String encodeBase64String(String input){
        byte [] dataForByte = null;
        try {
            dataForByte = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  Base64.encodeToString(dataForByte,Base64.DEFAULT);
    }


    /**
     * Builds an intent addressed by action and target package, with the ProviderData as a
     * Serializable extra. It is sent only if the target is installed and its signature matches
     * this app's.
     */
    private void sendResaultByBroadCast(ProviderData content) {
        Log.i("PG: Sent: ","com.myelas : " + content.getAppName());
        Intent broadcast = new Intent();
        broadcast.setAction("com.irisco.panels");
        broadcast.setPackage("com.fendavel.free4controller");
        broadcast.putExtra(Intent.EXTRA_TEXT, content);
        // Lets the broadcast reach the target package even if it is in the stopped state, such as
        // never launched or force-stopped.
        broadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if(!isAppInstalled("com.fendavel.free4controller"))
            return;
        if (getPackageManager().checkSignatures(getPackageName(), "com.fendavel.free4controller") != PackageManager.SIGNATURE_MATCH)
            return;
        LogDebug.i(TAG, "sendResaultByBroadCast() called with: content = [" + content.getAppName() + "]");

        sendBroadcast(broadcast);
    }

    /**
     * Treats a successful package lookup as installed and NameNotFoundException as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
