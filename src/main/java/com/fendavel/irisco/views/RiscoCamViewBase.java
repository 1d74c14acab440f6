/*
 * Abstract base for a camera's view. Subclasses implement live play from a camera id, play of a
 * local or remote file, pausing, recording and error reporting. The base keeps the camera id and
 * builds recording file names from it.
 */
package com.fendavel.irisco.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fendavel.irisco.R;
import com.fendavel.iriscomodulelib.module.VideoEventManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A camera's view: live play, file play and recording.
 */
public abstract class RiscoCamViewBase extends FrameLayout {

    /**
     * 0 until setCameraId is called; it is used only in recording names.
     */
    private int cameraId;

    public RiscoCamViewBase(Context context) {
        super(context);
    }

    public RiscoCamViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prepares live play of a camera; a separate startRealPlay call begins the stream.
     */
    public abstract void initialize(Activity activity, RiscoCamViewListener listener, int cameraID, int streamType,
                                    int maxChannels, boolean isForceTCP, VideoEventManager.VideoEventListener videoActivity);

    /**
     * Prepares play of a recorded file, local or not, for that camera.
     */
    public abstract void initialize(Activity activity, RiscoCamViewListener listener, String fileName, boolean isLocal, int cameraID);

    public abstract boolean startRealPlay();

    public abstract void stopRealPlay();

    public abstract void pauseRealPlay();

    public abstract void resumeRealPlay();

    public abstract void stopAllActions();

    public abstract boolean startRecord();

    public abstract void stopRecord();

    public abstract void reportError(String error);

    public abstract void startFilePlay(String fileName, boolean isLocal);

    public abstract void stopFilePlay();

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * A recording's final path in the app's media folder, named by camera and time, keeping the
     * temporary file's extension: camera1_20261201_080000.mp4.
     */
    protected String getNewFileName(File tempFile) {
        String name = tempFile.getName();
        int dot = name.lastIndexOf('.');
        // Only a dot after the first character starts an extension: "rec.tmp.mp4" keeps ".mp4",
        // while ".hidden" and "clip" get none.
        String extension = dot > 0 ? name.substring(dot) : "";
        // Locale.US keeps the digits Western whatever the device's language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File directory = VideoEventManager.getAppMediaDirectory(getContext().getString(R.string.name_of_app));
        return new File(directory, "camera" + cameraId + "_" + time + extension).getPath();
    }

    /**
     * No camera model the cloud describes is known to have a speaker.
     */
    protected boolean isCameraHasSpeaker(String model) {
        return false;
    }
}
