package com.fendavel.irisco.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fendavel.irisco.R;
import com.fendavel.irisco.views.MediaPlayer.MediaPlayerRiscoCamView;

/**
 * The frame that holds a camera's view: the RTSP live view of the cameras the cloud describes.
 */
public class RiscoCamView extends FrameLayout {

    private RiscoCamViewBase cameraView;

    public RiscoCamView(Context context) {
        super(context);
    }

    public RiscoCamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the camera's live view and starts it once its surface has been laid out.
     */
    public void start(Activity activity, RiscoCamViewListener listener, int cameraId) {
        cameraView = new MediaPlayerRiscoCamView(activity);
        cameraView.setCameraId(cameraId);
        addView(cameraView);
        cameraView.initialize(activity, listener, cameraId, 0, 0, true, null);
        // the player's layout is inflated only when the camera's parameters were read; otherwise
        // initialize has reported the error, and there is nothing to play
        if (cameraView.findViewById(R.id.player_root_view) == null) {
            return;
        }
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

    public boolean startRecord() {
        return cameraView != null && cameraView.startRecord();
    }

    public void stopRecord() {
        if (cameraView != null) {
            cameraView.stopRecord();
        }
    }

    public void stopFilePlay() {
        if (cameraView != null) {
            cameraView.stopFilePlay();
        }
    }
}
