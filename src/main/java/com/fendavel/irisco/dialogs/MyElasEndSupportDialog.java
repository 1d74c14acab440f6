/*
 * Shows a full-screen dialog that blocks the screen, with one button that opens a store details
 * page through an ACTION_VIEW intent. onCreate inflates the layout and stretches the window to
 * fill the screen. When the app uses a non-default design controller, it recolors four text views.
 * Back presses and outside taps do not close the dialog.
 */
package com.fendavel.irisco.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DefaultDesignController;
import com.fendavel.irisco.ui.DesignController;

import java.lang.ref.WeakReference;

/**
 * A custom Dialog class designed to represent a "My Elas End Support" dialog with a possibility to press "Download" button.
 *
 */
public class MyElasEndSupportDialog extends AlertDialog {

    /**
     * Assigned in onCreate, so it stays null until the dialog is first shown.
     */
    private Button mButtonDownload;

    /**
     * Constructor. Creates a new {@link MyElasEndSupportDialog}.
     *
     * @param context the Context of the current environment
     */
    public MyElasEndSupportDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myelasendsupport);
        // The attributes object is changed and then written back with setAttributes, which is what
        // applies the full-screen width and height to the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        mButtonDownload = (Button) findViewById(R.id.buttonDownload);
        final TextView textViewEndSupportMyElas = (TextView) findViewById(R.id.textViewMyElasEndSupport);
        final TextView textView1MyElas = (TextView) findViewById(R.id.textViewMyElasStars);
        final TextView textView2MyElas = (TextView) findViewById(R.id.textViewMyElasDownload);
        final TextView textView3MyElas = (TextView) findViewById(R.id.textViewMyElasDownload2);

        DesignController designController = DesignController.getInstance(getContext());

        // Only a custom design controller recolors the texts; with the default controller, or with
        // none, the colors from the layout stay as they are.
        if (designController != null && !(designController instanceof DefaultDesignController)) {
            designController.setGeneralTextColor(textViewEndSupportMyElas);
            designController.setGeneralTextColor(textView1MyElas);
            designController.setGeneralTextColor(textView2MyElas);
            designController.setGeneralTextColor(textView3MyElas);
        }

        // The listener holds the context weakly, so an open dialog does not keep it alive; if the
        // context has been collected, the click does nothing.
        final WeakReference<Context> weakActivity = new WeakReference<>(getContext());
        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context Ctx = weakActivity.get();
                if (Ctx == null) {
                    return;
                }
                // A market: URI with ACTION_VIEW asks the store app to open the details page for
                // the named package.
                Ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.homeguard")));
            }
        });

        // Back presses and outside taps do not close the dialog.
        setCancelable(false);
    }
}
