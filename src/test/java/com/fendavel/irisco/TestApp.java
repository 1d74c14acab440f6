package com.fendavel.irisco;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.dialogs.ImportantNoticeDialog;
import com.fendavel.irisco.dialogs.MyElasEndDialog;
import com.fendavel.irisco.dialogs.MyElasEndPrivateDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportDialog;
import com.fendavel.irisco.dialogs.MyElasEndSupportPrivateDialog;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.iriscomodulelib.module.DataStorageManager;
import com.fendavel.iriscomodulelib.module.OnSystemReadyListener;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.pushwoosh.PushManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudServer;

/**
 * Helpers of the screen tests: a fresh app state, the cloud stand-in on a copy of the demo
 * accounts, and waiting for the app's worker threads.
 */
final class TestApp {

    private TestApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric keeps static fields between tests: the app's singletons start anew, the last
     * one's status polling stopped.
     */
    static void reset() throws Exception {
        if (RGSystem.getInstance() != null) {
            RGSystem.getInstance().stopAutoStatusRefresh();
        }
        setStatic(RGUser.class, "instance", null);
        setStatic(RGSystem.class, "instance", null);
        setStatic(DialogManager.class, "MANAGER", null);
        setStatic(PushManager.class, "instance", null);
        DesignController.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The stand-in on a copy of stubs/cloud/accounts.json, which a test may change; the app's
     * server address points at it.
     */
    static CloudServer startCloud(Path accounts) throws IOException {
        Files.copy(Paths.get("stubs/cloud/accounts.json"), accounts);
        CloudServer cloud = new CloudServer(accounts, 0);
        DataStorageManager.saveToSharedPreferences(app(), "Settings.KEY_SERVICE_URL", cloud.getAddress());
        return cloud;
    }

    /**
     * The last alert the app showed, not counting the end-of-support and important notices,
     * which show beside the screens' own dialogs.
     */
    static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof MyElasEndDialog || dialog instanceof MyElasEndPrivateDialog
                    || dialog instanceof MyElasEndSupportDialog || dialog instanceof MyElasEndSupportPrivateDialog
                    || dialog instanceof ImportantNoticeDialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The last alert the app showed with a message, waited for.
     */
    static AlertDialog awaitAlert() throws InterruptedException {
        assertTrue(await(() -> lastAlert() != null && lastAlert().isShowing() && shadowOf(lastAlert()).getMessage() != null
                && shadowOf(lastAlert()).getMessage().length() > 0));
        return lastAlert();
    }

    static <T extends Dialog> T lastDialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds, for at
     * most ten seconds.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Lets a second of the app's work, on the main looper and its workers, go on.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The next activity the app starts, waited for.
     */
    static Intent nextActivity() throws InterruptedException {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * A stored account, as signing in leaves it; the design follows the given package name
     * (null: this build's).
     */
    static void storeAccount(final String packageName, String user, String password, String pin) {
        Context context = packageName == null ? app() : new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        DialogManager.initialize();
        RGUser.initialize(app());
        RGSystem.initialize(context, app().getString(R.string.elas_url), app().getString(R.string.default_police_number));
        RGUser.getInstance().setUserName(user);
        RGUser.getInstance().setPassword(password);
        RGSystem.getInstance().setPinCode(pin);
    }

    /**
     * The main screen of a stored account without loaded data: no panel status.
     */
    static MainScreen openMainScreen(String packageName, String user, String password, String pin) {
        storeAccount(packageName, user, password, pin);
        return open(MainScreen.class, null);
    }

    /**
     * The main screen after the account's data has loaded, as after signing in.
     */
    static MainScreen openLoadedMainScreen(String packageName, String user, String password, String pin) throws InterruptedException {
        storeAccount(packageName, user, password, pin);
        final CountDownLatch loaded = new CountDownLatch(1);
        RGSystem.getInstance().loadInitialSystemData(new OnSystemReadyListener() {
            @Override
            public void onBasicDataLoad() {
            }

            @Override
            public void onSystemDataLoad() {
                loaded.countDown();
            }

            @Override
            public void onSystemDataLoadFailed(String errorMessage, boolean answered) {
            }
        });
        if (!loaded.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the account's data did not load");
        }
        return open(MainScreen.class, null);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app from its launcher and opens the screen it goes to.
     */
    static Activity launch() throws Exception {
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        Intent next = nextActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }
}
