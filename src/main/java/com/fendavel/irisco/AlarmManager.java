package com.fendavel.irisco;

import android.view.View;

import com.fendavel.irisco.fregments.CameraFragment;
import com.fendavel.irisco.views.SurfingAlarmLayout;
import com.homeguardlib.wurequest.client.TCPLogRecord;

/**
 * The main screen's alarm screen.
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
    }

    public void startAlarmScreen() {
        alarmActivated = true;
        surfingAlarmLayout.setVisibility(View.VISIBLE);
    }

    public void removeAlarmScreen() {
        alarmActivated = false;
        surfingAlarmLayout.setVisibility(View.GONE);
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
        surfingAlarmLayout.setVisibility(View.VISIBLE);
    }

    public void showAlarmOnLandscape() {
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
