/*
 * Callbacks for the start, end and errors of a stream session.
 */
package com.fendavel.irisco.views;

public interface RiscoCamViewListener {

    void onStartStreamingSession();

    void onEndStreamingSession();

    void onStreamingError(String error);
}
