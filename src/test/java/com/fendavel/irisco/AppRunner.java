package com.fendavel.irisco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavel.iriscomodulelib.module.DataStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import cloudstandin.CloudServer;

/**
 * Starts the cloud stand-in with the demo accounts, points the app's server address at it, then
 * starts the app under Robolectric and follows the screens it opens, printing each one's title
 * and visible texts and writing a screenshot of it to target/screens. With -Duser, -Dpassword
 * and -Dpin it signs in on the login screen. Not part of the test run:
 * mvn -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        String user = System.getProperty("user");
        CloudServer cloud = new CloudServer(Paths.get("stubs/cloud/accounts.json"), 0);
        DataStorageManager.saveToSharedPreferences(RuntimeEnvironment.getApplication(), "Settings.KEY_SERVICE_URL", cloud.getAddress());
        System.out.println("Cloud stand-in at " + cloud.getAddress());
        Activity activity = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            Intent next = waitForNextActivity(3000);
            show(activity, screen);
            if (next == null && activity instanceof LoginActivity && user != null) {
                ((EditText) activity.findViewById(R.id.login_username)).setText(user);
                ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
                ((EditText) activity.findViewById(R.id.login_password_code)).setText(System.getProperty("pin", ""));
                activity.findViewById(R.id.login_ok_btn).performClick();
                next = waitForNextActivity(20000);
                if (next == null) {
                    show(activity, ++screen);
                }
            }
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        cloud.stop();
    }

    private static Intent waitForNextActivity(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void show(Activity activity, int screen) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName() + ", title \"" + title + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        save(root, screen + "-" + activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), screen + "-dialog");
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println("   " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("   [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}
