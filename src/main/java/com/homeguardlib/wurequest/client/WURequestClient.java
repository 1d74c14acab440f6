/*
 * Each public method builds a request body, starting from the stored user name and password and
 * adding the PIN and method fields where needed, then hands it to call. call runs post on a new
 * thread, turns the answer into a typed result with parse, and picks the listener callback from
 * the answer's code. The three final fields are shared by every call and never change, so requests
 * need no order and can overlap. Results reach the listener on the worker thread, not the
 * caller's.
 */
package com.homeguardlib.wurequest.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Client of the alarm-panel cloud. Every call is a POST of a JSON object to
 * {@code <server address>/<Method>}, answered with a JSON object, on a worker thread of its own.
 * An answer whose {@code code} is not ASNoError is reported through onRequestFailed with the
 * code's name; a request that fails reports the exception's message, or the HTTP status.
 */
public class WURequestClient {

    /**
     * Used for both the connect and the read timeout, in milliseconds (15 s each).
     */
    private static final int TIMEOUT_MS = 15000;

    private final String userName;
    private final String password;
    private final String serverAddress;

    public WURequestClient(String userName, String password, String serverAddress) {
        this.userName = userName;
        this.password = password;
        this.serverAddress = serverAddress;
    }

    public void IsPublicCloud(WURequestClientListener listener) {
        // IsPublicCloud sends an empty object, with no credentials.
        call("IsPublicCloud", new JSONObject(), listener);
    }

    public void LoginEx(String pinCode, WURequestClientListener listener) {
        call("LoginEx", panelRequest(pinCode), listener);
    }

    public void GetSystemStatus(String pinCode, boolean fromPanel, WURequestClientListener listener) {
        JSONObject request = panelRequest(pinCode);
        put(request, "FromPanel", fromPanel);
        call("GetSystemStatus", request, listener);
    }

    /**
     * Arms the panel, fully or its perimeter, with the given zones bypassed; a zone that is open
     * and not bypassed makes it answer ASCPSystemNotReady with the OpenZones.
     */
    public void ArmSystem(String pinCode, boolean perimeter, ArrayList<Integer> bypassZoneIds, WURequestClientListener listener) {
        JSONObject request = panelRequest(pinCode);
        put(request, "Perimeter", perimeter);
        // new JSONArray(list) turns the Integer ids into a number array, e.g. [3,7]; an empty list
        // sends [].
        put(request, "BypassZones", new JSONArray(bypassZoneIds));
        call("ArmSystem", request, listener);
    }

    public void DisarmSystem(String pinCode, WURequestClientListener listener) {
        call("DisarmSystem", panelRequest(pinCode), listener);
    }

    public void GetHADevices(String pinCode, WURequestClientListener listener) {
        call("GetHADevices", panelRequest(pinCode), listener);
    }

    public void LogoutEx(String pinCode, String registrationId, WURequestClientListener listener) {
        JSONObject request = panelRequest(pinCode);
        put(request, "RegistrationId", registrationId);
        call("LogoutEx", request, listener);
    }

    public void SendRegistrationID(String registrationId, String locale, String sound, WURequestClientListener listener) {
        // The account-level calls (SendRegistrationID, GetAlerts and GetQuickButtons) carry no
        // PIN.
        JSONObject request = accountRequest();
        put(request, "RegistrationId", registrationId);
        put(request, "Locale", locale);
        put(request, "Sound", sound);
        call("SendRegistrationID", request, listener);
    }

    public void GetAlerts(WURequestClientListener listener) {
        call("GetAlerts", accountRequest(), listener);
    }

    public void GetQuickButtons(WURequestClientListener listener) {
        call("GetQuickButtons", accountRequest(), listener);
    }

    private JSONObject accountRequest() {
        JSONObject request = new JSONObject();
        put(request, "UserName", userName);
        put(request, "Password", password);
        return request;
    }

    /**
     * A panel call is an account call plus PinCode, so every panel request carries all three
     * credentials.
     */
    private JSONObject panelRequest(String pinCode) {
        JSONObject request = accountRequest();
        put(request, "PinCode", pinCode);
        return request;
    }

