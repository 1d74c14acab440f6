/*
 * Checks which end-of-support notice appears, when it appears and what its buttons do, on a
 * private cloud and, after cloud.change("public", true), on a public one. Each test opens a
 * signed-in main screen or the login screen through TestApp against the server held by CloudRule.
 * It then waits for the notice with awaitDialog, because the notice only shows once the cloud has
 * answered. Two tests depend on ordering: the do-not-show choice must outlive TestApp.reset, and
 * the notice is held back while account 0 has the status ALARM.
 */
package com.fendavel.irisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.fendavel.irisco.dialogs.ImportantNoticeDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportPrivateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The end-of-support notices on the main and login screens, on a private and a public cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Supplies cloud.server, whose recorded requests the tests count. Its change and changeAccount
     * calls alter what the server answers, both before a screen opens and while it runs.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Polls until the newest dialog of the given class exists and is showing, then returns that
     * instance. The test fails if await gives up first, and a dialog that has been built but not
     * yet shown keeps the wait going.
     */
    private static Dialog awaitDialog(Class<? extends Dialog> type) throws InterruptedException {
        assertTrue(TestApp.await(() -> TestApp.lastDialog(type) != null && TestApp.lastDialog(type).isShowing()));
        return TestApp.lastDialog(type);
    }

    @Test
    public void privateCloudNoticeLaterGoesOn() throws Exception {
        TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        Dialog notice = awaitDialog(MyElasEndSupportPrivateDialog.class);
        // A non-cancelable notice cannot be closed with back or an outside touch, so it can only
        // be left through its own buttons.
        assertFalse(shadowOf(notice).isCancelable());
        notice.findViewById(R.id.buttonLater).performClick();
        assertFalse(notice.isShowing());
        // Later closes the notice and restarts the app, so the next started activity is
        // AppLaunchActivity.
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(AppLaunchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privateCloudNoticeDoNotShowKeepsItAway() throws Exception {
        TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        Dialog notice = awaitDialog(MyElasEndSupportPrivateDialog.class);
        notice.findViewById(R.id.doNotShowAnymore).performClick();
        notice.dismiss();

        // The count is taken after the reset, so that only the IsPublicCloud checks made by the
        // second opening are awaited.
        TestApp.reset();
        int checks = cloud.server.requests("IsPublicCloud").size();
        TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        // Waiting for two further checks and then settling gives any new notice time to be built.
        // The newest notice still being the old instance proves that none was created.
        assertTrue(TestApp.await(() -> cloud.server.requests("IsPublicCloud").size() == checks + 2));
        TestApp.settle();
        assertTrue(TestApp.lastDialog(MyElasEndSupportPrivateDialog.class) == notice);
    }

    @Test
    public void publicCloudNoticeCannotBeClosedAndOffersTheStore() throws Exception {
        cloud.change("public", true);
        TestApp.openLoadedMainScreen(null, "cottage", "cottage1234", "5678");
        Dialog notice = awaitDialog(MyElasEndSupportDialog.class);
        assertFalse(shadowOf(notice).isCancelable());
        // The download button starts a VIEW intent for the store page, yet the notice stays
        // showing, so there is no way past it.
        notice.findViewById(R.id.buttonDownload).performClick();
        Intent store = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.homeguard", store.getDataString());
        assertTrue(notice.isShowing());
    }

    @Test
    public void noticeWaitsForTheAlarmToEnd() throws Exception {
        cloud.changeAccount(0, "Status", "ALARM");
        MainScreen mainScreen = TestApp.openLoadedMainScreen(null, "demo", "demo1234", "1234");
        assertTrue(TestApp.await(() -> mainScreen.getAlarmManager().isAlarmActivated()));
        // While the alarm is active no notice of either kind has been built yet; it appears only
        // after the status turns to DISARMED.
        assertNull(TestApp.lastDialog(MyElasEndSupportPrivateDialog.class));

        cloud.changeAccount(0, "Status", "DISARMED");
        awaitDialog(MyElasEndSupportPrivateDialog.class);
        assertFalse(mainScreen.getAlarmManager().isAlarmActivated());
    }

    @Test
    public void importantNoticeShowsItsTitle() throws Exception {
        ImportantNoticeDialog notice = new ImportantNoticeDialog(TestApp.launch(), "Notice", "Body", "Open", "Cancel", false);
        notice.show();
        assertEquals("Notice", ((TextView) notice.findViewById(R.id.alertTitle)).getText().toString());
    }

    /**
     * Fakes a connected Wi-Fi network and broadcasts CONNECTIVITY_ACTION, so that the activity's
     * receivers react as if the network had returned.
     */
    private static void networkReturns(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void loginScreenShowsTheNoticeOfItsCloudWhenTheNetworkReturns() throws Exception {
        Activity login = TestApp.launch();
        networkReturns(login);
        awaitDialog(MyElasEndSupportPrivateDialog.class).dismiss();

        // The same login screen asks the cloud again on the next connectivity broadcast, so once
        // the cloud is public it shows the public notice instead.
        cloud.change("public", true);
        networkReturns(login);
        awaitDialog(MyElasEndSupportDialog.class);
    }
}
