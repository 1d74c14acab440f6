package com.fendavel.iriscomodulelib.module;

/**
 * Refreshes parts of the panel's data on request.
 */
public class SystemRefreshManager {

    private final RGSystem system;

    SystemRefreshManager(RGSystem system) {
        this.system = system;
    }

    /**
     * The event log comes with the status, so the status is requested again.
     */
    public void refreshEventLog() {
        system.refreshStatus();
    }
}
