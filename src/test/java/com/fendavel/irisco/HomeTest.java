/*
 * Presses the home screen's arm and disarm buttons and opens the drawer's list screens against the
 * cloud server, editing the demo account's zones where a case needs it. press waits for the alert
 * that follows a click, and confirm accepts a question dialog. The server's recorded ArmSystem
 * requests show the PIN and the bypassed zones that the app sent. rows reads whichever
 * ListFragment is shown as text, and it is reused for the detectors, history, groups and devices
 * screens.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.fendavel.irisco.fregments.DetectorsFragment;
import com.fendavel.irisco.homeautomation.main.DevicesListFragment;
import com.fendavel.irisco.homeautomation.main.GroupsListFragment;
import com.fendavel.iriscomodulelib.module.RGSystem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's arming and disarming, and the detectors, history and home-automation screens, against
 * the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A new CloudRule for each test, so zone edits made in one test never reach another.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Builds the Zones array that changeAccount writes. Ids and names count from 1, so zones(true,
     * false) gives Zone 1 open with id 1 and Zone 2 closed with id 2.
     */
    private static JSONArray zones(boolean... open) throws Exception {
        JSONArray zones = new JSONArray();
        for (int i = 0; i < open.length; i++) {
            zones.put(new JSONObject().put("Id", i + 1).put("Name", "Zone " + (i + 1)).put("Open", open[i]));
        }
        return zones;
    }

    private static String status(MainScreen mainScreen) {
        return ((TextView) mainScreen.findViewById(R.id.textViewSystemStatus)).getText().toString();
    }

    /**
     * Waits until the shown list's adapter has rows. Each row is then rendered with no recycled
     * view and its text read, so every row view must be a TextView.
     */
    static List<String> rows(MainScreen mainScreen) throws InterruptedException {
        ListView list = ((ListFragment) MainScreenTest.shownFragment(mainScreen)).getListView();
        TestApp.await(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /**
     * Clicks a home-screen button and returns the next alert, which is either the outcome or a
     * question to answer.
     */
    private static AlertDialog press(MainScreen mainScreen, int button) throws InterruptedException {
        mainScreen.findViewById(button).performClick();
        return TestApp.awaitAlert();
    }

    /**
     * Clicks the dialog's positive button, then idles so the work it starts can run.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void armingWithAllZonesClosedArmsThePanel() throws Exception {
        // With both demo zones closed, arming goes through without a question. While the panel is
        // disarmed the perimeter-arm button stays hidden.
        cloud.changeAccount(0, "Zones", zones(false, false));
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        assertEquals("Disarmed", status(mainScreen));
        assertEquals(View.GONE, mainScreen.findViewById(R.id.buttonPerimeterArm).getVisibility());

        AlertDialog done = press(mainScreen, R.id.buttonArm);
        assertEquals(mainScreen.getString(R.string.system_armed), shadowOf(done).getMessage().toString());
        assertTrue(TestApp.await(() -> status(mainScreen).equals("Armed")));
        // The first ArmSystem request carries the PIN of the signed-in account.
        assertEquals("1234", cloud.server.requests("ArmSystem").get(0).getString("PinCode"));
    }

    @Test
    public void oneOpenZoneIsBypassedOnRequest() throws Exception {
        // As served, the demo data has one open zone, Back door. The question names that zone, and
        // its positive button reads bypass.
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        AlertDialog notReady = press(mainScreen, R.id.buttonArm);
        assertEquals(mainScreen.getString(R.string.bypass_message_on_arm, "Back door"), shadowOf(notReady).getMessage().toString());
        assertEquals(mainScreen.getString(R.string.bypass), notReady.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        confirm(notReady);
        AlertDialog done = TestApp.awaitAlert();
        assertEquals(mainScreen.getString(R.string.system_armed), shadowOf(done).getMessage().toString());
        // Index 1 is the second ArmSystem request, sent after the bypass was accepted. It lists
        // zone id 2, while the first request was the attempt that ran into the open zone.
        assertEquals("[2]", cloud.server.requests("ArmSystem").get(1).getJSONArray("BypassZones").toString());
        assertTrue(TestApp.await(() -> status(mainScreen).equals("Armed")));
    }

    @Test
    public void severalOpenZonesLeadToTheDetectors() throws Exception {
        // Two of three zones are open, so no bypass is offered. Confirming opens the detectors
        // list with each zone's state, and the panel stays disarmed.
        cloud.changeAccount(0, "Zones", zones(true, false, true));
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        AlertDialog notReady = press(mainScreen, R.id.buttonArm);
        assertEquals(mainScreen.getString(R.string.multiple_zones_open_message), shadowOf(notReady).getMessage().toString());

        confirm(notReady);
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof DetectorsFragment);
        assertEquals("[Zone 1: open, Zone 2: closed, Zone 3: open]", rows(mainScreen).toString());
        assertEquals(RGSystem.SystemStatusCode.DISARMED, RGSystem.getInstance().getSystemStatusCode());
    }

    @Test
    public void wrongPinShowsItsError() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // Changing the PIN held in RGSystem after sign-in makes the next disarm send a PIN the
        // server rejects.
        RGSystem.getInstance().setPinCode("9999");
        AlertDialog error = press(mainScreen, R.id.buttonDisarm);
        assertEquals(mainScreen.getString(R.string.error_ASCPAuthRejectedRequest), shadowOf(error).getMessage().toString());
    }

    @Test
    public void disarmingAnArmedPanel() throws Exception {
        // Cottage starts armed, and in that state the perimeter-arm button is shown.
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        assertEquals("Armed", status(mainScreen));
        assertEquals(View.VISIBLE, mainScreen.findViewById(R.id.buttonPerimeterArm).getVisibility());

        AlertDialog done = press(mainScreen, R.id.buttonDisarm);
        assertEquals(mainScreen.getString(R.string.system_disarmed), shadowOf(done).getMessage().toString());
        assertTrue(TestApp.await(() -> status(mainScreen).equals("Disarmed")));
    }

    @Test
    public void historyListsTheEventLog() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // Drawer id 5 opens the history. Each row holds an event's time and its text on two lines,
        // in the order the log was served.
        MainScreenTest.pickId(mainScreen, 5);
        assertEquals("[2026-12-01T07:55:00\nBack door opened, 2026-12-01T08:00:00\nSystem disarmed]", rows(mainScreen).toString());
    }

    @Test
    public void aGroupOpensItsDevices() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // Drawer id 4 opens the home-automation groups. Clicking position 1, Garden, replaces the
        // groups with that group's devices.
        MainScreenTest.pickId(mainScreen, 4);
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof GroupsListFragment);
        assertEquals("[Ground floor, Garden]", rows(mainScreen).toString());

        ListView groups = ((ListFragment) MainScreenTest.shownFragment(mainScreen)).getListView();
        groups.performItemClick(null, 1, 1);
        TestApp.idle();
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof DevicesListFragment);
        assertEquals("[Garden lights]", rows(mainScreen).toString());
    }
}
