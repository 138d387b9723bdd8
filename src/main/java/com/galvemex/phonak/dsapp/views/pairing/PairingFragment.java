/*
 * Pairs the hearing aids of the host activity's selected device one at a time through the shared
 * pairing model and reports back through PairingContract.Activity. onStart binds this fragment as
 * pairing observer, fills the pending queue from the selected device and calls pairNext, which
 * sends only the head of the queue. Each didAddPairedDevice that matches the head removes it and
 * calls pairNext again. An empty queue ends the flow with onComplete, while a failure clears the
 * queue and shows the repeat button. The observer stays bound only from onStart until onStop.
 */
package com.galvemex.phonak.dsapp.views.pairing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.discovery.Device;
import com.galvemex.phonak.dsapp.views.helper.spinners.Spinner;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.pairing.PairingObserver;
import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs the aids of the selected device one after the other. When all are paired the activity
 * is told onComplete; on a failure the repeat button hands back to the activity (onRepeat).
 */
public class PairingFragment extends Fragment implements PairingObserver {

    public static final String TAG = PairingFragment.class.getSimpleName();

    private PairingContract.Activity activity;
    private final List<ScannedDevice> pending = new ArrayList<>();
    private TextView status;
    private Spinner spinner;
    private Button repeatButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // PairingContract.Activity.
        activity = (PairingContract.Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pairing, container, false);
        status = view.findViewById(R.id.pairing_status);
        spinner = view.findViewById(R.id.pairing_spinner);
        repeatButton = view.findViewById(R.id.btn_pairing_repeat);
        // Repeat is handed to the activity; the fragment itself does not restart pairing from
        // here.
        repeatButton.setOnClickListener(v -> activity.onRepeat());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding before pairNext registers the observer before the first pair request is sent.
        Factory.getPairing().bindObserver(this);
        Device device = activity.getSelectedDevice();
        // Clearing first keeps a stop and restart from queuing the same aids twice.
        pending.clear();
        // With no selected device the queue stays empty, so pairNext reports completion at once.
        if (device != null) {
            pending.addAll(device.getScannedDevices());
        }
        pairNext();
    }

    @Override
    public void onStop() {
        Factory.getPairing().unbindObserver(this);
        spinner.stopAnimation();
        super.onStop();
    }

    private void pairNext() {
        // Example: a device with two aids leads to two pair calls, then onComplete after the
        // second one is added.
        if (pending.isEmpty()) {
            spinner.stopAnimation();
            activity.onComplete();
            return;
        }
        repeatButton.setVisibility(View.GONE);
        status.setText(R.string.dap_pairing_in_progress);
        spinner.startAnimation();
        // The head stays in the queue until didAddPairedDevice matches it by serial number.
        Factory.getPairing().pair(pending.get(0));
    }

    // PairingObserver

    @Override
    public boolean initializePairing(List<com.galvemex.remotesupport.model.device.Device> devices) {
        // Accepts any device list without looking at it.
        return true;
    }

    @Override
    public void didAddPairedDevice(com.galvemex.remotesupport.model.device.Device device, String rendezvousId) {
        // Only an addition whose serial number equals the head's advances the queue; other
        // additions, and any that arrive after a failure emptied the queue, are ignored.
        if (!pending.isEmpty() && pending.get(0).getSerialNumber().equals(device.getSerialNumber())) {
            pending.remove(0);
            pairNext();
        }
    }

    @Override
    public void didFailPairScannedDevice(ScannedDevice scannedDevice, RemoteSupportError error) {
        // An emptied queue makes later didAddPairedDevice calls no-ops; nothing is retried until
        // the user taps repeat.
        pending.clear();
        spinner.stopAnimation();
        status.setText(R.string.dap_pairing_failed);
        repeatButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void didRemovePairedDevice(com.galvemex.remotesupport.model.device.Device device) {
    }
}
