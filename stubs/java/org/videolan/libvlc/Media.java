/*
 * Stand-in for LibVLC's Media: the address to play and its state, reported to its listener as
 * StateChanged (5) events. No stream is opened or decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public static class Event {
        public static final int StateChanged = 5;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class VideoTrack {
        public int width;
        public int height;
    }

    public static class State {
        public static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Ended = 6;
        public static final int Error = 7;
    }

    final Uri uri;
    private EventListener listener;
    private int state = 0;
    private boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onEvent(new Event(Event.StateChanged));
        }
    }

    /**
     * The player keeps its own reference, so releasing is only recorded.
     */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
