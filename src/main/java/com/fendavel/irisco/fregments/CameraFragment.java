package com.fendavel.irisco.fregments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.R;
import com.fendavel.irisco.views.RiscoCamView;
import com.fendavel.irisco.views.RiscoCamViewListener;

/**
 * A camera's screen: the camera's live view, a loading line until it streams and a line for its
 * errors. Its type is its tag, and it tells its activity when its type has the focus.
 */
public class CameraFragment extends Fragment implements RiscoCamViewListener {

    private static final String TYPE = "CAMERA_SCREEN_TYPE";
    private static final String CAMERA_ID = "CAMERA_ID";

    public enum CameraScreenType {
        ALARM_TYPE, CAMERA_TYPE, EVENT_LOG_TYPE
    }

    public interface OnAlarmFragmentInteractionListener {
        void setNewCameraFragmentFocus(CameraScreenType cameraScreenType);
    }

    private RiscoCamView riscoCamView;
    private TextView loadingView;
    private TextView errorView;
    private boolean playing;
    private RiscoCamViewListener cameraViewListener;

    public static CameraFragment newInstance(CameraScreenType type, int cameraId) {
        CameraFragment fragment = new CameraFragment();
        Bundle arguments = new Bundle();
        arguments.putString(TYPE, type.name());
        arguments.putInt(CAMERA_ID, cameraId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        riscoCamView = new RiscoCamView(getActivity());
        root.addView(riscoCamView);
        loadingView = new TextView(getActivity());
        loadingView.setText(R.string.loading);
        loadingView.setTextColor(0xFFFFFFFF);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        errorView = new TextView(getActivity());
        errorView.setTextColor(0xFFFFFFFF);
        errorView.setVisibility(View.GONE);
        root.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        riscoCamView.start(getActivity(), this, getArguments().getInt(CAMERA_ID));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof OnAlarmFragmentInteractionListener) {
            ((OnAlarmFragmentInteractionListener) getActivity())
                    .setNewCameraFragmentFocus(CameraScreenType.valueOf(getArguments().getString(TYPE)));
        }
    }

    @Override
    public void onDestroyView() {
        riscoCamView.stop();
        super.onDestroyView();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void playFileVideoStop() {
        riscoCamView.stopFilePlay();
    }

    /**
     * Another listener of the camera view's streaming.
     */
    public void setCameraViewListener(RiscoCamViewListener listener) {
        cameraViewListener = listener;
    }

    @Override
    public void onStartStreamingSession() {
        playing = true;
        loadingView.setVisibility(View.GONE);
        if (cameraViewListener != null) {
            cameraViewListener.onStartStreamingSession();
        }
    }

    @Override
    public void onEndStreamingSession() {
        playing = false;
        if (cameraViewListener != null) {
            cameraViewListener.onEndStreamingSession();
        }
    }

    @Override
    public void onStreamingError(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
        if (cameraViewListener != null) {
            cameraViewListener.onStreamingError(error);
        }
    }
}