    /**
     * Wrapping the checked JSONException as IllegalArgumentException keeps the request builders
     * free of throws clauses. Under org.json's put rules a null value, such as a null PIN, leaves
     * the key out of the request.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void call(final String method, final JSONObject request, final WURequestClientListener listener) {
        // Each request gets a fresh thread named after its method, e.g. "WURequest-LoginEx", so
        // the caller never blocks. Nothing limits how many of these threads run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // Any failure of post ends here with a null result, whether network, a non-200
                    // status or a body that is not JSON. The message falls back to toString for
                    // exceptions without one.
                    answer = post(method, request);
                } catch (Exception e) {
                    listener.onRequestFailed(e.getMessage() != null ? e.getMessage() : e.toString(), null);
                    return;
                }
                // parse runs before the code check, so a failed answer still hands the listener
                // its parsed body; for example, an ArmSystem answer with ASCPSystemNotReady
                // carries its OpenZones.
                Object parsed = parse(method, answer);
                // A missing code counts as success, and an unknown name becomes ASGeneralError
                // through fromName.
                TASError.TASErrorCode code = TASError.TASErrorCode.fromName(answer.optString("code", "ASNoError"));
                if (code != TASError.TASErrorCode.ASNoError) {
                    listener.onRequestFailed(code.name(), parsed);
                } else {
                    listener.onRequestDone(parsed);
                }
            }
        }, "WURequest-" + method).start();
    }

    private JSONObject post(String method, JSONObject request) throws IOException, JSONException {
        // Trailing slashes are trimmed so exactly one slash separates the base and the method,
        // e.g. a base ending "/api//" gives ".../api/LoginEx". A null address leaves just
        // "/LoginEx", which new URL rejects with MalformedURLException.
        String base = serverAddress == null ? "" : serverAddress.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + method).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            // The body must be fully written and closed before getResponseCode, which sends the
            // request and reads the status.
            out.close();
            int status = connection.getResponseCode();
            // Only 200 is accepted; any other status, 204 included, becomes an IOException
            // carrying the number.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until the stream ends. The whole body is then decoded as UTF-8
            // at once, so a multi-byte character split across chunks stays intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // An empty or non-object body throws JSONException here, which call reports as a
            // failed request.
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // disconnect runs on every path, the error-status throw included.
            connection.disconnect();
        }
    }

    /**
     * LogoutEx answers a LogoutExResponse, GetAlerts the list of Alerts and IsPublicCloud a
     * Boolean; the other calls answer the JSON object itself.
     */
    private static Object parse(String method, JSONObject answer) {
        switch (method) {
            case "IsPublicCloud":
                // A missing IsPublicCloud field gives false.
                return answer.optBoolean("IsPublicCloud");
            case "LogoutEx":
                LogoutExResponse logout = new LogoutExResponse();
                JSONObject result = answer.optJSONObject("LogoutExResult");
                // The logout code is read from inside LogoutExResult, apart from the top-level
                // code that call checks; a missing result object or code means ASNoError.
                logout.LogoutExResult = new TASError(TASError.TASErrorCode.fromName(
                        result == null ? "ASNoError" : result.optString("code", "ASNoError")));
                return logout;
            case "GetAlerts":
                ArrayList<Alert> alerts = new ArrayList<>();
                JSONArray array = answer.optJSONArray("Alerts");
                // An Alerts entry without its group arrays gets empty lists from groups.
                for (int i = 0; array != null && i < array.length(); i++) {
                    Alert alert = new Alert();
                    alert.Id = array.optJSONObject(i).optInt("Id");
                    alert.Contact = array.optJSONObject(i).optString("Contact");
                    alert.ActiveGroupsPerEmail = groups(array.optJSONObject(i).optJSONArray("ActiveGroupsPerEmail"));
                    alert.ActiveGroupsPerSMS = groups(array.optJSONObject(i).optJSONArray("ActiveGroupsPerSMS"));
                    alerts.add(alert);
                }
                return alerts;
            default:
                return answer;
        }
    }

    private static ArrayList<TCPAlertGroup> groups(JSONArray names) {
        ArrayList<TCPAlertGroup> groups = new ArrayList<>();
        // Each element, whether a string or not, becomes a group's Name through optString.
        for (int i = 0; names != null && i < names.length(); i++) {
            TCPAlertGroup group = new TCPAlertGroup();
            group.Name = names.optString(i);
            groups.add(group);
        }
        return groups;
    }
}
