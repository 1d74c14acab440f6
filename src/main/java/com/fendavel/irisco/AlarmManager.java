package com.fendavel.irisco;

import android.view.View;
import android.widget.TextView;

import com.fendavel.irisco.fregments.CameraFragment;
import com.fendavel.irisco.views.SurfingAlarmLayout;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.homeguardlib.wurequest.client.TCPCamera;
import com.homeguardlib.wurequest.client.TCPLogRecord;

import java.util.List;

/**
 * The main screen's alarm screen: the alarm text, the alarm event and the live view of the
 * panel's first camera, over the main screen with the drawer locked and the action bar hidden.
 */
public class AlarmManager {

    private final MainScreen mainScreen;
    private final SurfingAlarmLayout surfingAlarmLayout;
    private boolean alarmActivated;
    private TCPLogRecord alarmEvent;
    private CameraFragment alarmFragment;

    public AlarmManager(MainScreen mainScreen, SurfingAlarmLayout surfingAlarmLayout) {
        this.mainScreen = mainScreen;
        this.surfingAlarmLayout = surfingAlarmLayout;
        // a tap on the title bar minimizes the alarm screen, so that back and the drawer work, and
        // a tap on the minimized bar brings it back to full size
        surfingAlarmLayout.findViewById(R.id.relativeLayoutAlarmTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (surfingAlarmLayout.isMinimized()) {
                    surfingAlarmLayout.restore();
                    mainScreen.actionBarHide();
                } else {
                    surfingAlarmLayout.minimize();
                    mainScreen.actionBarShow();
                }
            }
        });
    }

    /**
     * Shows the alarm screen at full size with the event set, or else the panel's last alarm
     * event.
     */
    public void startAlarmScreen() {
        alarmActivated = true;
        if (alarmEvent == null) {
            alarmEvent = RGSystem.getInstance().getLastAlarmEvent();
        }
        ((TextView) surfingAlarmLayout.findViewById(R.id.textViewAlarmEvent))
                .setText(alarmEvent == null ? "" : alarmEvent.Text + "\n" + alarmEvent.LogTime);
        surfingAlarmLayout.restore();
        surfingAlarmLayout.setVisibility(View.VISIBLE);
        List<TCPCamera> cameras = RGSystem.getInstance().getCameras();
        if (cameras != null && !cameras.isEmpty()) {
            alarmFragment = CameraFragment.newInstance(CameraFragment.CameraScreenType.ALARM_TYPE, cameras.get(0).Id);
            mainScreen.getSupportFragmentManager().beginTransaction().replace(R.id.linearLayoutSlidingAlarmView, alarmFragment,
                    CameraFragment.CameraScreenType.ALARM_TYPE.name()).commitAllowingStateLoss();
        }
        mainScreen.shouldLockDrawerSwipe(true);
        mainScreen.actionBarHide();
    }

    public void removeAlarmScreen() {
        if (alarmFragment != null) {
            mainScreen.getSupportFragmentManager().beginTransaction().remove(alarmFragment).commitAllowingStateLoss();
            alarmFragment = null;
        }
        alarmActivated = false;
        alarmEvent = null;
        surfingAlarmLayout.setVisibility(View.GONE);
        mainScreen.shouldLockDrawerSwipe(false);
        mainScreen.actionBarShow();
    }

    public boolean isAlarmActivated() {
        return alarmActivated;
    }

    public void setAlarmActivated(boolean alarmActivated) {
        this.alarmActivated = alarmActivated;
    }

    public boolean isAlarmMinimized() {
        return surfingAlarmLayout.isMinimized();
    }

    public void showAlarmOnPortrait() {
        showAtFullSize();
    }

    public void showAlarmOnLandscape() {
        showAtFullSize();
    }

    private void showAtFullSize() {
        surfingAlarmLayout.restore();
        surfingAlarmLayout.setVisibility(View.VISIBLE);
    }

    public TCPLogRecord getAlarmEvent() {
        return alarmEvent;
    }

    public void setAlarmEvent(TCPLogRecord alarmEvent) {
        this.alarmEvent = alarmEvent;
    }

    public CameraFragment getAlarmFragment() {
        return alarmFragment;
    }

    public SurfingAlarmLayout getSurfingAlarmLayout() {
        return surfingAlarmLayout;
    }
}
