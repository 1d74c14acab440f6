/*
 * Builds a camera screen: CameraFragment inflates a frame around a RiscoCamView, starts that view
 * on the camera id taken from its arguments, and listens to the view's streaming callbacks. It
 * tracks whether the stream is playing and hides the loading line, shows errors, and passes each
 * callback on to an optional second listener. Its type decides what it does on resume and pause: a
 * CAMERA_TYPE screen can record, frees the activity's orientation while shown and locks portrait
 * again when it leaves. Landscape, met on resume or on a configuration change, shows the
 * walkthrough once, guarded by a flag in the default shared preferences.
 */
package com.fendavel.irisco.fregments;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendavel.irisco.MainScreen;
import com.fendavel.irisco.R;
import com.fendavel.irisco.adapters.QuickButtonsAdapter;
import com.fendavel.irisco.views.RiscoCamView;
import com.fendavel.irisco.views.RiscoCamViewListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A camera's screen: the camera's live view, a loading line until it streams and a line for its
 * errors, and the camera's quick buttons under it; a camera's own screen also records. Its type
 * is its tag, and it tells its activity when its type has the focus. The first time a camera is
 * seen in landscape, the walkthrough of its controls is shown over it.
 */
public class CameraFragment extends Fragment implements RiscoCamViewListener {

    /**
     * Argument key for the screen type, stored as the enum's name.
     */
    private static final String TYPE = "CAMERA_SCREEN_TYPE";
    private static final String CAMERA_ID = "CAMERA_ID";
    /**
     * Preference key set to true once the walkthrough has been shown.
     */
    private static final String WALKTHROUGH_SHOWN = "walkthroughcamerashown";

    /**
     * The name of each value is also the fragment's tag in the alarm screen's transaction.
     */
    public enum CameraScreenType {
        ALARM_TYPE, CAMERA_TYPE, EVENT_LOG_TYPE
    }

    /**
     * An activity implementing this hears which camera screen type now has the focus.
     */
    public interface OnAlarmFragmentInteractionListener {
        void setNewCameraFragmentFocus(CameraScreenType cameraScreenType);
    }

    private FrameLayout root;
    private RiscoCamView riscoCamView;
    private ViewPager quickButtons;
    private TextView loadingView;
    private TextView errorView;
    /**
     * Set true by onStartStreamingSession and false by onEndStreamingSession; it starts false.
     */
    private boolean playing;
    /**
     * True only while a recording started by startRecord is running.
     */
    private boolean recording;
    /**
     * An optional second receiver of the streaming callbacks; it may stay null.
     */
    private RiscoCamViewListener cameraViewListener;

