/*
 * Robolectric tests of the app's start and login screen. TestApp.launch sets up AppLaunchActivity
 * and opens whatever activity it starts; with no stored account that is LoginActivity. The other
 * tests work on that login screen: the check of empty fields, the custom server address dialog
 * from the options menu, and a QR scan that sets RGSystem's server address once the camera
 * permission has been granted.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Switch;

import com.fendavel.irisco.dialogs.CustomizedURLDialog;
import com.fendavel.iriscomodulelib.module.RGSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void startWithoutStoredAccountOpensLogin() throws Exception {
        // No account is stored at the start of a test, so the launcher must go to login.
        assertTrue(TestApp.launch() instanceof LoginActivity);
    }

    @Test
    public void loginMarksEachEmptyField() throws Exception {
        Activity login = TestApp.launch();
        EditText user = login.findViewById(R.id.login_username);
        EditText password = login.findViewById(R.id.login_password);
        EditText pin = login.findViewById(R.id.login_password_code);

        // With all three fields empty, a single click sets an error on each of them.
        login.findViewById(R.id.login_ok_btn).performClick();
        assertEquals(login.getString(R.string.enter_correct_username), user.getError().toString());
        assertEquals(login.getString(R.string.enter_correct_password), password.getError().toString());
        assertEquals(login.getString(R.string.enter_correct_pincode), pin.getError().toString());

        // The errors are cleared by hand so that the next click's checks see only the errors it
        // sets itself.
        user.setError(null);
        password.setError(null);
        pin.setError(null);
        user.setText("demo");
        // The password stays empty, so only that field should be flagged.
        pin.setText("1234");
        login.findViewById(R.id.login_ok_btn).performClick();
        assertNull(user.getError());
        assertNull(pin.getError());
        assertEquals(login.getString(R.string.enter_correct_password), password.getError().toString());
        // launch already took the login's own intent off the queue, so null here means the failed
        // check started no screen.
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    public void addressDialogSavesCustomAddressAndRestoresDefault() throws Exception {
        Activity login = TestApp.launch();
        String custom = "https://panels.example.org";

        CustomizedURLDialog dialog = openAddressDialog(login);
        Switch custom_switch = dialog.findViewById(R.id.deviceOnOffButton);
        // The test expects the custom-address switch to be checked when the dialog first opens,
        // with the address field editable.
        assertTrue(custom_switch.isChecked());
        ((EditText) dialog.findViewById(R.id.customizedUrlText)).setText(custom);
        // Saving closes the dialog and makes RGSystem use the custom URL and no longer report the
        // default.
        dialog.findViewById(R.id.alertPositiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(custom, RGSystem.getInstance().getElasURL());
        assertFalse(RGSystem.getInstance().isElasUrlDefault());

        dialog = openAddressDialog(login);
        EditText address = dialog.findViewById(R.id.customizedUrlText);
        assertEquals(custom, address.getText().toString());
        ((Switch) dialog.findViewById(R.id.deviceOnOffButton)).setChecked(false);
        assertEquals(login.getString(R.string.elas_url), address.getText().toString());
        assertFalse(address.isEnabled());
        dialog.findViewById(R.id.alertPositiveButton).performClick();
        assertTrue(RGSystem.getInstance().isElasUrlDefault());
    }

    /**
     * The menu item is built directly and handed to the activity, which must report it handled;
     * running the looper lets the dialog show, and lastDialog picks the newest one of that class.
     */
    private static CustomizedURLDialog openAddressDialog(Activity login) {
        MenuItem item = new RoboMenuItem(R.id.customized_url_item);
        assertTrue(login.onOptionsItemSelected(item));
        TestApp.idle();
        return TestApp.lastDialog(CustomizedURLDialog.class);
    }

    @Test
    public void scannedAddressBecomesServerAddress() throws Exception {
        Activity login = TestApp.launch();
        ShadowActivity shadow = shadowOf(login);

        ((LoginActivity) login).onScanButtonClick();
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        TestApp.idle();
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scan is started for a result under request code 31094.
        assertEquals(31094, scan.requestCode);

        // A cancelled scan is ignored even though it carries a result, so the address stays at
        // cloud.server's.
        shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent().putExtra("SCAN_RESULT", "https://ignored.example.org"));
        assertEquals(cloud.server.getAddress(), RGSystem.getInstance().getElasURL());
        // An accepted scan's SCAN_RESULT extra becomes the new server address.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://scanned.example.org"));
        assertEquals("https://scanned.example.org", RGSystem.getInstance().getElasURL());
    }
}
