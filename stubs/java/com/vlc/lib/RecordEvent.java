/*
 * Stand-in for the LibVLC recording extension. While the player plays, startRecord creates the
 * recording file in the given folder; it stays empty, since the stand-in player decodes no video.
 * stopRecord closes it.
 */
package com.vlc.lib;

import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordEvent {

    private FileOutputStream recording;

    public boolean isSuportRecord(MediaPlayer player) {
        return player != null;
    }

    public boolean startRecord(MediaPlayer player, String folder, String name) {
        if (player == null || !player.isPlaying()) {
            return false;
        }
        String fileName = (name == null || name.isEmpty()) ? "record_" + System.currentTimeMillis() + ".mp4" : name;
        try {
            recording = new FileOutputStream(new File(folder, fileName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void stopRecord(MediaPlayer player) {
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException ignored) {
            }
            recording = null;
        }
    }
}
