/*
 * Keeps a table of the paired devices, filled from the Pairing it binds to, and sends connect,
 * send, reboot and disconnect commands to the ConnectionManager by device handle. Each handle
 * passed to connect is mapped to a serial number, so status reports from the manager, posted to
 * the main looper, can update that device's state and reach every observer and then the Listener.
 * Observers are handed clones, never the stored Device objects. Bound and registered observers get
 * the same callbacks; only bound ones count for the disconnect that follows the last unbind.
 */
package com.galvemex.remotesupport.model.connection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.ConnectionStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.connection.ConnectionManager;
import com.galvemex.remotesupport.manager.connection.ConnectionManagerListener;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.pairing.Pairing;
import com.galvemex.remotesupport.model.pairing.PairingObserver;
import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection model: the paired devices (followed through Pairing) with their connection state.
 * A device is connected under a device handle; handles given by the fitting software (connect)
 * and local ones (connectAll) share one table. Bound observers use the connection: when the last
 * one unbinds, every device is disconnected. Registered observers only watch.
 */
public class Connection implements ConnectionManagerListener, PairingObserver {

    /**
     * Receives connection changes and data by device handle (the fitting mediator).
     */
    public interface Listener {
        /**
         * Called after the observers, with a clone of the device and the manager's own status.
         */
        void didChangeConnectionStatus(Device device, ConnectionStatus connectionStatus);

        /**
         * Data arrives here for any handle, whether or not it is in the table.
         */
        void didReceiveConnectionData(int deviceHandle, byte[] data);
    }

    private static final String TAG = Connection.class.getSimpleName();

    /**
     * First handle connectAll gives a device; handles of the fitting software are small numbers.
     */
    private static final int LOCAL_HANDLE_BASE = 1000;

    private final ConnectionManager manager;
    private final Handler handler;
    /**
     * Devices by serial number in insertion order, so connectAll walks them in the order they were
     * added; replacing a serial keeps its place.
     */
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /**
     * Filled by connect; a later connect with the same handle overwrites the serial, and entries
     * are never removed, so disconnectAll still visits them.
     */
    private final Map<Integer, String> serialByHandle = new HashMap<>();
    /**
     * Local handle given to each serial by connectAll; entries are never removed, so each new
     * serial gets a handle above all earlier ones.
     */
    private final Map<String, Integer> localHandleBySerial = new HashMap<>();
    private final List<ConnectionObserver> boundObservers = new ArrayList<>();
    private final List<ConnectionObserver> registeredObservers = new ArrayList<>();
    private Listener listener;

