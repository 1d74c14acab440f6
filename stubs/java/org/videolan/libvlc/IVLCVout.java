/*
 * Stand-in for LibVLC's video output (LibVLC needs Android's native libraries).
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
