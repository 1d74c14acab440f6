/*
 * Covers push handling under Robolectric with a CloudRule server: registration and its retries
 * when offline, the registration id reaching the cloud and coming back on logout, and a push for
 * another saved panel leading to a switch offer. That offer is checked both on the running main
 * screen and through the tapped notification relaunching the app. The file also covers the
 * re-registration sent on a locale change and the registration link on the login screen. Tests
 * that need registration first fake an installed Play services package. The default locale is
 * saved before each test and restored after it, because one test changes it for the whole JVM.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.pushwoosh.PushManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Push registration, pushes and their notifications, the language change and the registration
 * link.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    /**
     * Holds the JVM-wide default locale at the start of a test. tearDown restores it, so the
     * FRANCE default set below does not leak into later tests.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Adds a package with the Play services name to the shadow package manager, so a lookup of
     * that package succeeds.
     */
    private static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(TestApp.app().getPackageManager()).installPackage(playServices);
    }

    @Test
    public void withoutANetworkRegistrationsFailAndAreRetried() throws Exception {
        installPlayServices();
        // A null active network makes the device look offline for the whole test.
        shadowOf((ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        AlertDialog dialog = TestApp.awaitAlert();
        assertEquals(TestApp.app().getString(R.string.push_registration_failed), shadowOf(dialog).getMessage().toString());
        TestApp.settle();
        // The attempt counter is private, so it is read by reflection. After settling it shows 4
        // attempts, and no SendRegistrationID request ever reached the server.
        Field attempts = MainScreen.class.getDeclaredField("mPushWooshRegistrationAtempts");
        attempts.setAccessible(true);
        assertEquals(4, attempts.getInt(mainScreen));
        assertTrue(cloud.server.requests("SendRegistrationID").isEmpty());
    }

    @Test
    public void registrationIdReachesTheCloudAndLogout() throws Exception {
        installPlayServices();
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        assertTrue(TestApp.await(() -> !cloud.server.requests("SendRegistrationID").isEmpty()));
        String id = cloud.server.requests("SendRegistrationID").get(0).getString("RegistrationId");
        assertTrue(id.startsWith("gcm-demo-sender-"));

        // The confirmation raised by this item sends LogoutEx, and that request must carry the
        // same id that was registered.
        MainScreenTest.pickId(mainScreen, 8);
        TestApp.lastAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.await(() -> !cloud.server.requests("LogoutEx").isEmpty()));
        assertEquals(id, cloud.server.requests("LogoutEx").get(0).getString("RegistrationId"));
    }

    /**
     * Saves the cottage panel beside the signed-in demo account, then broadcasts a push whose
     * customData points at another panel. Callers then expect an offer to switch to cottage.
     */
    private static MainScreen pushFromCottage() throws Exception {
        MultiPanelTest.saveCottage();
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        JSONObject push = new JSONObject().put("header", "My Alarm").put("message", "Alarm in the cottage")
                .put("customData", new JSONObject().put("cp", "1002").put("priority", "2"));
        TestApp.app().sendBroadcast(new Intent(PushManager.ACTION_PUSH).putExtra(PushManager.EXTRA_PUSH, push.toString()));
        return mainScreen;
    }

    private static void assertSwitchOffered(MainScreen mainScreen) throws InterruptedException {
        AlertDialog offer = TestApp.awaitAlert();
        // The offer's title is multi_panel_title filled with the panel name, here "cottage".
        assertEquals(mainScreen.getString(R.string.multi_panel_title, "cottage"), shadowOf(offer).getTitle().toString());
    }

    @Test
    public void pushWithTheMainScreenRunningOffersTheSwitch() throws Exception {
        assertSwitchOffered(pushFromCottage());
    }

    @Test
    public void tappedPushNotificationOpensTheAppOfferingTheSwitch() throws Exception {
        pushFromCottage();
        // Idling lets the push receiver post its notification before the notification manager is
        // read.
        TestApp.idle();
        NotificationManager notifications = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Alarm in the cottage", shadowOf(notification).getContentText().toString());
        // Clears the dialogs recorded so far, so that awaitAlert below can only find the offer
        // made by the newly opened screen.
        ShadowDialog.reset();

        // Replays the notification's saved intent into AppLaunchActivity, then opens whatever that
        // activity starts next as the main screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppLaunchActivity.class, tap).setup();
        Intent next = TestApp.nextActivity();
        assertSwitchOffered(TestApp.open(MainScreen.class, next));
    }

    @Test
    public void languageChangeSendsTheNewLocale() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        // The default locale is changed before the broadcast, so the re-registration reads fr_FR.
        // The last recorded request is checked in case earlier ones exist.
        Locale.setDefault(Locale.FRANCE);
        mainScreen.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertTrue(TestApp.await(() -> !cloud.server.requests("SendRegistrationID").isEmpty()));
        List<JSONObject> sent = cloud.server.requests("SendRegistrationID");
        assertEquals("fr_FR", sent.get(sent.size() - 1).getString("Locale"));
        assertEquals("demo", sent.get(sent.size() - 1).getString("UserName"));
    }

    @Test
    public void registrationLinkOpensTheServerAddress() throws Exception {
        Activity login = TestApp.launch();
        login.findViewById(R.id.textViewRegistration).performClick();
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        // Opening RegistrationActivity immediately starts a VIEW of the server's address and
        // finishes itself.
        RegistrationActivity registration = TestApp.open(RegistrationActivity.class, next);
        Intent browser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(cloud.server.getAddress()), browser.getData());
        assertTrue(registration.isFinishing());
    }
}
