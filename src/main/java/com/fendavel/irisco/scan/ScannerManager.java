/*
 * Starts an external scanner with the SCAN action in QR mode and turns its result into RGSystem's
 * server address. The caller's onActivityResult must pass results for REQUEST_CODE to
 * handleScanResult.
 */
package com.fendavel.irisco.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.fendavel.iriscomodulelib.module.RGSystem;

/**
 * Scans the server address with the barcode scanner app.
 */
public class ScannerManager {

    private static final String TAG = "ScannerManager";
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final int REQUEST_CODE = 31094;

    public static void startScanner(Activity activity) {
        Intent intent = new Intent(SCAN_ACTION);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no barcode scanner installed");
        }
    }

    /**
     * A scanned text becomes the server address.
     */
    public static void handleScanResult(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String contents = data.getStringExtra("SCAN_RESULT");
        // Empty or missing text leaves the current address unchanged.
        if (contents != null && !contents.isEmpty()) {
            RGSystem.getInstance().setElasURL(contents);
        }
    }
}
