package com.fendavel.irisco;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fendavel.iriscomodulelib.module.RGSystem;

/**
 * Accounts are made on the cloud's own site: this opens the server address in the browser and
 * closes.
 */
public class RegistrationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RGSystem.getInstance().getElasURL())));
        finish();
    }
}
