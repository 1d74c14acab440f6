package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fendavel.irisco.fregments.CameraFragment;
import com.fendavel.irisco.fregments.SecurityScreenFragment;
import com.fendavel.irisco.views.MediaPlayer.MediaPlayerRiscoCamView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Status polling, the alarm screen and the camera's live view, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private static JSONArray eventLog(String... alarms) throws Exception {
        JSONArray log = new JSONArray().put(new JSONObject().put("SourceID", 3).put("LogTime", "2026-12-01T08:00:00")
                .put("Text", "System disarmed").put("IsAlarm", false));
        for (int i = 0; i < alarms.length; i++) {
            log.put(new JSONObject().put("SourceID", 10 + i).put("LogTime", "2026-12-01T09:0" + i + ":00")
                    .put("Text", alarms[i]).put("IsAlarm", true));
        }
        return log;
    }

    private static String shownEvent(MainScreen mainScreen) {
        return ((TextView) mainScreen.findViewById(R.id.textViewAlarmEvent)).getText().toString();
    }

    private static CameraFragment alarmCamera(MainScreen mainScreen) {
        return (CameraFragment) mainScreen.getSupportFragmentManager().findFragmentByTag(CameraFragment.CameraScreenType.ALARM_TYPE.name());
    }

    private static MediaPlayerRiscoCamView cameraView(CameraFragment fragment) {
        ViewGroup riscoCamView = fragment.getView().findViewById(R.id.riscoCamView);
        return (MediaPlayerRiscoCamView) riscoCamView.getChildAt(0);
    }

    private static TextView cameraError(CameraFragment fragment) {
        return fragment.getView().findViewById(R.id.textViewCameraError);
    }

    @Test
    public void alarmInTheCloudOpensAndClosesTheAlarmScreen() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        AlarmManager alarm = mainScreen.getAlarmManager();
        assertFalse(alarm.isAlarmActivated());

        cloud.changeAccount(0, "EventLog", eventLog("Intrusion: hall"));
        cloud.changeAccount(0, "Status", "ALARM");
        assertTrue(TestApp.await(() -> alarm.isAlarmActivated() && alarmCamera(mainScreen) != null && alarmCamera(mainScreen).isPlaying()));
        assertEquals(View.VISIBLE, alarm.getSurfingAlarmLayout().getVisibility());
        assertTrue(shownEvent(mainScreen).startsWith("Intrusion: hall"));
        assertFalse(mainScreen.getActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) mainScreen.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        assertFalse(mainScreen.canGoBack());

        cloud.changeAccount(0, "EventLog", eventLog("Intrusion: hall", "Intrusion: garage"));
        assertTrue(TestApp.await(() -> shownEvent(mainScreen).startsWith("Intrusion: garage")));
        assertEquals(10 + 1, alarm.getAlarmEvent().SourceID);
        assertTrue(alarm.isAlarmActivated());

        cloud.changeAccount(0, "Status", "DISARMED");
        assertTrue(TestApp.await(() -> !alarm.isAlarmActivated()));
        assertEquals(View.GONE, alarm.getSurfingAlarmLayout().getVisibility());
        assertTrue(mainScreen.getActionBar().isShowing());
        assertEquals(null, alarmCamera(mainScreen));
    }

    @Test
    public void alarmScreenMinimizesAndRestoresOnATap() throws Exception {
        cloud.changeAccount(0, "EventLog", eventLog("Intrusion: hall"));
        cloud.changeAccount(0, "Status", "ALARM");
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        AlarmManager alarm = mainScreen.getAlarmManager();
        assertTrue(TestApp.await(alarm::isAlarmActivated));
        assertFalse(mainScreen.canGoBack());

        View title = mainScreen.findViewById(R.id.relativeLayoutAlarmTitle);
        title.performClick();
        TestApp.idle();
        assertTrue(alarm.isAlarmMinimized());
        assertEquals(View.GONE, mainScreen.findViewById(R.id.relativeLayoutAlarmActivated).getVisibility());
        assertTrue(mainScreen.getActionBar().isShowing());
        MainScreenTest.pickId(mainScreen, 5);
        mainScreen.onBackPressed();
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof SecurityScreenFragment);

        title.performClick();
        TestApp.idle();
        assertFalse(alarm.isAlarmMinimized());
        assertEquals(View.VISIBLE, mainScreen.findViewById(R.id.relativeLayoutAlarmActivated).getVisibility());
        assertFalse(mainScreen.getActionBar().isShowing());
        assertFalse(mainScreen.canGoBack());
    }

    @Test
    public void alarmCameraWithoutParametersShowsItsError() throws Exception {
        cloud.changeAccount(0, "Cameras", new JSONArray().put(new JSONObject().put("Id", 1).put("Name", "Front door")));
        cloud.changeAccount(0, "EventLog", eventLog("Intrusion: hall"));
        cloud.changeAccount(0, "Status", "ALARM");
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        assertTrue(TestApp.await(() -> alarmCamera(mainScreen) != null && alarmCamera(mainScreen).getView() != null
                && cameraError(alarmCamera(mainScreen)).getVisibility() == View.VISIBLE));
        TestApp.settle();
        assertEquals(mainScreen.getString(R.string.camera_connection_failed) + " (Code: )", cameraError(alarmCamera(mainScreen)).getText().toString());
        assertFalse(alarmCamera(mainScreen).isPlaying());
    }

    /**
     * The camera screen of Home's first camera, opened by a tap.
     */
    static CameraFragment showCamera(MainScreen mainScreen) {
        TestApp.idle();
        ListView cameras = mainScreen.findViewById(R.id.listViewCameras);
        cameras.performItemClick(null, 0, 0);
        TestApp.idle();
        return (CameraFragment) mainScreen.getSupportFragmentManager().findFragmentByTag(CameraFragment.CameraScreenType.CAMERA_TYPE.name());
    }

    @Test
    public void cameraViewStreamsWithTheCameraCredentials() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        CameraFragment camera = showCamera(mainScreen);
        assertTrue(TestApp.await(camera::isPlaying));
        assertEquals(View.GONE, camera.getView().findViewById(R.id.textViewCameraLoading).getVisibility());
        Field fullPath = MediaPlayerRiscoCamView.class.getDeclaredField("fullPath");
        fullPath.setAccessible(true);
        assertEquals("rtsp://camuser:campass@127.0.0.1:8554/front", fullPath.get(cameraView(camera)));
    }

    @Test
    public void cameraPasswordWithAnAtSignKeepsTheCameraHost() throws Exception {
        JSONArray cameras = new JSONArray().put(new JSONObject().put("Id", 1).put("Name", "Front door")
                .put("CameraParameters", new JSONObject().put("lookinUri", "rtsp://127.0.0.1:8554/front").put("user", "camuser").put("pass", "p@ss:w/rd")));
        cloud.changeAccount(0, "Cameras", cameras);
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        CameraFragment camera = showCamera(mainScreen);
        assertTrue(TestApp.await(camera::isPlaying));
        Field fullPath = MediaPlayerRiscoCamView.class.getDeclaredField("fullPath");
        fullPath.setAccessible(true);
        Uri stream = Uri.parse((String) fullPath.get(cameraView(camera)));
        assertEquals("127.0.0.1", stream.getHost());
        assertEquals("camuser:p@ss:w/rd", stream.getUserInfo());
    }

    @Test
    public void cameraWithoutCredentialsReportsCode25() throws Exception {
        JSONArray cameras = new JSONArray().put(new JSONObject().put("Id", 1).put("Name", "Front door")
                .put("CameraParameters", new JSONObject().put("lookinUri", "rtsp://127.0.0.1:8554/front")));
        cloud.changeAccount(0, "Cameras", cameras);
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        CameraFragment camera = showCamera(mainScreen);
        TextView error = cameraError(camera);
        assertTrue(TestApp.await(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(mainScreen.getString(R.string.camera_connection_failed) + " (Code: 25)", error.getText().toString());
    }

    @Test
    public void cameraFromHomeRecordsAndGoesBack() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        CameraFragment camera = showCamera(mainScreen);
        assertTrue(TestApp.await(camera::isPlaying));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mainScreen.getRequestedOrientation());
        Button record = camera.getView().findViewById(R.id.buttonRecord);
        record.performClick();
        assertEquals(View.VISIBLE, cameraView(camera).findViewById(R.id.linearLayoutRecordingIndicator).getVisibility());
        assertEquals(mainScreen.getString(R.string.stop_record), record.getText().toString());
        record.performClick();
        assertEquals(mainScreen.getString(R.string.record), record.getText().toString());

        File media = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), mainScreen.getString(R.string.name_of_app));
        assertTrue(TestApp.await(() -> media.list((dir, name) -> name.matches("camera1_\\d{8}_\\d{6}\\.mp4")).length == 1));
        assertEquals(1, media.listFiles().length);

        mainScreen.onBackPressed();
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof SecurityScreenFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mainScreen.getRequestedOrientation());
    }
}