    public Connection(ConnectionManager manager, Pairing pairing) {
        this.manager = manager;
        this.handler = new Handler(Looper.getMainLooper());
        this.manager.addListener(this);
        // Binding fills the table through initializePairing; with a null pairing the table stays
        // empty.
        if (pairing != null) {
            pairing.bindObserver(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<Device> getDevices() {
        // The list is new, but holds the stored Device objects, not clones, so setState on them
        // changes the table.
        return new ArrayList<>(devices.values());
    }

    public boolean bindObserver(ConnectionObserver observer) {
        return addObserver(boundObservers, observer);
    }

    public boolean unbindObserver(ConnectionObserver observer) {
        // Only the unbind that empties the list disconnects every device; unbinding an observer
        // that is not bound does nothing.
        if (boundObservers.remove(observer) && boundObservers.isEmpty()) {
            disconnectAll();
        }
        return false;
    }

    public boolean registerObserver(ConnectionObserver observer) {
        return addObserver(registeredObservers, observer);
    }

    public boolean unregisterObserver(ConnectionObserver observer) {
        registeredObservers.remove(observer);
        return false;
    }

    /**
     * Connects every paired device under its local handle; with reconnect set, devices already
     * connected are connected again too.
     */
    public void connectAll(boolean reconnect) {
        // Without reconnect only DISCONNECTED devices are connected.
        for (Device device : devices.values()) {
            if (reconnect || device.getState() == Device.State.DISCONNECTED) {
                Integer handle = localHandleBySerial.get(device.getSerialNumber());
                if (handle == null) {
                    // A new serial gets LOCAL_HANDLE_BASE plus the number of serials already given
                    // a handle: the first two devices get 1000 and 1001 and keep them on later
                    // calls.
                    handle = LOCAL_HANDLE_BASE + localHandleBySerial.size();
                    localHandleBySerial.put(device.getSerialNumber(), handle);
                }
                // Goes through connect so the handle is entered in serialByHandle.
                connect(handle, device.getSerializedPairedDeviceHandle());
            }
        }
    }

    /**
     * Connects the paired device with the given paired device handle under deviceHandle. Unknown
     * paired device handles are refused with false.
     */
    public boolean connect(int deviceHandle, String pairedDeviceHandle) {
        // Linear search by paired device handle; the first match wins.
        for (Device device : devices.values()) {
            if (device.getSerializedPairedDeviceHandle() != null
                    && device.getSerializedPairedDeviceHandle().equals(pairedDeviceHandle)) {
                // Mapped before the manager is called, so a status report for this handle finds
                // the device; reusing a handle points it at the new device.
                serialByHandle.put(deviceHandle, device.getSerialNumber());
                manager.connect(deviceHandle, pairedDeviceHandle);
                return true;
            }
        }
        Log.w(TAG, "connect() no paired device for pairedDeviceHandle=" + pairedDeviceHandle);
        return false;
    }

    public void send(int deviceHandle, byte[] data) {
        // Passed straight to the manager; the handle is not checked against the table.
        manager.send(deviceHandle, data);
    }

    public void rebootHd(int deviceHandle) {
        manager.rebootHd(deviceHandle);
    }

    public void disconnect(int deviceHandle) {
        manager.disconnect(deviceHandle);
    }

    public void disconnectAll() {
        // Visits every handle ever mapped, so a device mapped under both a fitting handle and a
        // local handle gets a disconnect for each while its state is not DISCONNECTED; handles of
        // removed devices are skipped.
        for (Map.Entry<Integer, String> entry : serialByHandle.entrySet()) {
            Device device = devices.get(entry.getValue());
            if (device != null && device.getState() != Device.State.DISCONNECTED) {
                manager.disconnect(entry.getKey());
            }
        }
    }

    /* ConnectionManagerListener */

    @Override
    public void didChangeConnectionStatus(ConnectionStatus connectionStatus) {
        // Runs on the main looper; reports for handles never passed to connect, or whose device
        // was removed, are logged and dropped.
        handler.post(() -> {
            String serialNumber = serialByHandle.get(connectionStatus.getDeviceHandle());
            Device device = serialNumber != null ? devices.get(serialNumber) : null;
            if (device == null) {
                Log.w(TAG, "didChangeConnectionStatus() unknown handle=" + connectionStatus.getDeviceHandle());
                return;
            }
            // Maps the state by enum name, so its names must match Device.State; a name
            // Device.State lacks makes valueOf throw.
            device.setState(Device.State.valueOf(connectionStatus.getState().name()));
            for (ConnectionObserver observer : getObservers()) {
                // Each observer gets its own clone, so none can change the stored device or
                // another observer's copy.
                observer.didChangeDevice(device.clone(), connectionStatus.getError());
            }
            if (listener != null) {
                listener.didChangeConnectionStatus(device.clone(), connectionStatus);
            }
        });
    }

    @Override
    public void didReceiveConnectionData(int deviceHandle, byte[] data) {
        // Forwarded on the main looper without a table lookup; with no listener set the data is
        // dropped.
        handler.post(() -> {
            if (listener != null) {
                listener.didReceiveConnectionData(deviceHandle, data);
            }
        });
    }

    /* PairingObserver */

    @Override
    public boolean initializePairing(List<Device> devices) {
        // Stores clones; a serial already present is replaced.
        for (Device device : devices) {
            this.devices.put(device.getSerialNumber(), device.clone());
        }
        return true;
    }

    @Override
    public void didAddPairedDevice(Device device, String rendezvousId) {
        // A device re-added under a known serial replaces the stored one, and with it its
        // connection state.
        Device added = device.clone();
        devices.put(added.getSerialNumber(), added);
        for (ConnectionObserver observer : getObservers()) {
            observer.didAddDevice(added.clone());
        }
    }

    @Override
    public void didRemovePairedDevice(Device device) {
        // Only a known serial notifies observers; its handle mappings stay in place.
        Device removed = devices.remove(device.getSerialNumber());
        if (removed != null) {
            for (ConnectionObserver observer : getObservers()) {
                observer.didRemoveDevice(removed.clone());
            }
        }
    }

    @Override
    public void didFailPairScannedDevice(ScannedDevice scannedDevice, RemoteSupportError error) {
    }

    private boolean addObserver(List<ConnectionObserver> list, ConnectionObserver observer) {
        // An observer already in the list returns true without being initialized again.
        if (list.contains(observer)) {
            return true;
        }
        List<Device> snapshot = new ArrayList<>();
        for (Device device : devices.values()) {
            snapshot.add(device.clone());
        }
        // The observer sees a snapshot of clones first; returning false refuses it.
        if (!observer.initializeDevices(snapshot)) {
            return false;
        }
        list.add(observer);
        return true;
    }

    private List<ConnectionObserver> getObservers() {
        // A copy, so an observer may unbind or unregister while being notified; bound observers
        // are called first, and one in both lists is called twice.
        List<ConnectionObserver> result = new ArrayList<>(boundObservers);
        result.addAll(registeredObservers);
        return result;
    }
}
