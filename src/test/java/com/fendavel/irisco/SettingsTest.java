/*
 * Robolectric tests of two drawer screens of the main screen, each opened by passing an id to
 * MainScreenTest.pickId and fetched through MainScreenTest.shownFragment. Every test first opens a
 * main screen for the demo account after its data has loaded. The sound test follows one choice
 * all the way: the row click, the picker dialog in the fragment's child manager, shared
 * preferences, the shown label and the SendRegistrationID request that cloud.server records. The
 * alert tests read rows from the notification list's adapter, and one of them builds its account
 * under another package name to get another design.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fendavel.irisco.depricated.NotificationListAdapter;
import com.fendavel.irisco.fregments.NotificationFragment;
import com.fendavel.irisco.fregments.SettingsFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The drawer's Settings (notification sound) and Notifications (alert contacts) screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives the tests cloud.server, whose recorded requests the sound test reads.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void choosingANotificationSound() throws Exception {
        // Null keeps this build's design, and the helper returns only after the account's system
        // data has loaded.
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        MainScreenTest.pickId(mainScreen, 7);
        Fragment settings = MainScreenTest.shownFragment(mainScreen);
        assertTrue(settings instanceof SettingsFragment);
        // The fragment's root is a ViewGroup whose first child is the sound row; its second child
        // shows the current sound, which reads system_default while none is chosen.
        LinearLayout soundRow = (LinearLayout) ((ViewGroup) settings.getView()).getChildAt(0);
        TextView sound = (TextView) soundRow.getChildAt(1);
        assertEquals(mainScreen.getString(R.string.system_default), sound.getText().toString());

        soundRow.performClick();
        // The click only posts the picker's show, so the looper must run before the tagged
        // fragment and its view exist.
        TestApp.idle();
        DialogFragment picker = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("AlertFragmentNotificationSound");
        ListView sounds = picker.getView().findViewById(R.id.listViewNotificationSoundsAlertDialog);
        ListAdapter adapter = sounds.getAdapter();
        // Each row is a ViewGroup holding a CheckBox at child 0 and its name at child 1; five
        // sounds are listed, the first checked, the third (index 2) named light.
        assertEquals(5, adapter.getCount());
        assertTrue(((CheckBox) ((ViewGroup) adapter.getView(0, null, sounds)).getChildAt(0)).isChecked());
        ViewGroup light = (ViewGroup) adapter.getView(2, null, sounds);
        assertEquals(mainScreen.getString(R.string.light), ((TextView) light.getChildAt(1)).getText().toString());
        // Rows are rebuilt from the adapter each time, so these checks see the adapter's state:
        // checking row 2 unchecks row 0, one choice at a time.
        light.getChildAt(0).performClick();
        assertTrue(((CheckBox) ((ViewGroup) adapter.getView(2, null, sounds)).getChildAt(0)).isChecked());
        assertFalse(((CheckBox) ((ViewGroup) adapter.getView(0, null, sounds)).getChildAt(0)).isChecked());
        picker.getView().findViewById(R.id.buttonDoneAlertDialogNotificationSound).performClick();
        // Running the looper after Done lets the choice be saved and the row's label updated.
        TestApp.idle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainScreen);
        assertEquals(mainScreen.getString(R.string.light), preferences.getString("prefnotificationsound", null));
        // Two keys are stored: the sound's display name and its raw resource id as a string.
        assertEquals(String.valueOf(R.raw.light), preferences.getString("prefnotificationsoundfile", null));
        assertEquals(mainScreen.getString(R.string.light), sound.getText().toString());
        // The registration goes out from a worker thread, so await polls for up to ten seconds
        // until the server has one.
        assertTrue(TestApp.await(() -> !cloud.server.requests("SendRegistrationID").isEmpty()));
        JSONObject sent = cloud.server.requests("SendRegistrationID").get(0);
        assertEquals("demo", sent.getString("UserName"));
        assertEquals(String.valueOf(R.raw.light), sent.getString("Sound"));
        assertEquals(Locale.getDefault().toString(), sent.getString("Locale"));
    }

    /**
     * The list fills asynchronously, so the helper waits until the adapter holds exactly count
     * rows, the trailing add row included, and then returns that adapter.
     */
    private static ListAdapter alerts(MainScreen mainScreen, int id, int count) throws InterruptedException {
        MainScreenTest.pickId(mainScreen, id);
        Fragment notifications = MainScreenTest.shownFragment(mainScreen);
        assertTrue(notifications instanceof NotificationFragment);
        ListView list = (ListView) notifications.getView();
        assertTrue(TestApp.await(() -> list.getAdapter().getCount() == count));
        return list.getAdapter();
    }

    /**
     * The icon is matched by the resource id Robolectric recorded when it created the drawable;
     * the event lines are compared as one newline-joined string.
     */
    private static void checkRow(ListAdapter alerts, int position, String contact, int icon, String events) {
        View row = alerts.getView(position, null, null);
        assertEquals(contact, ((TextView) row.findViewById(R.id.contactName)).getText().toString());
        assertEquals(events, ((TextView) row.findViewById(R.id.notificationDescription)).getText().toString());
        ImageView image = row.findViewById(R.id.notificationImage);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alertContactsWithTheirEvents() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // Three contacts plus the add row make four rows.
        ListAdapter alerts = alerts(mainScreen, 6, 4);
        // Each listed event ends with a newline; the icon follows how the contact is reached
        // (email and SMS, SMS only, email only).
        checkRow(alerts, 0, "anna@example.com", R.drawable.notification_email_and_sms_icon, "Alarms\nArm / disarm\nElderly care\n");
        checkRow(alerts, 1, "+10 555 0100", R.drawable.notification_sms_icon, "Alarms\n");
        checkRow(alerts, 2, "ben@example.com", R.drawable.notification_email_icon, "Elderly care\n");
        // The add row sets its icon on contactImage, not on notificationImage.
        View add = alerts.getView(3, null, null);
        assertEquals(mainScreen.getString(R.string.add_notification), ((TextView) add.findViewById(R.id.contactName)).getText().toString());
        assertEquals(R.drawable.notification_user_add_icon,
                shadowOf(((ImageView) add.findViewById(R.id.contactImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alertListWithoutAListShowsTheAddRow() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // Built directly with a null list, the adapter still gives one row, the add row.
        ListAdapter alerts = new NotificationListAdapter(mainScreen, null);
        assertEquals(1, alerts.getCount());
        View add = alerts.getView(0, null, null);
        assertEquals(mainScreen.getString(R.string.add_notification), ((TextView) add.findViewById(R.id.contactName)).getText().toString());
    }

    @Test
    public void falckDesignLeavesOutElderlyCare() throws Exception {
        // The package name picks the other design, in which the notifications entry has drawer id
        // 8 instead of 6.
        MainScreen mainScreen = TestApp.openLoadedMainScreen("com.falckalarmno", "demo", "demo1234", "1234");
        ListAdapter alerts = alerts(mainScreen, 8, 4);
        checkRow(alerts, 0, "anna@example.com", R.drawable.notification_email_and_sms_icon, "Alarms\nArm / disarm\n");
        // Ben's only event was Elderly care, so with it left out his events text is empty.
        checkRow(alerts, 2, "ben@example.com", R.drawable.notification_email_icon, "");
    }
}
