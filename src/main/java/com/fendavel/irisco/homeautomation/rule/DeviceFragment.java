/*
 * Declares only the callback a device picker uses to report a new sub-address for the action at a
 * given index.
 */
package com.fendavel.irisco.homeautomation.rule;

import androidx.fragment.app.Fragment;

import com.fendavel.irisco.nextgen.openhab.io.ws.rest.RiscoProtoBuffer;

/**
 * Picks the device a rule's action addresses.
 */
public class DeviceFragment extends Fragment {

    public interface OnActionAddressChangedListener {
        void onActionAddressChanged(int senderActionIndex, RiscoProtoBuffer.ActionAddress newActionSubAddress);
    }
}
