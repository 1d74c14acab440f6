/*
 * Holds the form for adding a control panel or editing one: username, password and pincode fields,
 * plus a row of icon views whose tags name the panel image. Passing a panel to the constructor
 * turns on edit mode; after the fragment is recreated, onCreateView rebuilds edit mode and the
 * panel from the bundle that onSaveInstanceState wrote. On submit, addPanel copies the fields into
 * the panel, checks them with checkIfCanAddPanel and hands the panel to MultiPanelManager, with
 * this fragment as listener. The callbacks then either go back or show an error. The toolbar home
 * button and the hardware back key share one path: hide the keyboard, reset the title to the
 * panels screen, then call the activity's back handling.
 */
package com.fendavel.irisco.fregments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendavel.irisco.R;
import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.utils.SharedState;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.MultiPanelManager;
import com.fendavel.iriscomodulelib.module.RGUser;
import com.fendavel.iriscomodulelib.utils.ControlPanel;

@SuppressLint("NewApi")
public class AddPanelFragment extends Fragment
        implements MultiPanelManager.MultiPanelManagerListener {

    /**
     * Bundle keys for restoring edit mode; the panel keys are written only while editing.
     */
    private static final String kIsEdit = "isedit";
    private static final String kPanelUsername = "panelusername";
    private static final String kPanelPassword = "panelpassword";
    private static final String kPanelPincode = "panelpincode";
    private static final String kPanelImage = "panelimage";
    private static final String kPanelPanelId = "panelpanelid";
    /**
     * Image name used when the user has not picked an icon.
     */
    private static final String kPanel_default_image = "multi_panel_icon0";

    private EditText usernameTextView;
    private EditText passwordTextView;
    private EditText pincodeTextView;

    private LinearLayout iconsLayout;
    private ControlPanel panel;
    /**
     * In edit mode the username is locked, the button reads "save", and the panel-count and
     * duplicate-user checks are skipped.
     */
    private boolean isEdit = false;

    /**
     * isEdit follows the argument, not the field. A null argument gives a new empty ControlPanel
     * in add mode. A non-null argument is edited in place, so the form changes the caller's
     * object.
     */
    public AddPanelFragment(ControlPanel panel) {
        super();
        this.panel = panel;
        if (this.panel == null) {
            this.panel = new ControlPanel();
        }
        isEdit = (panel != null);
    }

    /**
     * Leaves panel null and isEdit false; only a restore in onCreateView fills them in.
     */
    public AddPanelFragment() {
        super();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button acts like back; any other item returns false so other handlers can
        // take it.
        if (item.getItemId() == android.R.id.home) {
            backButtonWasPressed();
            return true;
        }
        return false;
    }

    private void backButtonWasPressed() {
        // The field that has focus, defaulting to the username field, only supplies the window
        // token needed to hide the keyboard.
        View currentView = usernameTextView;
        if (passwordTextView.hasFocus()) {
            currentView = passwordTextView;
        } else if (pincodeTextView.hasFocus()) {
            currentView = pincodeTextView;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        // The activity title and SharedState's title resource are both set, so they agree after
        // going back to the panels screen.
        getActivity().setTitle(getString(R.string.panels));
        SharedState.setActionBarTitleStringResourceId(R.string.panels);

        getActivity().onBackPressed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login, container, false);
        Button addPanelButton = (Button) view.findViewById(R.id.login_ok_btn);

        addPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPanel(v);
            }
        });
        usernameTextView = (EditText) view.findViewById(R.id.login_username);
        passwordTextView = (EditText) view.findViewById(R.id.login_password);
        pincodeTextView = (EditText) view.findViewById(R.id.login_password_code);

        // Each field hides the soft keyboard when it loses focus.
        usernameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        passwordTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        pincodeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });


        // After recreation, isEdit comes from the bundle. A ControlPanel is created if the field
        // is null, for example after the no-arg constructor. Its values are copied from the bundle
        // only in edit mode.
        if (savedInstanceState != null) {
            isEdit = savedInstanceState.getBoolean(kIsEdit);
            if (panel == null) {
                panel = new ControlPanel();
            }
            if (isEdit) {
                panel.setUsername(savedInstanceState.getString(kPanelUsername));
                panel.setPassword(savedInstanceState.getString(kPanelPassword));
                panel.setPincode(savedInstanceState.getString(kPanelPincode));
                panel.setImage(savedInstanceState.getString(kPanelImage));
                panel.setPanelId(savedInstanceState.getString(kPanelPanelId));
            }
        }

        if (isEdit) {
            usernameTextView.setText(panel.getUsername());
            passwordTextView.setText(panel.getPassword());
            pincodeTextView.setText(panel.getPincode());
            // In edit mode the username cannot be changed. If the panel's username matches the
            // signed-in RGUser, the password and pincode are locked as well.
            usernameTextView.setEnabled(false);
            if (panel.getUsername().equals(RGUser.getInstance().getUserName())) {
                passwordTextView.setEnabled(false);
                pincodeTextView.setEnabled(false);
            }
            addPanelButton.setText(getString(R.string.save));
        } else {
            addPanelButton.setText(getString(R.string.add_panel));
        }

        view.findViewById(R.id.add_panel_extention).setVisibility(View.VISIBLE);

        iconsLayout = (LinearLayout) view.findViewById(R.id.add_panel_icons);
        for (int n = 0; n < iconsLayout.getChildCount(); n++) {
            final View icon = iconsLayout.getChildAt(n);
            // The icon whose index matches the panel's image index gets the highlight; for
            // example, index 2 highlights the third child. New panels start with nothing
            // highlighted.
            if (isEdit && panel.getImage() != null && panel.getImageIndex() == n) {
                // setBackgroundDrawable is used below API 16 (JELLY_BEAN) and setBackground from
                // API 16 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.multi_panel_icon_button_background));
                } else {
                    icon.setBackground(getResources().getDrawable(R.drawable.multi_panel_icon_button_background));
                }
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    // Clearing every child's background before highlighting the tapped icon leaves
                    // exactly one highlighted.
                    for (int n = 0; n < iconsLayout.getChildCount(); n++) {
                        View child = iconsLayout.getChildAt(n);
                        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                            child.setBackgroundDrawable(null);
                        } else {
                            child.setBackground(null);
                        }
                    }

                    if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.multi_panel_icon_button_background));
                    } else {
                        v.setBackground(getResources().getDrawable(R.drawable.multi_panel_icon_button_background));
                    }
                    // The icon's tag string becomes the panel image at once, before the form is
                    // submitted.
                    String imageName = (String) v.getTag();
                    panel.setImage(imageName);
                }
            });
        }

        // The root view must be focusable and focused to receive key events. Back is handled only
        // on ACTION_UP, so one press runs once; returning true consumes the event.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        backButtonWasPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }


    private void addPanel(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the pincode field's window token, looked up through the
        // activity.
        imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.login_password_code).getWindowToken(), 0);
        panel.setUsername(usernameTextView.getText().toString());
        panel.setPassword(passwordTextView.getText().toString());
        panel.setPincode(pincodeTextView.getText().toString());

        // A null or empty image becomes the default; for example, a new panel saved without
        // tapping an icon gets multi_panel_icon0.
        if (panel.getImage() == null || panel.getImage().length() == 0) {
            panel.setImage(kPanel_default_image);
        }
        // A null result means every check passed; the loading dialog stays up until one of the
        // listener callbacks runs.
        String errorToShow = checkIfCanAddPanel();
        if (errorToShow == null) {
            DialogManager.getInstance().showLoadingDialog(getActivity(), getString(R.string.loading));
            MultiPanelManager manager = new MultiPanelManager(getActivity());
            manager.addPanel(panel, isEdit, this);
        } else {
            DialogManager.getInstance().showErrorDialog(getActivity(), errorToShow, getString(R.string.general_error));
        }
    }

    /**
     * Returns the message for the first failed check, or null. Checks run in order, so an empty
     * username and an empty password report only the username error.
     */
    private String checkIfCanAddPanel() {
        MultiPanelManager manager = new MultiPanelManager(getActivity());
        if (panel.getUsername() == null || panel.getUsername().length() == 0) {
            return getString(R.string.enter_correct_username);
        } else if (panel.getPassword() == null || panel.getPassword().length() == 0) {
            return getString(R.string.enter_correct_password);
        } else if (panel.getPincode() == null || panel.getPincode().length() == 0) {
            return getString(R.string.enter_correct_pincode);
        } else if ((!isEdit && manager.getAllPanels().size() >= 14)) {
            return getString(R.string.too_many_panels_error);
        } else if ((!isEdit && (manager.getPanelForUser(panel.getUsername()) != null ||
                panel.getUsername().equals(RGUser.getInstance().getUserName())))) {
            return getString(R.string.user_exists_error);
        }
        return null;
    }

    @Override
    public void onMultiPanelActionDone() {
        // The callback may arrive off the main thread, so the UI work is posted with
        // runOnUiThread; if the fragment is detached, nothing happens.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog is dismissed first, then the form leaves through the same
                    // path as the back button.
                    DialogManager.getInstance().dismissDialog();
                    backButtonWasPressed();
                }
            });
        }
    }

    @Override
    public void onMultiPanelActionFailed(final String errorString, final Object extraData) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The manager's error string is turned into a message for the user and shown under the
            // connection error title.
            String showError = GeneralMethods.stringFromErrorString(activity, errorString);
            DialogManager.getInstance().showErrorDialog(activity, showError, getString(R.string.connection_error));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(kIsEdit, isEdit);
        // Only edit mode saves the panel's fields, which matches the restore in onCreateView.
        if (isEdit) {
            outState.putString(kPanelUsername, panel.getUsername());
            outState.putString(kPanelPassword, panel.getPassword());
            outState.putString(kPanelPincode, panel.getPincode());
            outState.putString(kPanelImage, panel.getImage());
            outState.putString(kPanelPanelId, panel.getPanelId());
        }
        super.onSaveInstanceState(outState);
    }
}
