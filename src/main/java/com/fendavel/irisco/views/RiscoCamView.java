package com.fendavel.irisco.views;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.fendavel.irisco.views.MediaPlayer.MediaPlayerRiscoCamView;

/**
 * The frame that holds a camera's view: the RTSP live view of the cameras the cloud describes.
 */
public class RiscoCamView extends FrameLayout {

    private RiscoCamViewBase cameraView;

    public RiscoCamView(Context context) {
        super(context);
    }

    /**
     * Shows the camera's live view and starts it once its surface has been laid out.
     */
    public void start(Activity activity, RiscoCamViewListener listener, int cameraId) {
        cameraView = new MediaPlayerRiscoCamView(activity);
        cameraView.setCameraId(cameraId);
        addView(cameraView);
        cameraView.initialize(activity, listener, cameraId, 0, 0, true, null);
        post(new Runnable() {
            @Override
            public void run() {
                if (cameraView != null) {
                    cameraView.startRealPlay();
                }
            }
        });
    }

    public void stop() {
        if (cameraView != null) {
            cameraView.stopAllActions();
            cameraView = null;
        }
    }

    public void stopFilePlay() {
        if (cameraView != null) {
            cameraView.stopFilePlay();
        }
    }
}
