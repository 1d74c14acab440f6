/*
 * Opens MainScreen for the demo account without loading a panel. It checks the drawer under each
 * package name, fragment switching, back handling, the dialog shown while the network is lost and
 * the daily removal of cached event videos. Its static helpers are also used by the other screen
 * tests. shownFragment runs pending work before it reads the frame container, and pick and pickId
 * click drawer rows by position or by item id.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.fregments.DetectorsFragment;
import com.fendavel.irisco.fregments.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Calendar;

/**
 * The main screen of an account without a panel.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Even without a loaded panel, opening the main screen signs in against the server, so each
     * test still needs the rule.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Idles first so that fragment transactions already committed have run. Otherwise the previous
     * fragment could still be the one found in the frame.
     */
    static Fragment shownFragment(MainScreen mainScreen) {
        TestApp.idle();
        return mainScreen.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static String title(MainScreen mainScreen) {
        return mainScreen.getActionBar().getTitle().toString();
    }

    /**
     * Clicks a drawer row by position, passing the adapter's view and item id as a real click
     * would. It then idles so the chosen screen is in place before the caller reads it.
     */
    static void pick(MainScreen mainScreen, int position) {
        ListView menu = mainScreen.findViewById(R.id.list_slidermenu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getAdapter().getItemId(position));
        TestApp.idle();
    }

    /**
     * Looks up the position whose item id matches, because positions shift between accounts and
     * packages while ids stay the same. For example, id 5 sits at position 3 for cottage's 0, 2,
     * 5, 6, 7, 8. The test fails if no row has the id.
     */
    static void pickId(MainScreen mainScreen, int id) {
        ListView menu = mainScreen.findViewById(R.id.list_slidermenu);
        for (int position = 0; position < menu.getAdapter().getCount(); position++) {
            if (menu.getAdapter().getItemId(position) == id) {
                pick(mainScreen, position);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    /**
     * Without a panel every design's menu is the detectors as base screen, settings and logout.
     */
    private void checkMenuWithoutPanel(String packageName, int[] ids) {
        MainScreen mainScreen = TestApp.openMainScreen(packageName, "demo", "demo1234", "1234");
        ListView menu = mainScreen.findViewById(R.id.list_slidermenu);
        assertEquals(ids.length, menu.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menu.getAdapter().getItemId(i));
        }

        assertTrue(shownFragment(mainScreen) instanceof DetectorsFragment);
        assertEquals("DETECTORS", title(mainScreen));
        // Goes to settings at position 1 and back to position 0. The new fragment must again be a
        // detectors fragment flagged as the base screen.
        pick(mainScreen, 1);
        assertTrue(shownFragment(mainScreen) instanceof SettingsFragment);
        assertEquals("SETTINGS", title(mainScreen));
        pick(mainScreen, 0);
        Fragment detectors = shownFragment(mainScreen);
        assertTrue(detectors instanceof DetectorsFragment);
        assertTrue(detectors.getArguments().getBoolean("IS_BASE_SCREEN"));

        // Position 2 is logout. It only asks, showing a cancel button, and the detectors screen
        // stays in place.
        pick(mainScreen, 2);
        AlertDialog logout = TestApp.lastAlert();
        assertTrue(logout.isShowing());
        assertEquals(mainScreen.getString(R.string.logout_message), shadowOf(logout).getMessage().toString());
        assertTrue(logout.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        assertTrue(shownFragment(mainScreen) instanceof DetectorsFragment);
    }

    @Test
    public void defaultMenuWithoutPanel() {
        // Id 1 is always the detectors. The next two ids are the package's settings and logout
        // entries: 7 and 8 by default, 9 and 10 or 5 and 6 under the other package names.
        checkMenuWithoutPanel(null, new int[]{1, 7, 8});
    }

    @Test
    public void falckMenuWithoutPanel() {
        checkMenuWithoutPanel("com.falckalarmdk", new int[]{1, 9, 10});
    }

    @Test
    public void feenstraMenuWithoutPanel() {
        checkMenuWithoutPanel("com.fendavel.feenstra.beveiliging", new int[]{1, 5, 6});
    }

    @Test
    public void backReturnsToBaseScreenBeforeLeaving() {
        // Back from a screen that is not the base screen returns to the detectors without
        // finishing. A second back finishes the activity.
        MainScreen mainScreen = TestApp.openMainScreen(null, "demo", "demo1234", "1234");
        pick(mainScreen, 1);
        assertTrue(shownFragment(mainScreen) instanceof SettingsFragment);

        mainScreen.onBackPressed();
        assertTrue(shownFragment(mainScreen) instanceof DetectorsFragment);
        assertEquals("DETECTORS", title(mainScreen));
        assertFalse(mainScreen.isFinishing());

        mainScreen.onBackPressed();
        assertTrue(mainScreen.isFinishing());
    }

    @Test
    public void lostNetworkShowsDialogUntilItReturns() {
        MainScreen mainScreen = TestApp.openMainScreen(null, "demo", "demo1234", "1234");
        ConnectivityManager connectivity = (ConnectivityManager) mainScreen.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network plus the connectivity broadcast shows the no-connection dialog. A
        // connected Wi-Fi network and a second broadcast then close that same dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mainScreen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle();
        AlertDialog dialog = TestApp.lastAlert();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.textViewTitleDialogErrorMessage);
        assertEquals(mainScreen.getString(R.string.no_connection), title.getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mainScreen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstStartOfADayDeletesEventVideos() throws Exception {
        // Places a video in the cache's event_videos folder and stores a last launch one day
        // earlier under timelastlaunch. Opening the main screen should then delete the video, and
        // the test waits for the file to disappear rather than checking once.
        File videos = new File(TestApp.app().getCacheDir(), "event_videos");
        videos.mkdirs();
        File video = new File(videos, "event1.mp4");
        assertTrue(video.createNewFile());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        PreferenceManager.getDefaultSharedPreferences(TestApp.app()).edit().putLong("timelastlaunch", yesterday.getTimeInMillis()).commit();

        TestApp.openMainScreen(null, "demo", "demo1234", "1234");
        assertTrue(TestApp.await(() -> !video.exists()));
    }
}
