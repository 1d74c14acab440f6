/*
 * Reacts to connectivity broadcasts. When a network is up it closes DialogManager's dialog; when
 * none is, it shows the no-connection error dialog on the main screen.
 */
package com.fendavel.irisco.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendavel.irisco.MainScreen;
import com.fendavel.irisco.R;
import com.fendavel.irisco.dialogs.DialogManager;

/**
 * On the main screen, a lost network shows the no-network dialog and its return closes it.
 */
public class ConnectivityActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainScreen mainScreen = SharedState.getInstance().getMainScreen();
        // Nothing happens unless a main screen is registered in SharedState and still alive, and
        // DialogManager exists.
        if (mainScreen == null || DialogManager.getInstance() == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting already counts as up.
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            DialogManager.getInstance().dismissDialog();
        } else {
            // The dialog's text, button label and icon all come from the main screen's resources.
            DialogManager.getInstance().showErrorDialogWithCancel(mainScreen, null, mainScreen.getString(R.string.no_connection),
                    mainScreen.getString(R.string.ok), mainScreen.getResources().getDrawable(R.drawable.no_network), null);
        }
    }
}
