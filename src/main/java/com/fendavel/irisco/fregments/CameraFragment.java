package com.fendavel.irisco.fregments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendavel.irisco.R;
import com.fendavel.irisco.adapters.QuickButtonsAdapter;
import com.fendavel.irisco.views.RiscoCamView;
import com.fendavel.irisco.views.RiscoCamViewListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A camera's screen: the camera's live view, a loading line until it streams and a line for its
 * errors, and the camera's quick buttons under it. Its type is its tag, and it tells its activity
 * when its type has the focus. The first time a camera is seen in landscape, the walkthrough of
 * its controls is shown over it.
 */
public class CameraFragment extends Fragment implements RiscoCamViewListener {

    private static final String TYPE = "CAMERA_SCREEN_TYPE";
    private static final String CAMERA_ID = "CAMERA_ID";
    private static final String WALKTHROUGH_SHOWN = "walkthroughcamerashown";

    public enum CameraScreenType {
        ALARM_TYPE, CAMERA_TYPE, EVENT_LOG_TYPE
    }

    public interface OnAlarmFragmentInteractionListener {
        void setNewCameraFragmentFocus(CameraScreenType cameraScreenType);
    }

    private FrameLayout root;
    private RiscoCamView riscoCamView;
    private ViewPager quickButtons;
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
        FrameLayout cameraFrame = new FrameLayout(getActivity());
        riscoCamView = new RiscoCamView(getActivity());
        cameraFrame.addView(riscoCamView);
        loadingView = new TextView(getActivity());
        loadingView.setText(R.string.loading);
        loadingView.setTextColor(0xFFFFFFFF);
        cameraFrame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        errorView = new TextView(getActivity());
        errorView.setTextColor(0xFFFFFFFF);
        errorView.setVisibility(View.GONE);
        cameraFrame.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        int cameraId = getArguments().getInt(CAMERA_ID);
        quickButtons = new ViewPager(getActivity());
        quickButtons.setId(View.generateViewId());
        quickButtons.setAdapter(new QuickButtonsAdapter(getChildFragmentManager(), cameraId));
        LinearLayout screen = new LinearLayout(getActivity());
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(cameraFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(quickButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (64 * getResources().getDisplayMetrics().density)));
        // the walkthrough is shown over the screen, in the same frame
        root = new FrameLayout(getActivity());
        root.setId(View.generateViewId());
        root.addView(screen);
        riscoCamView.start(getActivity(), this, cameraId);
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showWalkthroughOnce();
        }
    }

    private void showWalkthroughOnce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (preferences.getBoolean(WALKTHROUGH_SHOWN, false)) {
            return;
        }
        preferences.edit().putBoolean(WALKTHROUGH_SHOWN, true).apply();
        ArrayList<View> controls = new ArrayList<>(Arrays.asList(riscoCamView, quickButtons));
        ArrayList<String> labels = new ArrayList<>(Arrays.asList(getString(R.string.walkthrough_live_view),
                getString(R.string.walkthrough_quick_buttons)));
        WalkthroughFragment walkthrough = new WalkthroughFragment(controls, labels, riscoCamView);
        getActivity().getSupportFragmentManager().beginTransaction().add(root.getId(), walkthrough, "WalkthroughFragment").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showWalkthroughOnce();
        }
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
