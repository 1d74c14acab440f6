package com.fendavel.irisco;

import android.app.Activity;

/**
 * The screen that moves the user to the newer app; this build opens it from nowhere.
 */
public class MyELASMigration extends Activity {
}
