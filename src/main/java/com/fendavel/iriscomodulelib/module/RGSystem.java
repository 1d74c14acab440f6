/*
 * Holds the signed-in panel's state as one instance created by initialize. The server URL, PIN and
 * panel id live in DataStorageManager's settings file, while the last status the cloud returned is
 * held in memory. loadInitialSystemData signs in, saves the panel id and loads a first status.
 * startAutoStatusRefresh then polls refreshStatus, which replaces the status and sends an in-app
 * broadcast. Polling and refresh both do nothing while no panel id is stored, and the getters
 * answer null or a default until a status is loaded.
 */
package com.fendavel.iriscomodulelib.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fendavel.iriscomodulelib.homeautomation.HAManager;
import com.homeguardlib.wurequest.client.TASError;
import com.homeguardlib.wurequest.client.TCPCamera;
import com.homeguardlib.wurequest.client.TCPLogRecord;
import com.homeguardlib.wurequest.client.TCPZone;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The signed-in panel: the server address, the PIN, the panel's status as the cloud last reported
 * it, its polling, and the design the app's package name selects.
 */
public class RGSystem {

    /**
     * Action of the broadcast sent after each successful refresh.
     */
    private static final String STATUS_BROADCAST = "risco.system.status.broadcast";
    public static final String KEY_SERVICE_URL = "Settings.KEY_SERVICE_URL";
    private static final String KEY_PIN_CODE = "Settings.KEY_PIN_CODE";
    public static final String KEY_PANEL_ID = "Settings.KEY_PANEL_ID";
    private static final String KEY_PIN_TIME = "Settings.KEY_PIN_CODE_ENTER_TIME";
    /**
     * Both the first delay and the pause between polls, in seconds.
     */
    private static final long STATUS_REFRESH_SECONDS = 3;

    public enum SystemStatusCode {
        DISARMED, ARMED, ALARM
    }

    private static RGSystem instance;

    private final Context context;
    private final String defaultUrl;
    private final HAManager haManager = new HAManager();
    private final SystemRefreshManager systemRefreshManager = new SystemRefreshManager(this);
    private final HashMap<Integer, Uri> alertImages = new HashMap<>();
    /**
     * Volatile because request callbacks and the polling thread replace it while other threads
     * read it. Readers copy it to a local first, so the null check and the field read see the same
     * object.
     */
    private volatile SystemStatus systemStatus;
    /**
     * One-shot flag: refreshStatus reads and clears it, so only the next request asks for the
     * status from the panel.
     */
    private volatile boolean shouldGetStatusFromPanel;
    /**
     * Non-null only while polling runs; changed only inside the synchronized start and stop
     * methods.
     */
    private ScheduledExecutorService statusRefresh;
    private String pendingMessage;
    private String pendingPanel;
    private int pendingEventPriority;

    private RGSystem(Context context, String defaultUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.defaultUrl = defaultUrl;
    }

    /**
     * The default number (the police or alarm centre's) is not used by this build.
     */
    public static void initialize(Context context, String defaultUrl, String defaultNumber) {
        // Each call makes a new instance, so the status, flags and pending notification start
        // empty.
        instance = new RGSystem(context, defaultUrl);
    }

    public static RGSystem getInstance() {
        return instance;
    }

    public String getElasURL() {
        String url = DataStorageManager.getFromSharedPreferences(context, KEY_SERVICE_URL);
        // An unset or empty stored URL falls back to the default given to initialize; e.g. after
        // setElasURL(null) removes the key, the default is returned again.
        return (url == null || url.isEmpty()) ? defaultUrl : url;
    }

    public void setElasURL(String url) {
        DataStorageManager.saveToSharedPreferences(context, KEY_SERVICE_URL, url);
    }

    public boolean isElasUrlDefault() {
        // An unset URL reads as the default, so this stays true until a different URL is stored.
        return getElasURL() == null || getElasURL().equals(defaultUrl);
    }

    public String getPinCode() {
        return DataStorageManager.getFromSharedPreferences(context, KEY_PIN_CODE);
    }

    public void setPinCode(String pinCode) {
        DataStorageManager.saveToSharedPreferences(context, KEY_PIN_CODE, pinCode);
    }

    public void updatePINCodeEnterTime() {
        // Stored as text of milliseconds since the epoch.
        DataStorageManager.saveToSharedPreferences(context, KEY_PIN_TIME, String.valueOf(System.currentTimeMillis()));
    }

    public boolean isFalckDesign() {
        String packageName = context.getPackageName();
        return packageName.equals("com.falckalarmno") || packageName.equals("com.falckalarmdk")
                || packageName.equals("com.fendavel.falc.falclarm");
    }

    public boolean isFeenstraDesign() {
        String packageName = context.getPackageName();
        return packageName.equals("com.fendavel.feenstra") || packageName.equals("com.fendavel.feenstra.beveiliging");
    }

