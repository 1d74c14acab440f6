/*
 * Saves extra panels as entries of one private preferences file and rebuilds ControlPanel objects
 * from them on every read, with no cache. The two lookups scan what getAllPanels decodes. addPanel
 * signs in before saving, so the entry carries the panel id the cloud returns. removePanel logs
 * out first and forgets the entry only when that succeeds. Writes use commit, so each change is
 * written before the method returns.
 */
package com.fendavel.iriscomodulelib.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fendavel.iriscomodulelib.utils.ControlPanel;
import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's saved panels besides the signed-in one. Each is kept under its user name in the
 * preferences file irisco_multi_panel_settings, as the Base64 of image, password, PIN and panel
 * id, comma separated (what DataStorageManager.getMultiPanelData returns).
 */
public class MultiPanelManager {

    public interface MultiPanelManagerListener {
        void onMultiPanelActionDone();

        void onMultiPanelActionFailed(String error, Object data);
    }

    private final Context context;

    public MultiPanelManager(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(DataStorageManager.MULTI_PANEL_FILE, Context.MODE_PRIVATE);
    }

    public ArrayList<ControlPanel> getAllPanels() {
        ArrayList<ControlPanel> panels = new ArrayList<>();
        // Copying into a TreeMap orders the panels by user name in String order, e.g. "Bob" before
        // "anna" before "bob", since upper case sorts first.
        for (Map.Entry<String, ?> entry : new TreeMap<>(preferences().getAll()).entrySet()) {
            // The -1 limit keeps empty trailing fields, so an entry whose panel id was null still
            // splits into four parts. Base64 text holds no commas, so the separator never falls
            // inside a field. Entries with any other count are skipped.
            String[] fields = String.valueOf(entry.getValue()).split(",", -1);
            if (fields.length == 4) {
                ControlPanel panel = new ControlPanel();
                panel.setUsername(entry.getKey());
                panel.setImage(decode(fields[0]));
                panel.setPassword(decode(fields[1]));
                panel.setPincode(decode(fields[2]));
                panel.setPanelId(decode(fields[3]));
                panels.add(panel);
            }
        }
        return panels;
    }

    public ControlPanel getPanelForUser(String userName) {
        for (ControlPanel panel : getAllPanels()) {
            if (panel.getUsername().equals(userName)) {
                return panel;
            }
        }
        return null;
    }

    /**
     * panelId is the receiver of equals, so it must not be null, while a stored panel's id may be
     * anything.
     */
    public ControlPanel getPanelForPanelId(String panelId) {
        for (ControlPanel panel : getAllPanels()) {
            if (panelId.equals(panel.getPanelId())) {
                return panel;
            }
        }
        return null;
    }

    /**
     * Signs in with the panel's credentials on a worker and stores it with the panel id the cloud
     * returns.
     */
    public void addPanel(final ControlPanel panel, boolean isEdit, final MultiPanelManagerListener listener) {
        new WURequestClient(panel.getUsername(), panel.getPassword(), RGSystem.getInstance().getElasURL())
                .LoginEx(panel.getPincode(), new WURequestClientListener() {
                    @Override
                    public void onRequestDone(Object parsedResponse) {
                        JSONObject login = (JSONObject) parsedResponse;
                        // A login answer without PanelId leaves the id null. save stores that as
                        // an empty field, which getAllPanels reads back as an empty string, not
                        // null.
                        panel.setPanelId(login.has("PanelId") ? login.optString("PanelId") : null);
                        // putString under the user name replaces any entry already saved for that
                        // user, so adding the same user again overwrites it.
                        save(panel);
                        listener.onMultiPanelActionDone();
                    }

                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                        // Nothing is saved on failure, and the response object is not passed on.
                        listener.onMultiPanelActionFailed(error, null);
                    }
                });
    }

    /**
     * Stores a panel that arrives with its panel id, answering on the calling thread.
     */
    public void addMigratedPanel(ControlPanel panel, boolean isEdit, MultiPanelManagerListener listener) {
        // No sign-in happens here, so the panel's fields are stored just as given.
        save(panel);
        listener.onMultiPanelActionDone();
    }

    /**
     * Logs the panel out of the cloud, then forgets it.
     */
    public void removePanel(final ControlPanel panel, final MultiPanelManagerListener listener) {
        new WURequestClient(panel.getUsername(), panel.getPassword(), RGSystem.getInstance().getElasURL())
                .LogoutEx(panel.getPincode(), RGUser.getInstance().getRegistrationIdForSending(), new WURequestClientListener() {
                    @Override
                    public void onRequestDone(Object parsedResponse) {
                        // The entry is removed only after a successful logout; on failure it stays
                        // stored.
                        forgetPanel(panel);
                        listener.onMultiPanelActionDone();
                    }

                    @Override
                    public void onRequestFailed(String error, Object parsedResponse) {
                        listener.onMultiPanelActionFailed(error, null);
                    }
                });
    }

    public void removeAllPanels() {
        // Drops every saved panel at once without logging any of them out.
        preferences().edit().clear().commit();
    }

    /**
     * Forgets the panel without logging it out.
     */
    public void forgetPanel(ControlPanel panel) {
        preferences().edit().remove(panel.getUsername()).commit();
    }

    private void save(ControlPanel panel) {
        // Each field is encoded on its own before joining, so a comma inside a password cannot
        // break the four-field layout.
        String value = encode(panel.getImage()) + "," + encode(panel.getPassword()) + ","
                + encode(panel.getPincode()) + "," + encode(panel.getPanelId());
        preferences().edit().putString(panel.getUsername(), value).commit();
    }

    private static String encode(String text) {
        // NO_WRAP keeps line breaks out of the stored text; a null field is encoded as empty text.
        return Base64.encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String decode(String text) {
        // Decodes as UTF-8, the charset encode used.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
