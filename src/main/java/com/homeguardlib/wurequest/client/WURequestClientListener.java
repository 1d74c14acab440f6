package com.homeguardlib.wurequest.client;

/**
 * Answer of one cloud call. Both methods are called on the client's worker thread.
 */
public interface WURequestClientListener {

    void onRequestDone(Object parsedResponse);

    void onRequestFailed(String error, Object parsedResponse);
}
