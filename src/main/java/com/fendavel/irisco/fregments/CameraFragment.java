package com.fendavel.irisco.fregments;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.views.RiscoCamViewListener;

/**
 * A camera's screen; its type is its tag.
 */
public class CameraFragment extends Fragment {

    public enum CameraScreenType {
        ALARM_TYPE, CAMERA_TYPE, EVENT_LOG_TYPE
    }

    public interface OnAlarmFragmentInteractionListener {
        void setNewCameraFragmentFocus(CameraScreenType cameraScreenType);
    }

    private RiscoCamViewListener cameraViewListener;

    public boolean isPlaying() {
        return false;
    }

    public void playFileVideoStop() {
    }

    public void setCameraViewListener(RiscoCamViewListener listener) {
        cameraViewListener = listener;
    }
}
