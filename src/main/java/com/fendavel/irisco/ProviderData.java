/*
 * Holds the payload that PanelProviderService broadcasts as a Serializable extra: the sender's
 * package name, its service URL, the comma-joined main-panel string, and one "id,data" string per
 * extra panel. The receiver reads it with the same class shape, so both sides must agree on its
 * fields.
 */
package com.fendavel.irisco;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProviderData implements Serializable{

    private String appName;
    /**
     * Starts as an empty list, so getPanels() returns an empty list rather than null when
     * setPanels() was never called.
     */
    private List<String> panels = new ArrayList<>();
    private String url;
    private String loggedInPanel;

    public ProviderData() {

    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public List<String> getPanels() {
        return panels;
    }

    public void setPanels(List<String> panels) {
        this.panels = panels;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoggedInPanel() {
        return loggedInPanel;
    }

    public void setLoggedInPanel(String loggedInPanel) {
        this.loggedInPanel = loggedInPanel;
    }

    /**
     * Prints only the app name and the panel list; the URL and logged-in panel are left out.
     */
    @Override
    public String toString() {
        return "ProviderData{" +
                "appName='" + appName + '\'' +
                ", panels=" + panels +
                '}';
    }

}
