package com.fendavel.iriscomodulelib.module;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps camera videos: event videos in its cache folder, recordings in a folder of
 * the app's name under the device's public movies folder.
 */
public class VideoEventManager {

    private static final String EVENT_VIDEO_FOLDER = "event_videos";

    public interface VideoEventListener {
    }

    private static File getEventVideoDirectory(Activity activity) {
        return new File(activity.getCacheDir(), EVENT_VIDEO_FOLDER);
    }

    public static void deleteVideoFiles(Activity activity) {
        if (activity == null) {
            return;
        }
        File[] files = getEventVideoDirectory(activity).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Created when missing.
     */
    public static File getAppMediaDirectory(String appName) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), appName);
        directory.mkdirs();
        return directory;
    }
}