    /**
     * Unlike the two checks above, this accepts any package name that contains the text, not only
     * exact names.
     */
    public boolean isPlanaFabregaDesign() {
        return context.getPackageName().contains("planafabrega");
    }

    private WURequestClient client() {
        // A new client per call, so each request uses the credentials and URL stored at that
        // moment.
        return new WURequestClient(RGUser.getInstance().getUserName(), RGUser.getInstance().getPassword(), getElasURL());
    }

    /**
     * Forgets the last account's loaded data, then signs in (LoginEx) and, for an account with a
     * panel, loads the panel's status.
     */
    public void loadInitialSystemData(final OnSystemReadyListener listener) {
        // Clearing before the request means a failed sign-in leaves no status, details or
        // home-automation data of the previous account.
        stopAutoStatusRefresh();
        systemStatus = null;
        RGUser.getInstance().setUserDetails(null);
        haManager.clear();
        final WURequestClient client = client();
        client.LoginEx(getPinCode(), new WURequestClientListener() {
            @Override
            public void onRequestDone(Object parsedResponse) {
                JSONObject login = (JSONObject) parsedResponse;
                // optString gives empty text for a missing key, so has() is checked first to keep
                // a missing id null.
                String panelId = login.has("PanelId") ? login.optString("PanelId") : null;
                RGUser.getInstance().setUserDetails(UserDetails.fromJson(login.optJSONObject("UserDetails")));
                // Saving null removes the key, which turns startAutoStatusRefresh and
                // refreshStatus into no-ops for an account without a panel.
                DataStorageManager.saveToSharedPreferences(context, KEY_PANEL_ID, panelId);
                // With no panel, both progress callbacks fire at once and no status is loaded.
                if (panelId == null) {
                    listener.onBasicDataLoad();
                    listener.onSystemDataLoad();
                    return;
                }
                // Passes true for the from-panel argument that refreshStatus otherwise takes from
                // the one-shot flag.
                client.GetSystemStatus(getPinCode(), true, new WURequestClientListener() {
                    @Override
                    public void onRequestDone(Object parsedResponse) {
                        systemStatus = SystemStatus.fromJson((JSONObject) parsedResponse);
                        listener.onBasicDataLoad();
                        listener.onSystemDataLoad();
                    }

                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                        // answered is true only when the failure came with a parsed response body.
                        listener.onSystemDataLoadFailed(error, parsedResponse != null);
                    }
                });
            }

            @Override
            public void onRequestFailed(String error, Object parsedResponse) {
                listener.onSystemDataLoadFailed(error, parsedResponse != null);
            }
        });
    }

    /**
     * Forgets the PIN, the panel id and the panel's status.
     */
    public void logout() {
        // Stopping polling before the panel id is removed ends the scheduled runs instead of
        // leaving them to find no id.
        stopAutoStatusRefresh();
        setPinCode(null);
        DataStorageManager.saveToSharedPreferences(context, KEY_PANEL_ID, null);
        systemStatus = null;
    }

    public SystemStatus getSystemStatus() {
        return systemStatus;
    }

    public SystemStatusCode getSystemStatusCode() {
        // Matches the status text to an enum name exactly; e.g. "ARMED" gives ARMED, while
        // "armed", other text or no status gives null.
        SystemStatus status = systemStatus;
        if (status == null) {
            return null;
        }
        for (SystemStatusCode code : SystemStatusCode.values()) {
            if (code.name().equals(status.Status)) {
                return code;
            }
        }
        return null;
    }

    /**
     * Online unless the loaded status says the panel is offline.
     */
    public boolean isPanelOnline() {
        SystemStatus status = systemStatus;
        // Before any status is loaded, the panel counts as online.
        return status == null || status.Online;
    }

    public boolean canPerformPerimeterArm() {
        SystemStatus status = systemStatus;
        // False until a loaded status allows perimeter arming.
        return status != null && status.PerimeterArm;
    }

    public List<Partition> getPartitions() {
        SystemStatus status = systemStatus;
        return status == null ? null : status.Partitions;
    }

    public List<TCPCamera> getCameras() {
        SystemStatus status = systemStatus;
        return status == null ? null : status.Cameras;
    }

    public TCPCamera getIPCamera(int id) {
        // Linear search by camera Id; null when no status is loaded or no camera matches.
        List<TCPCamera> cameras = getCameras();
        if (cameras != null) {
            for (TCPCamera camera : cameras) {
                if (camera.Id == id) {
                    return camera;
                }
            }
        }
        return null;
    }

    public ArrayList<TCPZone> getZones() {
        SystemStatus status = systemStatus;
        return status == null ? null : status.Zones;
    }

    /**
     * Arms the panel, or only its perimeter, with the given zones bypassed.
     */
    public void arm(boolean perimeter, ArrayList<Integer> bypassZoneIds, WURequestClientListener listener) {
        // Commands use the stored PIN and a new client. The listener gets the cloud's answer
        // directly, and the held status is not updated here.
        client().ArmSystem(getPinCode(), perimeter, bypassZoneIds, listener);
    }

    public void disarm(WURequestClientListener listener) {
        client().DisarmSystem(getPinCode(), listener);
    }

    public ArrayList<TCPLogRecord> getEventLog() {
        SystemStatus status = systemStatus;
        return status == null ? null : status.EventLog;
    }

    /**
     * The alarm record with the latest log time.
     */
    public TCPLogRecord getLastAlarmEvent() {
        ArrayList<TCPLogRecord> eventLog = getEventLog();
        TCPLogRecord last = null;
        if (eventLog != null) {
            for (TCPLogRecord record : eventLog) {
                // Only IsAlarm records count. The strict comparison keeps the first of equal
                // times; e.g. for times 10, 12, 12 the first record at 12 wins.
                if (record.IsAlarm && (last == null || record.LogTime.compareTo(last.LogTime) > 0)) {
                    last = record;
                }
            }
        }
        return last;
    }

    public HAManager getHaManager() {
        return haManager;
    }

    public SystemRefreshManager getSystemRefreshManager() {
        return systemRefreshManager;
    }

    public void setShouldGetStatusFromPanel(boolean shouldGetStatusFromPanel) {
        this.shouldGetStatusFromPanel = shouldGetStatusFromPanel;
    }

    /**
     * Asks the cloud for the status every few seconds while a panel is signed in.
     */
    public synchronized void startAutoStatusRefresh() {
        // A second start while polling runs, or a start with no panel id stored, is ignored.
        if (statusRefresh != null || DataStorageManager.getFromSharedPreferences(context, KEY_PANEL_ID) == null) {
            return;
        }
        statusRefresh = Executors.newSingleThreadScheduledExecutor();
        // A fixed delay counts from the end of one run to the start of the next, so a run taking
        // one second repeats every four seconds.
        statusRefresh.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        }, STATUS_REFRESH_SECONDS, STATUS_REFRESH_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stopAutoStatusRefresh() {
        if (statusRefresh != null) {
            // shutdownNow also interrupts a running refresh. Clearing the field lets a later start
            // create a new executor.
            statusRefresh.shutdownNow();
            statusRefresh = null;
        }
    }

    /**
     * The status carries the cameras, so they are refreshed with it.
     */
    public void refreshIPCamerasInfo() {
        refreshStatus();
    }

    public void refreshStatus() {
        // Checked on every poll, so once the panel id is removed no more requests go out.
        if (DataStorageManager.getFromSharedPreferences(context, KEY_PANEL_ID) == null) {
            return;
        }
        // Reading then clearing the flag makes one request ask the panel; later polls send false.
        boolean fromPanel = shouldGetStatusFromPanel;
        shouldGetStatusFromPanel = false;
        client().GetSystemStatus(getPinCode(), fromPanel, new WURequestClientListener() {
            @Override
            public void onRequestDone(Object parsedResponse) {
                systemStatus = SystemStatus.fromJson((JSONObject) parsedResponse);
                // setPackage limits the broadcast to receivers in this app.
                context.sendBroadcast(new Intent(STATUS_BROADCAST).setPackage(context.getPackageName()));
            }

            /**
             * A panel gone offline answers with its status, Online false, which is kept.
             */
            @Override
            public void onRequestFailed(String error, Object parsedResponse) {
                // Any other failure leaves the previous status as it was.
                if (TASError.TASErrorCode.ASCPLostConnection.name().equals(error) && parsedResponse instanceof JSONObject) {
                    onRequestDone(parsedResponse);
                }
            }
        });
    }

    /**
     * Keeps a notification's message for the panel it came from; a missing or non-numeric
     * priority counts as 0.
     */
    public void notificationMessageRecived(String message, String panelId, String priority) {
        // A newer notification replaces any message still pending.
        pendingMessage = message;
        pendingPanel = panelId;
        try {
            // E.g. "3" gives 3; "high" or null makes parseInt throw NumberFormatException, giving
            // 0.
            pendingEventPriority = Integer.parseInt(priority);
        } catch (NumberFormatException e) {
            pendingEventPriority = 0;
        }
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public String getPendingPanel() {
        return pendingPanel;
    }

    public int getPendingEventPriority() {
        return pendingEventPriority;
    }

    /**
     * Pictures of the alert contacts by alert id.
     */
    public HashMap<Integer, Uri> getAlertImeges() {
        // The live map is returned, so callers add and remove entries in place.
        return alertImages;
    }
}
