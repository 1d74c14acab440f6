/*
 * Checks how DialogManager.showErrorDialog turns raw error strings into dialog messages and how it
 * picks a title. Each test runs on a freshly launched login screen with the cloud server running.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.fendavel.irisco.dialogs.DialogManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
    }

    /**
     * Shows an error under the title "Title" and runs pending work. It then checks that the title
     * was kept and returns the message that was shown.
     */
    private String shown(String errorMessage) {
        DialogManager.getInstance().showErrorDialog(activity, errorMessage, "Title");
        TestApp.idle();
        AlertDialog dialog = TestApp.lastAlert();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void errorMessagesAreMapped() {
        // Empty and null both give the unknown-error text, and a connection reset gives its own
        // text. The authentication-challenge error and HTTP 401 both give the re-login prompt, and
        // any other message is shown unchanged.
        assertEquals(activity.getString(R.string.unknown_error_message), shown(""));
        assertEquals(activity.getString(R.string.unknown_error_message), shown(null));
        assertEquals(activity.getString(R.string.econnreset_error_message), shown("recvfrom failed: ECONNRESET (Connection reset by peer)"));
        String relogin = activity.getString(R.string.please_re_login_to_verify_your_password);
        assertEquals(relogin, shown("No authentication challenges found"));
        assertEquals(relogin, shown("HTTP request failed, HTTP status: 401"));
        assertEquals("Connection refused", shown("Connection refused"));
    }

    @Test
    public void errorTitleFallsBackToGeneralError() {
        // With a null title the dialog falls back to the general_error string.
        DialogManager.getInstance().showErrorDialog(activity, "Connection refused", null);
        TestApp.idle();
        assertEquals(activity.getString(R.string.general_error),
                shadowOf(TestApp.lastAlert()).getTitle().toString());
    }
}
