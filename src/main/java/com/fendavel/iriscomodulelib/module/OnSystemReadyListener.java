package com.fendavel.iriscomodulelib.module;

/**
 * Progress of RGSystem.loadInitialSystemData, reported on its worker thread.
 */
public interface OnSystemReadyListener {

    void onBasicDataLoad();

    void onSystemDataLoad();

    /**
     * @param answered true when the cloud answered with an error code, false when the request
     *                 itself failed
     */
    void onSystemDataLoadFailed(String errorMessage, boolean answered);
}
