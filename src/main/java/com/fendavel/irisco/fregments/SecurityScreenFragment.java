/*
 * Shows the panel's status, its partition names, the arm and disarm buttons and the camera list,
 * and sends arm and disarm requests through RGSystem. The view fields are bound once in
 * onCreateView. showStatus refills them from RGSystem on each resume and whenever the status
 * broadcast arrives while the fragment is resumed. Each request first shows a loading dialog. An
 * ArmListener then turns the answer into one of three results: a success dialog plus a status
 * refresh, an error dialog, or, for a not-ready panel, a dialog listing the open zones whose
 * positive button can retry with a bypass.
 */
package com.fendavel.irisco.fregments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.OnFragmentInteractionListener;
import com.fendavel.irisco.R;
import com.fendavel.irisco.dialogs.DialogManager;
import com.fendavel.irisco.dialogs.RiscoAlertDialog;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.iriscomodulelib.module.Partition;
import com.fendavel.iriscomodulelib.module.RGSystem;
import com.homeguardlib.wurequest.client.TASError;
import com.homeguardlib.wurequest.client.TCPCamera;
import com.homeguardlib.wurequest.client.TCPZone;
import com.homeguardlib.wurequest.client.WURequestClientListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen: the panel's security state and partitions, the buttons that arm and disarm
 * it, and its cameras, each opening its camera screen.
 */
public class SecurityScreenFragment extends Fragment {

