package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Push registration, the language change and the registration link.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void pushRegistrationErrorIsRetriedThreeTimes() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        TestApp.settle();
        Field attempts = MainScreen.class.getDeclaredField("mPushWooshRegistrationAtempts");
        attempts.setAccessible(true);
        assertEquals(4, attempts.getInt(mainScreen));
    }

    @Test
    public void withPlayServicesTheFailedRegistrationIsShown() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(TestApp.app().getPackageManager()).installPackage(playServices);
        TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        AlertDialog dialog = TestApp.lastAlert();
        assertTrue(dialog.isShowing());
        assertEquals(TestApp.app().getString(R.string.push_registration_failed), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void languageChangeSendsTheNewLocale() throws Exception {
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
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

        RegistrationActivity registration = TestApp.open(RegistrationActivity.class, next);
        Intent browser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(cloud.server.getAddress()), browser.getData());
        assertTrue(registration.isFinishing());
    }
}
