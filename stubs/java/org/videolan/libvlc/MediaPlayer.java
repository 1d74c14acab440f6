/*
 * Stand-in for LibVLC's MediaPlayer (LibVLC needs Android's native libraries). play() reports on
 * the main thread what a real player reports: Opening, the media opening and playing, then a
 * video output whose track is the size of the attached view. No stream is opened or decoded.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Events reach the listener through main-thread posts, and play() sends nothing if pause, stop or
 * release runs before its posted task.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 258;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int Vout = 274;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Media media;
    private EventListener listener;
    private boolean playing;
    private SurfaceView videoView;
    private int windowWidth;
    private int windowHeight;

    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView view) {
            videoView = view;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    };

    public MediaPlayer(Media media) {
        this.media = media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public Media getMedia() {
        return media;
    }

    public boolean hasMedia() {
        return media != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * These do nothing in this stub, whereas LibVLC changes how the video fills the view.
     */
    public void setScale(float scale) {
    }

    public void setAspectRatio(String aspectRatio) {
    }

    public void play() {
        playing = true;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                report(Event.Opening);
                media.setState(Media.State.Opening);
                media.setState(Media.State.Playing);
                report(Event.Vout);
            }
        });
    }

    public void pause() {
        playing = false;
        reportOnMainThread(Event.Paused);
    }

    public void stop() {
        playing = false;
        media.setState(Media.State.Ended);
        reportOnMainThread(Event.Stopped);
    }

    /**
     * Stops playing and reports nothing more.
     */
    public void release() {
        playing = false;
        listener = null;
    }

    /**
     * This stub always returns a track, sized from the view or else the window size, while LibVLC
     * gives null when no video track exists.
     */
    public Media.VideoTrack getCurrentVideoTrack() {
        Media.VideoTrack track = new Media.VideoTrack();
        track.width = videoView != null && videoView.getWidth() > 0 ? videoView.getWidth() : windowWidth;
        track.height = videoView != null && videoView.getHeight() > 0 ? videoView.getHeight() : windowHeight;
        return track;
    }

    private void reportOnMainThread(final int type) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                report(type);
            }
        });
    }

    private void report(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }
}
