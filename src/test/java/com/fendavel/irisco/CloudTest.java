/*
 * Drives sign-in, starting with a stored account and logout through Robolectric against a
 * CloudServer that CloudRule starts afresh for each test. Each test checks the RGSystem and RGUser
 * singletons, the next activity started and the requests the server recorded. As the assertions
 * show, the demo account signs in disarmed with PIN 1234 and the cottage account signs in armed
 * with PIN 5678. changeAccount edits an account's data before or during a test, and drawer menus
 * are compared by item id under several package names.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.dialogs.HelpDialog;
import com.fendavel.irisco.fregments.SecurityScreenFragment;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Signing in, starting signed in and logging out, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Fills the three login fields and clicks OK. The outcome does not appear at once, so callers
     * follow this with TestApp.nextActivity or TestApp.awaitAlert rather than reading state
     * straight away.
     */
    private static void submit(Activity login, String user, String password, String pin) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_password_code)).setText(pin);
        login.findViewById(R.id.login_ok_btn).performClick();
    }

    @Test
    public void signingInReachesMainScreenWithPanelStatus() throws Exception {
        // A successful demo sign-in must load the disarmed status, one camera and the
        // home-automation flag into the singletons before MainScreen is started.
        submit(TestApp.launch(), "demo", "demo1234", "1234");
        Intent next = TestApp.nextActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(RGSystem.SystemStatusCode.DISARMED, RGSystem.getInstance().getSystemStatusCode());
        assertEquals(1, RGSystem.getInstance().getCameras().size());
        assertTrue(RGUser.getInstance().getUserDetails().ZWaveHAPresent);

        // Opening MainScreen from the captured intent shows the security fragment titled HOME,
        // which is the base screen for an account with a panel.
        MainScreen mainScreen = TestApp.open(MainScreen.class, next);
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof SecurityScreenFragment);
        assertEquals("HOME", MainScreenTest.title(mainScreen));
    }

    @Test
    public void failedSignInsShowTheirMessages() throws Exception {
        Activity login = TestApp.launch();
        // Three failures in turn on one login screen. Each dialog is dismissed so that the next
        // awaitAlert finds a new one. A wrong password maps to the re-login text and a wrong PIN
        // to the rejected-request text.
        submit(login, "demo", "wrong", "1234");
        AlertDialog dialog = TestApp.awaitAlert();
        assertEquals(TestApp.app().getString(R.string.please_re_login_to_verify_your_password), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        submit(login, "demo", "demo1234", "9999");
        dialog = TestApp.awaitAlert();
        assertEquals(TestApp.app().getString(R.string.error_ASCPAuthRejectedRequest), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // Stopping the server turns the third attempt into a connection failure. It is shown under
        // the connection_error title with some non-empty message, and no activity is started.
        cloud.server.stop();
        submit(login, "demo", "demo1234", "1234");
        dialog = TestApp.awaitAlert();
        assertEquals(TestApp.app().getString(R.string.connection_error), shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    public void startingSignedInSkipsLogin() throws Exception {
        // With an account already stored, launching goes straight to MainScreen without the login
        // screen, and cottage's panel reports ARMED.
        TestApp.storeAccount(null, "cottage", "cottage1234", "5678");
        Activity next = TestApp.launch();
        assertTrue(next instanceof MainScreen);
        assertEquals(RGSystem.SystemStatusCode.ARMED, RGSystem.getInstance().getSystemStatusCode());
    }

    @Test
    public void startingWithAChangedPasswordAsksToSignInAgain() throws Exception {
        // The stored password is one the server does not accept. The launch activity is built
        // directly, and the test expects the re-login prompt instead of MainScreen.
        TestApp.storeAccount(null, "cottage", "old-password", "5678");
        org.robolectric.Robolectric.buildActivity(AppLaunchActivity.class).setup();
        AlertDialog dialog = TestApp.awaitAlert();
        assertEquals(TestApp.app().getString(R.string.please_re_login_to_verify_your_password), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void panelGoingOfflineWhileSignedInShowsAsOffline() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        // Index 1 is the cottage account. Turning its Online flag off after sign-in is waited for
        // until RGSystem reports the panel offline.
        cloud.changeAccount(1, "Online", false);
        assertTrue(TestApp.await(() -> !RGSystem.getInstance().isPanelOnline()));
        // Here the message is empty and the title null. Once the panel is offline, showErrorDialog
        // picks the panel-offline text, whereas DialogManagerTest expects the unknown-error text
        // for an empty message with the panel online.
        DialogManager.getInstance().showErrorDialog(mainScreen, "", null);
        assertEquals(mainScreen.getString(R.string.panel_offline_error), shadowOf(TestApp.awaitAlert()).getMessage().toString());
    }

    @Test
    public void startingWithOfflinePanelLogsOutOnOk() throws Exception {
        // The panel is offline before launch. The start shows the lost-connection error, and
        // pressing OK returns to LoginActivity with the user name kept and the password cleared.
        cloud.changeAccount(1, "Online", false);
        TestApp.storeAccount(null, "cottage", "cottage1234", "5678");
        org.robolectric.Robolectric.buildActivity(AppLaunchActivity.class).setup();
        AlertDialog dialog = TestApp.awaitAlert();
        assertEquals(TestApp.app().getString(R.string.error_ASCPLostConnection), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(RGUser.getInstance().getPassword());
        assertEquals("cottage", RGUser.getInstance().getUserName());
    }

    @Test
    public void logoutFromDrawerLogsOutOfTheCloud() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        ListView menu = mainScreen.findViewById(R.id.list_slidermenu);
        // The last drawer item is logout. Confirming it sends exactly one LogoutEx carrying the
        // user's name and PIN, then clears the password and the system status.
        MainScreenTest.pick(mainScreen, menu.getAdapter().getCount() - 1);
        AlertDialog dialog = TestApp.lastAlert();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = TestApp.nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, cloud.server.requests("LogoutEx").size());
        assertEquals("cottage", cloud.server.requests("LogoutEx").get(0).getString("UserName"));
        assertEquals("5678", cloud.server.requests("LogoutEx").get(0).getString("PinCode"));
        assertNull(RGUser.getInstance().getPassword());
        assertNull(RGSystem.getInstance().getSystemStatus());
    }

    /**
     * Signs in under the given package name and compares the drawer's item ids in order, since the
     * list depends on both package and account. Calls must be separated by TestApp.reset, as
     * menusWithPanel does.
     */
    private static void checkMenuWithPanel(String packageName, String user, String password, String pin, int[] ids) throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(packageName, user, password, pin);
        ListView menu = mainScreen.findViewById(R.id.list_slidermenu);
        assertEquals(ids.length, menu.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menu.getAdapter().getItemId(i));
        }
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof SecurityScreenFragment);
        assertEquals("HOME", MainScreenTest.title(mainScreen));
    }

    @Test
    public void menusWithPanel() throws Exception {
        // Under the default package, cottage lacks demo's ids 3 and 4. Other package names either
        // add 9 and 10 or end the list at 6, and which ids from 3 to 5 an account lacks varies
        // with the package.
        checkMenuWithPanel(null, "demo", "demo1234", "1234", new int[]{0, 2, 3, 4, 5, 6, 7, 8});
        TestApp.reset();
        checkMenuWithPanel(null, "cottage", "cottage1234", "5678", new int[]{0, 2, 5, 6, 7, 8});
        TestApp.reset();
        checkMenuWithPanel("com.falckalarmno", "demo", "demo1234", "1234", new int[]{0, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        TestApp.reset();
        checkMenuWithPanel("com.fendavel.falc.falclarm", "cottage", "cottage1234", "5678", new int[]{0, 2, 6, 7, 8, 9, 10});
        TestApp.reset();
        checkMenuWithPanel("com.fendavel.feenstra", "demo", "demo1234", "1234", new int[]{0, 2, 3, 4, 5, 6});
        TestApp.reset();
        checkMenuWithPanel("com.fendavel.feenstra", "cottage", "cottage1234", "5678", new int[]{0, 2, 4, 5, 6});
    }

    @Test
    public void helpOnTheHomeScreen() throws Exception {
        // On the loaded home screen both the help item and the multi-panel item are visible.
        // Selecting help must report the event as handled and show a HelpDialog.
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        Menu menu = shadowOf(mainScreen).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menuItemHelpDialog).isVisible());
        assertTrue(menu.findItem(R.id.menuItemMultiPanel).isVisible());

        assertTrue(mainScreen.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemHelpDialog)));
        Dialog help = TestApp.lastDialog(HelpDialog.class);
        assertTrue(help instanceof HelpDialog);
        assertTrue(help.isShowing());
        ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(help.isShowing());
    }
}
