/*
 * Stand-in for LibVLC (it needs Android's native libraries): keeps the options it is given.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    final ArrayList<String> options;

    public LibVLC(Context context, ArrayList<String> options) {
        this.options = options;
    }

    /**
     * Nothing native is held here, so releasing only drops the options.
     */
    public void release() {
        options.clear();
    }
}