    /**
     * These views are kept as fields because showStatus rewrites them after onCreateView has
     * returned.
     */
    private TextView statusView;
    private TextView partitionsView;
    private Button perimeterArmButton;
    private ListView camerasView;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only reach showStatus
     * while the fragment is resumed.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showStatus();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_screen, container, false);
        statusView = (TextView) view.findViewById(R.id.textViewSystemStatus);
        partitionsView = (TextView) view.findViewById(R.id.textViewPartitions);
        perimeterArmButton = (Button) view.findViewById(R.id.buttonPerimeterArm);
        camerasView = (ListView) view.findViewById(R.id.listViewCameras);
        Button armButton = (Button) view.findViewById(R.id.buttonArm);
        Button disarmButton = (Button) view.findViewById(R.id.buttonDisarm);
        DesignController designController = DesignController.getInstance(getActivity());
        designController.setScreenBackground(view);
        designController.styleMainButton(armButton);
        designController.styleMainButton(perimeterArmButton);
        designController.styleMainButton(disarmButton);
        // A full arm with no bypassed zones; a not-ready answer can lead back into arm with a
        // one-zone bypass list.
        armButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arm(false, new ArrayList<Integer>());
            }
        });
        // Perimeter arm; showStatus hides this button whenever RGSystem reports it cannot perform
        // a perimeter arm.
        perimeterArmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arm(true, new ArrayList<Integer>());
            }
        });
        disarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                DialogManager.getInstance().showLoadingDialog(activity, null);
                // arming is false here, so a successful answer shows the disarmed string.
                RGSystem.getInstance().disarm(new ArmListener(activity, false, false));
            }
        });
        camerasView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The adapter set in showStatus holds TCPCamera objects, so this cast matches. The
                // camera's Id selects the camera screen, and the screen type's name becomes the
                // fragment tag.
                TCPCamera camera = (TCPCamera) parent.getItemAtPosition(position);
                CameraFragment.CameraScreenType type = CameraFragment.CameraScreenType.CAMERA_TYPE;
                // Because of addToBackStack, Back returns from the camera screen to this one.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, CameraFragment.newInstance(type, camera.Id), type.name())
                        .addToBackStack(null).commit();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing right after registering picks up any change made while the fragment was
        // paused, when no broadcast could reach it.
        getActivity().registerReceiver(statusReceiver, new IntentFilter("risco.system.status.broadcast"));
        showStatus();
    }

    @Override
    public void onPause() {
        // Each registration in onResume is paired with this one unregister, so the receiver is
        // never left registered across a pause.
        getActivity().unregisterReceiver(statusReceiver);
        super.onPause();
    }

    private void showStatus() {
        RGSystem system = RGSystem.getInstance();
        RGSystem.SystemStatusCode code = system.getSystemStatusCode();
        // ALARM and ARMED get their own strings; every other code, including null, shows the
        // disarmed text.
        statusView.setText(code == RGSystem.SystemStatusCode.ALARM ? R.string.status_alarm
                : code == RGSystem.SystemStatusCode.ARMED ? R.string.status_armed : R.string.status_disarmed);
        List<String> partitions = new ArrayList<>();
        // A null partition list is treated as empty, so the partitions text becomes blank.
        for (Partition partition : system.getPartitions() == null ? Collections.<Partition>emptyList() : system.getPartitions()) {
            partitions.add(partition.Name);
        }
        // Partition names are shown one per line; with no partitions the text is an empty string.
        partitionsView.setText(TextUtils.join("\n", partitions));
        perimeterArmButton.setVisibility(system.canPerformPerimeterArm() ? View.VISIBLE : View.GONE);
        // A new adapter is built on each refresh, and a null camera list becomes an empty one.
        List<TCPCamera> cameras = system.getCameras() == null ? new ArrayList<TCPCamera>() : system.getCameras();
        camerasView.setAdapter(new ArrayAdapter<TCPCamera>(getActivity(), R.layout.list_item, cameras) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout is a TextView; its default toString text is replaced with the
                // camera's Name.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).Name);
                return row;
            }
        });
    }

    /**
     * Shared by both arm buttons and the not-ready retry. bypassZoneIds holds the ids of zones to
     * bypass and is empty for a plain arm.
     */
    private void arm(boolean perimeter, ArrayList<Integer> bypassZoneIds) {
        Activity activity = getActivity();
        DialogManager.getInstance().showLoadingDialog(activity, null);
        RGSystem.getInstance().arm(perimeter, bypassZoneIds, new ArmListener(activity, true, perimeter));
    }

    /**
     * The answer to an arm or disarm: done, the panel not ready with its open zones, or an error.
     */
    private class ArmListener implements WURequestClientListener {

        /**
         * The activity is captured when the request starts, and every dialog for this answer is
         * shown on it.
         */
        private final Activity activity;
        /**
         * arming picks the success text. perimeter is carried along so that a not-ready retry arms
         * the same way as the first attempt.
         */
        private final boolean arming;
        private final boolean perimeter;

        ArmListener(Activity activity, boolean arming, boolean perimeter) {
            this.activity = activity;
            this.arming = arming;
            this.perimeter = perimeter;
        }

        @Override
        public void onRequestDone(Object parsedResponse) {
            DialogManager.getInstance().showSuccessDialog(activity,
                    activity.getString(arming ? R.string.system_armed : R.string.system_disarmed), null);
            // After a confirmed change, RGSystem is asked to refresh its status.
            RGSystem.getInstance().refreshStatus();
        }

        @Override
        public void onRequestFailed(String error, Object parsedResponse) {
            // Any error other than ASCPSystemNotReady, or a not-ready answer without a JSON body,
            // goes to the generic error dialog with the code looked up by TASErrorCode.fromName.
            if (!TASError.TASErrorCode.ASCPSystemNotReady.name().equals(error) || !(parsedResponse instanceof JSONObject)) {
                DialogManager.getInstance().showErrorDialog(activity, TASError.TASErrorCode.fromName(error), null);
                return;
            }
            // The open zones are read from the OpenZones array of the failure body.
            final ArrayList<TCPZone> openZones = TCPZone.listFromJson(((JSONObject) parsedResponse).optJSONArray("OpenZones"));
            DialogManager.getInstance().showSystemNotReadyDialog(activity, openZones, new RiscoAlertDialog.OnButtonPressedListener() {
                @Override
                public void onPositiveButtonPressed() {
                    // With exactly one open zone, the retry bypasses it: for zone 7 this calls
                    // arm(perimeter, [7]). With several open zones, the activity is asked to open
                    // the detectors screen if it implements the listener. With none, nothing
                    // happens.
                    if (openZones.size() == 1) {
                        arm(perimeter, new ArrayList<>(Collections.singletonList(openZones.get(0).Id)));
                    } else if (openZones.size() > 1 && activity instanceof OnFragmentInteractionListener) {
                        ((OnFragmentInteractionListener) activity).onFragmentInteraction("open_detectors_screen");
                    }
                }

                // Declining sends no request.
                @Override
                public void onNegativeButtonPressed() {
                }
            });
        }
    }
}