    /**
     * The type and camera id go into the arguments, which getType and onCreateView read back. A
     * fragment made any other way has no arguments, so those reads would fail.
     */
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
        // the walkthrough is shown over the screen, in the same frame, whose id is its own
        root = (FrameLayout) inflater.inflate(R.layout.fragment_camera, container, false);
        // A freshly generated id is unique within the view hierarchy, so the walkthrough added
        // under root.getId() lands in this fragment's frame and in no other view inflated from the
        // same layout.
        root.setId(View.generateViewId());
        riscoCamView = (RiscoCamView) root.findViewById(R.id.riscoCamView);
        loadingView = (TextView) root.findViewById(R.id.textViewCameraLoading);
        errorView = (TextView) root.findViewById(R.id.textViewCameraError);
        // The same camera id goes to the quick buttons and to the live view.
        int cameraId = getArguments().getInt(CAMERA_ID);
        quickButtons = (ViewPager) root.findViewById(R.id.viewPagerQuickButtons);
        // Quick button pages are child fragments, so they live and die with this fragment.
        quickButtons.setAdapter(new QuickButtonsAdapter(getChildFragmentManager(), cameraId));
        final Button recordButton = (Button) root.findViewById(R.id.buttonRecord);
        // Only a camera's own screen shows and wires up the record button; on other types it keeps
        // its layout visibility.
        if (getType() == CameraScreenType.CAMERA_TYPE) {
            recordButton.setVisibility(View.VISIBLE);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recording) {
                        riscoCamView.stopRecord();
                        recording = false;
                    } else {
                        // The result of startRecord decides the state, so if recording fails to
                        // start, recording stays false and the label stays on record.
                        recording = riscoCamView.startRecord();
                    }
                    // The label follows the state after the toggle.
                    recordButton.setText(recording ? R.string.stop_record : R.string.record);
                }
            });
        }
        // Starts the stream with this fragment as the listener; the streaming callbacks below
        // follow from it.
        riscoCamView.start(getActivity(), this, cameraId);
        return root;
    }

    private CameraScreenType getType() {
        // valueOf throws if the stored name does not match a value of the enum.
        return CameraScreenType.valueOf(getArguments().getString(TYPE));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only when the activity handles configuration changes itself; onResume covers
        // the case where the fragment is rebuilt after a rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showWalkthroughOnce();
        }
    }

    private void showWalkthroughOnce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Once the flag is set, every later call returns here, so the walkthrough appears at most
        // once across all camera screens that share the default preferences.
        if (preferences.getBoolean(WALKTHROUGH_SHOWN, false)) {
            return;
        }
        // The flag is written before the walkthrough is added, so a second landscape event
        // arriving meanwhile does not add it again.
        preferences.edit().putBoolean(WALKTHROUGH_SHOWN, true).apply();
        // The controls and labels pair up by index: the live view with its label and the quick
        // buttons with theirs.
        ArrayList<View> controls = new ArrayList<>(Arrays.asList(riscoCamView, quickButtons));
        ArrayList<String> labels = new ArrayList<>(Arrays.asList(getString(R.string.walkthrough_live_view),
                getString(R.string.walkthrough_quick_buttons)));
        WalkthroughFragment walkthrough = new WalkthroughFragment(controls, labels, riscoCamView);
        // The walkthrough goes into this fragment's frame through the activity's fragment manager,
        // under a fixed tag.
        getActivity().getSupportFragmentManager().beginTransaction().add(root.getId(), walkthrough, "WalkthroughFragment").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers a screen that comes back or is first shown while the device is already in
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showWalkthroughOnce();
        }
        // Every type reports itself on resume, so the activity learns which screen was resumed
        // last.
        if (getActivity() instanceof OnAlarmFragmentInteractionListener) {
            ((OnAlarmFragmentInteractionListener) getActivity()).setNewCameraFragmentFocus(getType());
        }
        // A camera's own screen lets the main screen free the orientation, so the user can turn to
        // landscape while it shows.
        if (getType() == CameraScreenType.CAMERA_TYPE && getActivity() instanceof MainScreen) {
            ((MainScreen) getActivity()).setUndefinedOrientation();
        }
    }

    /**
     * Leaving a camera's own screen gives the focus back to the alarm screen and locks the
     * portrait again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only CAMERA_TYPE hands the focus back and locks portrait; alarm and event log screens do
        // nothing on pause.
        if (getType() == CameraScreenType.CAMERA_TYPE) {
            if (getActivity() instanceof OnAlarmFragmentInteractionListener) {
                ((OnAlarmFragmentInteractionListener) getActivity()).setNewCameraFragmentFocus(CameraScreenType.ALARM_TYPE);
            }
            // This undoes the orientation freed in onResume.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroyView() {
        // A running recording is stopped before the live view itself is stopped.
        if (recording) {
            riscoCamView.stopRecord();
            recording = false;
        }
        // Stops the stream that onCreateView started.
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
        // The stream has started, so the loading line goes away; the error line is left as it was.
        playing = true;
        loadingView.setVisibility(View.GONE);
        // The fragment always updates its own views first and then forwards the callback, when a
        // second listener is set.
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
        // The newest error replaces the previous text; nothing in this class hides the line again.
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
        if (cameraViewListener != null) {
            cameraViewListener.onStreamingError(error);
        }
    }
}
