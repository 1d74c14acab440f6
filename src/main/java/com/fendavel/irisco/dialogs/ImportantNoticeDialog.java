/*
 * Full-screen, non-cancelable notice dialog with a title, a body and one or two buttons. The
 * constructor only stores the texts. onCreate inflates the layout, binds the texts, tags each
 * button with its own constant and routes both clicks to onClick, which dismisses the dialog and
 * calls the matching OnButtonPressedListener method. The update and toggle methods change views
 * that onCreate assigns, so they only take effect once the dialog has been shown.
 */
package com.fendavel.irisco.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendavel.irisco.R;
import com.fendavel.irisco.ui.DesignController;

public class ImportantNoticeDialog extends AlertDialog implements View
        .OnClickListener
{

    /**
     * Tag values that let onClick tell the two buttons apart; they only need to differ from each
     * other.
     */
    private final int POSITIVE_TAG = 0xC4FF;
    private final int NEGATIVE_TAG = 0xC4FE;
    private String title;
    private String body;
    private String positiveText;
    private String negativeText;
    /**
     * Only read in onCreate; while false, the title background is themed.
     */
    private boolean isAlarmDialog;
    private boolean withNegativeButton;

    private TextView bodyView;
    private Button negativeButton;
    private Button positiveButton;

    private OnButtonPressedListener buttonListener;

    public ImportantNoticeDialog(Context context, String title, String body,
                                 String positiveText, String negativeText, boolean
                                         withNegativeButton
    )
    {
        super(context);

        this.title = title;
        this.body = body;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.withNegativeButton = withNegativeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.risco_important_notice_dialog);
        WindowManager.LayoutParams layoutParamas = getWindow().getAttributes();

        // MATCH_PARENT on both axes makes the dialog window fill the screen.
        layoutParamas.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamas.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(layoutParamas);

        // The back key and outside touches do not close it, so only a button click dismisses it.
        setCancelable(false);

        TextView title = (TextView) findViewById(R.id.alertTitle);
        title.setText(this.title);
        bodyView = (TextView) findViewById(R.id.alertBody);

        positiveButton = (Button) findViewById(R.id.alertPositiveButton);
        negativeButton = (Button) findViewById(R.id.alertNegativeButton);

        bodyView.setText(body);

        // Positive button
        positiveButton.setText(positiveText);
        // The int is boxed as an Integer tag, which onClick checks with instanceof before
        // comparing.
        positiveButton.setTag(POSITIVE_TAG);
        positiveButton.setOnClickListener(this);

        // Negative button
        negativeButton.setText(negativeText);
        negativeButton.setTag(NEGATIVE_TAG);
        negativeButton.setOnClickListener(this);

        if (withNegativeButton)
        {
            negativeButton.setVisibility(View.VISIBLE);
        } else
        {
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so the rest of the
            // layout does not shift when the negative button is hidden.
            negativeButton.setVisibility(View.INVISIBLE);
        }

        View alertView = findViewById(R.id.alertView);
        View alertTopView = findViewById(R.id.alertTopView);

        DesignController designController = DesignController.getInstance(getContext());
        if (designController != null)
        {
            designController.setAlertViewBackground(alertView);
            if (!isAlarmDialog)
            {
                designController.setDialogTitleBackground(alertTopView);
            }
        }
    }

    /**
     * Before onCreate the view fields are null and these calls do nothing; a null message also
     * leaves the text unchanged.
     */
    public void updatePositiveMessage(String message)
    {
        if (positiveButton != null && message != null)
        {
            positiveButton.setText(message);
        }
    }

    public void updateNegativeMessage(String message)
    {
        if (negativeButton != null && message != null)
        {
            negativeButton.setText(message);
        }
    }

    public void updateBodyMessage(String message)
    {
        if (bodyView != null && message != null)
        {
            bodyView.setText(message);
        }
    }

    /**
     * negativeButton is assigned in onCreate, so this must be called after the dialog has been
     * shown.
     */
    public void toggleNegativeButton(boolean showNegativeButton)
    {
        this.withNegativeButton = showNegativeButton;
        if (withNegativeButton)
        {
            negativeButton.setVisibility(View.VISIBLE);
        } else
        {
            negativeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set callback when user has pressed one of the alert dialog buttons
     */
    public void setButtonListener(OnButtonPressedListener listener)
    {
        buttonListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // When there is no listener, or the view has no Integer tag, a click only dismisses the
        // dialog.
        Object tag = v.getTag();
        if (tag instanceof Integer && buttonListener != null)
        {
            int buttonIndex = (int) tag;
            // Remove this dialog form screen and notify what user has pressed
            if (buttonIndex == NEGATIVE_TAG)
            {
                dismiss();
                if (buttonListener != null)
                {
                    buttonListener.onNegativeButtonPressed();
                }
            } else if (buttonIndex == POSITIVE_TAG)
            {
                dismiss();
                if (buttonListener != null)
                {
                    buttonListener.onPositiveButtonPressed();
                }
            }
        } else
        {
            // Dismiss the dialog
            dismiss();
        }
    }

    public interface OnButtonPressedListener
    {
        void onPositiveButtonPressed();

        void onNegativeButtonPressed();
    }

}
