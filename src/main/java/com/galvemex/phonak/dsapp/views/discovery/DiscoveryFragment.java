/*
 * Keeps a live list of scanned hearing aids, grouped by binaural group id, and redraws it whenever
 * the scan reports a change. The fragment registers itself as a ScanObserver on the shared scan
 * from onStart to onStop. initializeScan seeds the groups, onDidAdd and onDidRemove edit them, and
 * each of these ends in updateList, which rebuilds every row and tells the host whether anything
 * was found. Scan errors only change the status text. The devices map is the one piece of shared
 * state, and it is emptied on each start.
 */
package com.galvemex.phonak.dsapp.views.discovery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.scan.ScanObserver;
import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans while shown and lists the hearing systems found, one row per binaural group. Tapping a
 * row hands it to the activity, which moves on to pairing.
 */
public class DiscoveryFragment extends Fragment implements ScanObserver {

    public static final String TAG = DiscoveryFragment.class.getSimpleName();

    private DiscoveryContract.Activity activity;
    /**
     * Keyed by binaural group id, with rows kept in first-seen order: if group 7 appears before
     * group 3, it stays first even after its second side arrives.
     */
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private LinearLayout list;
    private TextView status;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DiscoveryContract.Activity; otherwise this cast throws
        // ClassCastException on attach.
        activity = (DiscoveryContract.Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        list = view.findViewById(R.id.discovery_list);
        status = view.findViewById(R.id.discovery_status);
        ((TextView) view.findViewById(R.id.discovery_version)).setText(activity.getVersionDetails());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Emptied before binding, so a restart does not keep groups that vanished while the
        // fragment was stopped; initializeScan then refills it.
        devices.clear();
        Factory.getScan().bindObserver(this);
    }

    @Override
    public void onStop() {
        // Unbinding here limits scan callbacks to the span between onStart and onStop.
        Factory.getScan().unbindObserver(this);
        super.onStop();
    }

    /**
     * Rebuilds every row from scratch instead of patching them. Each row shows the group name and
     * its side count, e.g. "Aid (2)" for a pair. The status and the host flag both follow the same
     * emptiness test.
     */
    private void updateList() {
        list.removeAllViews();
        for (Device device : devices.values()) {
            Button row = new Button(getContext());
            row.setText(device.getName() + " (" + device.getScannedDevices().size() + ")");
            // The lambda captures the Device instance itself; because add changes that instance in
            // place, a later second side belongs to the same tapped object.
            row.setOnClickListener(v -> activity.selectDevice(device));
            list.addView(row);
        }
        status.setText(devices.isEmpty() ? R.string.dap_discovery_searching : R.string.dap_discovery_found);
        activity.setDiscoverFound(!devices.isEmpty());
    }

    // ScanObserver

    @Override
    public boolean initializeScan(GeneralState generalState, ArrayList<ScannedDevice> scannedDevices) {
        // A null list counts as no aids; updateList still runs, so the status and host flag are
        // set anyway.
        if (scannedDevices != null) {
            for (ScannedDevice scannedDevice : scannedDevices) {
                add(scannedDevice);
            }
        }
        updateList();
        return true;
    }

    @Override
    public void onDidChangeScan(GeneralState generalState, RemoteSupportError error) {
        // Only the error case is handled; a state change without an error leaves the list and
        // status as they were.
        if (error != null) {
            status.setText(R.string.dap_discovery_failed);
        }
    }

    @Override
    public void onDidAdd(ScannedDevice scannedDevice) {
        add(scannedDevice);
        updateList();
    }

    @Override
    public void onDidRemove(ScannedDevice scannedDevice) {
        // Removes the aid by serial number within its group and drops the row once the last side
        // is gone: removing the left side of a pair leaves a "(1)" row, and removing the right
        // side then deletes it. An unknown group changes nothing but still redraws.
        Device device = devices.get(scannedDevice.getBinauralGroupId());
        if (device != null) {
            device.remove(scannedDevice.getSerialNumber());
            if (device.getScannedDevices().isEmpty()) {
                devices.remove(scannedDevice.getBinauralGroupId());
            }
        }
        updateList();
    }

    @Override
    public void onDidPressButton(ScannedDevice scannedDevice) {
    }

    /**
     * Creates the group the first time its id is seen; Device.add replaces an aid with the same
     * serial number, so a repeated report is not counted twice.
     */
    private void add(ScannedDevice scannedDevice) {
        Device device = devices.get(scannedDevice.getBinauralGroupId());
        if (device == null) {
            device = new Device(scannedDevice.getBinauralGroupId());
            devices.put(scannedDevice.getBinauralGroupId(), device);
        }
        device.add(scannedDevice);
    }
}
