/*
 * Covers several saved panel accounts for one user: adding and editing panels on the PANELS
 * screen, the add form's refusals and switching accounts. It also covers the switch offered by a
 * notification, the move to PanelsActivity when a start fails, logout of every account and
 * PanelProviderService handing panels to a controller app. Saved panels are kept by
 * MultiPanelManager and written here through save, while the signed-in account lives in RGUser and
 * RGSystem. The tests expect a switch to swap the two: the previous account becomes a saved panel
 * and the chosen one leaves storage. The panels screen is read through its view tree, and rowOf
 * finds a row by the user name in its second child.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.fregments.AddPanelFragment;
import com.fendavel.irisco.fregments.MultiPanelFragment;
import com.fendavel.irisco.fregments.SecurityScreenFragment;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.utils.ControlPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Several panels per user, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPanelTest {

    /**
     * A new server and accounts file for each test. Stored panels are left to TestApp's reset
     * inside the rule.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Builds a saved-panel record. The image is a multi_panel_icon name, and the panel id is the
     * one the server uses for that account: 1001 for demo and 1002 for cottage, as the assertions
     * show.
     */
    private static ControlPanel panel(String user, String password, String pin, String image, String panelId) {
        ControlPanel panel = new ControlPanel();
        panel.setUsername(user);
        panel.setPassword(password);
        panel.setPincode(pin);
        panel.setImage(image);
        panel.setPanelId(panelId);
        return panel;
    }

    /**
     * Stores a panel through addMigratedPanel with callbacks that ignore the outcome. Tests
     * therefore see the result only through later reads from MultiPanelManager.
     */
    private static void save(ControlPanel panel) {
        new MultiPanelManager(TestApp.app()).addMigratedPanel(panel, false, new MultiPanelManager.MultiPanelManagerListener() {
            @Override
            public void onMultiPanelActionDone() {
            }

            @Override
            public void onMultiPanelActionFailed(String error, Object data) {
            }
        });
    }

    /**
     * Cottage's record as a correct one, with its real password, PIN 5678 and panel id 1002.
     */
    static void saveCottage() {
        save(panel("cottage", "cottage1234", "5678", "multi_panel_icon2", "1002"));
    }

    /**
     * Opens the panels screen from the options menu. The selection must report handled and show a
     * MultiPanelFragment titled PANELS.
     */
    private static MultiPanelFragment openPanels(MainScreen mainScreen) {
        assertTrue(mainScreen.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemMultiPanel)));
        Fragment shown = MainScreenTest.shownFragment(mainScreen);
        assertTrue(shown instanceof MultiPanelFragment);
        assertEquals("PANELS", MainScreenTest.title(mainScreen));
        return (MultiPanelFragment) shown;
    }

    /**
     * The panels screen's rows: its list, message first when there is one, then a row per
     * account, then the add button.
     */
    private static LinearLayout rows(Fragment panels) {
        // The fragment's root holds the rows layout as its first child.
        return (LinearLayout) ((ViewGroup) panels.getView()).getChildAt(0);
    }

    /**
     * Only LinearLayout rows are compared, so the leading message row is passed over. Returns the
     * first row whose second child shows the user name, or null if there is none.
     */
    private static View rowOf(Fragment panels, String user) {
        LinearLayout rows = rows(panels);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof LinearLayout && user.equals(((TextView) ((LinearLayout) row).getChildAt(1)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Clicks a button that opens the add or edit form and returns the form fragment that replaced
     * the list.
     */
    private static AddPanelFragment openForm(MainScreen mainScreen, View button) {
        button.performClick();
        Fragment shown = MainScreenTest.shownFragment(mainScreen);
        assertTrue(shown instanceof AddPanelFragment);
        return (AddPanelFragment) shown;
    }

    /**
     * The form uses the login screen's field ids, looked up inside the form fragment's view.
     */
    private static void submit(Fragment form, String user, String password, String pin) {
        ((EditText) form.getView().findViewById(R.id.login_username)).setText(user);
        ((EditText) form.getView().findViewById(R.id.login_password)).setText(password);
        ((EditText) form.getView().findViewById(R.id.login_password_code)).setText(pin);
        form.getView().findViewById(R.id.login_ok_btn).performClick();
    }

    /**
     * Dismisses the alert so that the next submit raises a new one, which awaitAlert can then
     * find.
     */
    private static String awaitError() throws InterruptedException {
        AlertDialog dialog = TestApp.awaitAlert();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void panelIconKeepsItsColourAfterTheMenuTintsIt() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // The menu's multi-panel icon carries a colour filter, but the demo row's icon on the
        // panels screen must have none.
        assertNotNull(shadowOf(mainScreen).getOptionsMenu().findItem(R.id.menuItemMultiPanel).getIcon().getColorFilter());
        ImageView icon = rowOf(openPanels(mainScreen), "demo").findViewById(R.id.imageViewPanelIcon);
        assertNull(icon.getDrawable().getColorFilter());
    }

    @Test
    public void addingAPanelStoresItAndReturnsToTheList() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        MultiPanelFragment panels = openPanels(mainScreen);
        assertNotNull(rowOf(panels, "demo"));
        LinearLayout rows = rows(panels);
        // The add button is the last row. Child 3 of the icon strip selects multi_panel_icon3, as
        // the saved image confirms.
        AddPanelFragment form = openForm(mainScreen, rows.getChildAt(rows.getChildCount() - 1));
        ((ViewGroup) form.getView().findViewById(R.id.add_panel_icons)).getChildAt(3).performClick();
        submit(form, "cottage", "cottage1234", "5678");

        // Success returns to the panels list. The new panel is stored with the server's id 1002
        // and the chosen icon and PIN, while demo stays signed in.
        assertTrue(TestApp.await(() -> MainScreenTest.shownFragment(mainScreen) instanceof MultiPanelFragment));
        ControlPanel saved = new MultiPanelManager(mainScreen).getPanelForUser("cottage");
        assertEquals("1002", saved.getPanelId());
        assertEquals("multi_panel_icon3", saved.getImage());
        assertEquals("5678", saved.getPincode());
        assertNotNull(rowOf(MainScreenTest.shownFragment(mainScreen), "cottage"));
        assertEquals("demo", RGUser.getInstance().getUserName());
    }

    @Test
    public void panelFormRefusesEachCase() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        saveCottage();
        LinearLayout rows = rows(openPanels(mainScreen));
        AddPanelFragment form = openForm(mainScreen, rows.getChildAt(rows.getChildCount() - 1));

        // The cases in this order: empty user, empty password, empty PIN, a user already saved,
        // the user signed in, then a password the server rejects. None of them saves anything, so
        // only cottage remains.
        submit(form, "", "x", "1");
        assertEquals(mainScreen.getString(R.string.enter_correct_username), awaitError());
        submit(form, "new", "", "1");
        assertEquals(mainScreen.getString(R.string.enter_correct_password), awaitError());
        submit(form, "new", "x", "");
        assertEquals(mainScreen.getString(R.string.enter_correct_pincode), awaitError());
        submit(form, "cottage", "x", "1");
        assertEquals(mainScreen.getString(R.string.user_exists_error), awaitError());
        submit(form, "demo", "x", "1");
        assertEquals(mainScreen.getString(R.string.user_exists_error), awaitError());
        submit(form, "new", "wrong", "1");
        assertEquals(mainScreen.getString(R.string.please_re_login_to_verify_your_password), awaitError());
        assertEquals(1, new MultiPanelManager(mainScreen).getAllPanels().size());

        // Thirteen more records make 14 saved panels. The next entry is refused with
        // too_many_panels_error, and the form stays shown.
        for (int i = 0; i < 13; i++) {
            save(panel("user" + i, "p", "1", "multi_panel_icon0", "9" + i));
        }
        submit(form, "new", "x", "1");
        assertEquals(mainScreen.getString(R.string.too_many_panels_error), awaitError());
        assertTrue(MainScreenTest.shownFragment(mainScreen) instanceof AddPanelFragment);
    }

    @Test
    public void wrongPinOfANewPanelShowsItsText() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        LinearLayout rows = rows(openPanels(mainScreen));
        // The password is right but PIN 0000 is wrong, so the rejected-request text appears and
        // nothing is stored for cottage.
        submit(openForm(mainScreen, rows.getChildAt(rows.getChildCount() - 1)), "cottage", "cottage1234", "0000");
        assertEquals(mainScreen.getString(R.string.error_ASCPAuthRejectedRequest), awaitError());
        assertNull(new MultiPanelManager(mainScreen).getPanelForUser("cottage"));
    }

    @Test
    public void editingKeepsTheUserName() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        saveCottage();
        LinearLayout row = (LinearLayout) rowOf(openPanels(mainScreen), "cottage");
        // Child 2 of a panel row opens its edit form with the user name filled in and disabled.
        // Choosing icon 4 and pressing OK updates the one record instead of adding a second.
        AddPanelFragment form = openForm(mainScreen, row.getChildAt(2));
        EditText user = form.getView().findViewById(R.id.login_username);
        assertEquals("cottage", user.getText().toString());
        assertFalse(user.isEnabled());
        ((ViewGroup) form.getView().findViewById(R.id.add_panel_icons)).getChildAt(4).performClick();
        form.getView().findViewById(R.id.login_ok_btn).performClick();

        assertTrue(TestApp.await(() -> MainScreenTest.shownFragment(mainScreen) instanceof MultiPanelFragment));
        List<ControlPanel> saved = new MultiPanelManager(mainScreen).getAllPanels();
        assertEquals(1, saved.size());
        assertEquals("cottage", saved.get(0).getUsername());
        assertEquals("multi_panel_icon4", saved.get(0).getImage());
    }

    @Test
    public void switchingFromThePanelsScreen() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        saveCottage();
        // Clicking a saved row switches accounts. Cottage signs in with its stored PIN, and demo
        // moves into storage with id 1001 and its password. Cottage leaves storage, and the drawer
        // is rebuilt to cottage's six items.
        rowOf(openPanels(mainScreen), "cottage").performClick();

        assertTrue(TestApp.await(() -> MainScreenTest.shownFragment(mainScreen) instanceof SecurityScreenFragment));
        assertEquals("cottage", RGUser.getInstance().getUserName());
        assertEquals("5678", RGSystem.getInstance().getPinCode());
        assertEquals(RGSystem.SystemStatusCode.ARMED, RGSystem.getInstance().getSystemStatusCode());
        ControlPanel previous = new MultiPanelManager(mainScreen).getPanelForUser("demo");
        assertEquals("1001", previous.getPanelId());
        assertEquals("demo1234", previous.getPassword());
        assertNull(new MultiPanelManager(mainScreen).getPanelForUser("cottage"));
        ListView menu = mainScreen.findViewById(R.id.list_slidermenu);
        assertEquals(6, menu.getAdapter().getCount());
    }

    @Test
    public void failedSwitchRestoresTheSignedInAccount() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // The saved password is one the server refuses. The switch fails with the re-login text
        // and demo is signed in again, which is awaited through a non-null system status. Storage
        // is unchanged: cottage keeps its changed password and demo has no record.
        save(panel("cottage", "changed", "5678", "multi_panel_icon2", "1002"));
        rowOf(openPanels(mainScreen), "cottage").performClick();

        assertEquals(mainScreen.getString(R.string.please_re_login_to_verify_your_password), awaitError());
        assertTrue(TestApp.await(() -> RGSystem.getInstance().getSystemStatus() != null));
        assertEquals("demo", RGUser.getInstance().getUserName());
        assertEquals("1234", RGSystem.getInstance().getPinCode());
        assertEquals(RGSystem.SystemStatusCode.DISARMED, RGSystem.getInstance().getSystemStatusCode());
        assertEquals("changed", new MultiPanelManager(mainScreen).getPanelForUser("cottage").getPassword());
        assertNull(new MultiPanelManager(mainScreen).getPanelForUser("demo"));
    }

    @Test
    public void notificationOfASavedPanelOffersTheSwitch() throws Exception {
        TestApp.storeAccount(null, "demo", "demo1234", "1234");
        saveCottage();
        // A notification intent carrying cottage's panel id 1002, an alarm text and a priority.
        // Opening MainScreen with it offers a switch that names cottage and quotes the text.
        Intent notification = new Intent(TestApp.app(), MainScreen.class)
                .putExtra("com.fendavel.irisco.notification_message_cp_key", "1002")
                .putExtra("com.fendavel.irisco.notification_message_text_key", "Alarm in the cottage")
                .putExtra("com.fendavel.irisco.notification_message_priority_key", "2");
        MainScreen mainScreen = TestApp.open(MainScreen.class, notification);
        AlertDialog offer = TestApp.lastAlert();
        assertTrue(offer.isShowing());
        assertEquals(mainScreen.getString(R.string.multi_panel_title, "cottage"), shadowOf(offer).getTitle().toString());
        assertEquals(mainScreen.getString(R.string.multi_panel_message, "Alarm in the cottage", "cottage"),
                shadowOf(offer).getMessage().toString());

        // Accepting the offer switches to cottage. Demo appearing among the saved panels is the
        // sign that the swap has finished.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.await(() -> new MultiPanelManager(mainScreen).getPanelForUser("demo") != null));
        assertEquals("cottage", RGUser.getInstance().getUserName());
        assertEquals(RGSystem.SystemStatusCode.ARMED, RGSystem.getInstance().getSystemStatusCode());
    }

    @Test
    public void failedStartWithSavedPanelsOffersThePanels() throws Exception {
        // Demo's panel is offline at start and a saved panel exists. Instead of only an error, the
        // launch goes to PanelsActivity, whose first row is a message naming demo and the
        // lost-connection reason.
        cloud.changeAccount(0, "Online", false);
        TestApp.storeAccount(null, "demo", "demo1234", "1234");
        saveCottage();
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        Intent next = TestApp.nextActivity();
        assertEquals(PanelsActivity.class.getName(), next.getComponent().getClassName());
        PanelsActivity panelsActivity = TestApp.open(PanelsActivity.class, next);
        Fragment panels = panelsActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        String message = ((TextView) rows(panels).getChildAt(0)).getText().toString();
        assertEquals(panelsActivity.getString(R.string.choose_another_panel_message, "demo",
                panelsActivity.getString(R.string.error_ASCPLostConnection)), message);

        // Choosing cottage from that screen starts MainScreen signed in as cottage.
        rowOf(panels, "cottage").performClick();
        next = TestApp.nextActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("cottage", RGUser.getInstance().getUserName());
    }

    @Test
    public void logoutLogsOutEverySavedPanel() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        saveCottage();
        ListView menu = mainScreen.findViewById(R.id.list_slidermenu);
        // With a saved panel present, logout asks with multi_panel_logout_message. It then sends
        // LogoutEx for the saved cottage first and for demo second, and empties storage.
        MainScreenTest.pick(mainScreen, menu.getAdapter().getCount() - 1);
        AlertDialog dialog = TestApp.lastAlert();
        assertEquals(mainScreen.getString(R.string.multi_panel_logout_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = TestApp.nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        List<String> loggedOut = new ArrayList<>();
        for (org.json.JSONObject request : cloud.server.requests("LogoutEx")) {
            loggedOut.add(request.getString("UserName"));
        }
        assertEquals(List.of("cottage", "demo"), loggedOut);
        assertTrue(new MultiPanelManager(mainScreen).getAllPanels().isEmpty());
    }

    /**
     * Splits a provider record on commas and Base64-decodes each part as UTF-8. The assertions
     * read the parts as user, image, password, PIN and panel id.
     */
    private static String[] fields(String panel) {
        String[] split = panel.split(",");
        String[] decoded = new String[split.length];
        for (int i = 0; i < split.length; i++) {
            decoded[i] = new String(Base64.decode(split[i], Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        return decoded;
    }

    /**
     * Sets this app's signature, installs a controller package signed with the given value and
     * runs the Fetch command. It waits for the service to stop itself, then returns the broadcast
     * with the panels action, or null if none was sent.
     */
    private Intent runProviderService(String signature) throws Exception {
        TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        saveCottage();
        // This app's own signature. The tests expect a controller carrying the same signature to
        // receive the panels, and one carrying a different signature to receive nothing.
        shadowOf(TestApp.app().getPackageManager()).getInternalMutablePackageInfo(TestApp.app().getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        android.content.pm.PackageInfo controller = packageInfo("com.fendavel.free4controller");
        controller.signatures = new Signature[] {new Signature(signature)};
        shadowOf(TestApp.app().getPackageManager()).installPackage(controller);
        PanelProviderService service = Robolectric.buildService(PanelProviderService.class,
                new Intent("com.homeguard.panelprovider.action.Fetch")).create().startCommand(0, 1).get();
        assertTrue(TestApp.await(() -> shadowOf(service).isStoppedBySelf()));
        for (Intent broadcast : shadowOf(TestApp.app()).getBroadcastIntents()) {
            if ("com.irisco.panels".equals(broadcast.getAction())) {
                return broadcast;
            }
        }
        return null;
    }

    /**
     * A bare PackageInfo holding only a package name. The caller adds signatures before installing
     * it.
     */
    private static android.content.pm.PackageInfo packageInfo(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        return info;
    }

    @Test
    public void providerServiceHandsThePanelsOnAndLogsThemOut() throws Exception {
        // With matching signatures, the broadcast targets the controller's package. It carries the
        // server address, the signed-in demo panel and the one saved panel, after which both
        // accounts are logged out.
        Intent broadcast = runProviderService("0a0b");
        assertEquals("com.fendavel.free4controller", broadcast.getPackage());
        ProviderData data = (ProviderData) broadcast.getSerializableExtra(Intent.EXTRA_TEXT);
        assertEquals(cloud.server.getAddress(), data.getUrl());
        assertEquals(List.of("demo", "multi_panel_icon0", "demo1234", "1234", "1001"), List.of(fields(data.getLoggedInPanel())));
        assertEquals(1, data.getPanels().size());
        assertEquals(List.of("cottage", "multi_panel_icon2", "cottage1234", "5678", "1002"), List.of(fields((String) data.getPanels().get(0))));
        assertTrue(TestApp.await(() -> cloud.server.requests("LogoutEx").size() == 2));
    }

    @Test
    public void providerServiceSendsNothingOnAPublicCloud() throws Exception {
        // A top-level public flag in the server data stops the hand-off: no broadcast is sent and
        // no account is logged out.
        cloud.change("public", true);
        assertNull(runProviderService("0a0b"));
        assertTrue(cloud.server.requests("LogoutEx").isEmpty());
    }

    @Test
    public void providerServiceSendsNothingToAControllerSignedByAnother() throws Exception {
        // A controller signed with a different value also gets nothing. The LogoutEx check follows
        // TestApp.settle, so pending work has run before the list is read.
        assertNull(runProviderService("0c0d"));
        TestApp.settle();
        assertTrue(cloud.server.requests("LogoutEx").isEmpty());
    }
}
