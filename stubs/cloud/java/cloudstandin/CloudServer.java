/*
 * Stand-in for the alarm-panel cloud, which can't be had here: a small HTTP server on 127.0.0.1
 * serving the accounts of a JSON file (stubs/cloud/accounts.json), read again on every request.
 * Protocol: POST /<Method> with a JSON object, answered with a JSON object; a wrong user name or
 * password is HTTP 401, otherwise "code" names the outcome (ASNoError, ASCPAuthRejectedRequest
 * for a wrong PIN, ASCPLostConnection when the panel is offline). ArmSystem and DisarmSystem write
 * the new Status (and the bypassed Zones) into the file; arming while a zone is open and not
 * bypassed answers ASCPSystemNotReady with those OpenZones.
 * Start it alone (port 0: any free port, printed):
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=cloudstandin.CloudServer \
 *       -Dexec.classpathScope=test -Dexec.args="stubs/cloud/accounts.json 8080"
 */
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CloudServer {

    private final Path accountsFile;
    private final HttpServer server;
    private final List<JSONObject> requests = new ArrayList<>();

    public CloudServer(Path accountsFile, int port) throws IOException {
        this.accountsFile = accountsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Cloud stand-in serving " + args[0] + " at " + server.getAddress());
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests received for a method, oldest first; each carries its method under "Method".
     */
    public synchronized List<JSONObject> requests(String method) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : requests) {
            if (method.equals(request.optString("Method"))) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestURI().getPath().replaceAll(".*/", "");
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            request.put("Method", method);
            synchronized (this) {
                requests.add(request);
            }
            JSONObject cloud = new JSONObject(new String(Files.readAllBytes(accountsFile), StandardCharsets.UTF_8));
            if (method.equals("IsPublicCloud")) {
                send(exchange, 200, new JSONObject().put("IsPublicCloud", cloud.optBoolean("public")));
                return;
            }
            JSONObject account = findAccount(cloud, request.optString("UserName"));
            if (account == null || !account.optString("Password").equals(request.optString("Password"))) {
                send(exchange, 401, new JSONObject());
                return;
            }
            JSONObject answer = answer(method, request, account);
            if (answer != null && method.matches("(Arm|Disarm)System") && answer.optString("code").equals("ASNoError")) {
                Files.write(accountsFile, cloud.toString(2).getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, answer == null ? 404 : 200, answer == null ? new JSONObject() : answer);
        } catch (JSONException e) {
            send(exchange, 400, new JSONObject());
        }
    }

    private static JSONObject findAccount(JSONObject cloud, String userName) {
        JSONArray accounts = cloud.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            if (accounts.optJSONObject(i).optString("UserName").equals(userName)) {
                return accounts.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject answer(String method, JSONObject request, JSONObject account) throws JSONException {
        boolean pinRight = account.optString("PinCode").equals(request.optString("PinCode"));
        String panelCode = !pinRight ? "ASCPAuthRejectedRequest"
                : account.optBoolean("Online", true) ? "ASNoError" : "ASCPLostConnection";
        switch (method) {
            case "LoginEx": {
                JSONObject answer = new JSONObject().put("code", pinRight ? "ASNoError" : "ASCPAuthRejectedRequest");
                if (account.has("PanelId")) {
                    answer.put("PanelId", account.getString("PanelId"));
                }
                return answer.put("UserDetails", account.optJSONObject("UserDetails"));
            }
            case "GetSystemStatus":
                return copy(account, new JSONObject().put("code", panelCode),
                        "Status", "Online", "PerimeterArm", "Partitions", "Cameras", "EventLog", "Zones");
            case "ArmSystem":
                return panelCode.equals("ASNoError") ? arm(account, request.optJSONArray("BypassZones")) : new JSONObject().put("code", panelCode);
            case "DisarmSystem":
                if (panelCode.equals("ASNoError")) {
                    account.put("Status", "DISARMED");
                    JSONArray zones = account.optJSONArray("Zones");
                    for (int i = 0; zones != null && i < zones.length(); i++) {
                        zones.getJSONObject(i).put("Bypassed", false);
                    }
                }
                return new JSONObject().put("code", panelCode);
            case "GetHADevices":
                return copy(account, new JSONObject().put("code", panelCode), "Devices", "Groups");
            case "LogoutEx":
                return new JSONObject().put("LogoutExResult", new JSONObject().put("code", pinRight ? "ASNoError" : "ASCPAuthRejectedRequest"));
            case "SendRegistrationID":
                return new JSONObject().put("code", "ASNoError");
            case "GetAlerts":
                return copy(account, new JSONObject().put("code", "ASNoError"), "Alerts");
            case "GetQuickButtons":
                return copy(account, new JSONObject().put("code", "ASNoError"), "QuickButtons");
            default:
                return null;
        }
    }

    /**
     * Bypasses the given zones; any other open zone that is not bypassed keeps the panel from
     * arming.
     */
    private static JSONObject arm(JSONObject account, JSONArray bypass) throws JSONException {
        JSONArray zones = account.optJSONArray("Zones");
        JSONArray open = new JSONArray();
        for (int i = 0; zones != null && i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            for (int k = 0; bypass != null && k < bypass.length(); k++) {
                if (bypass.getInt(k) == zone.optInt("Id")) {
                    zone.put("Bypassed", true);
                }
            }
            if (zone.optBoolean("Open") && !zone.optBoolean("Bypassed")) {
                open.put(zone);
            }
        }
        if (open.length() > 0) {
            return new JSONObject().put("code", "ASCPSystemNotReady").put("OpenZones", open);
        }
        account.put("Status", "ARMED");
        return new JSONObject().put("code", "ASNoError");
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
