/*
 * Keeps the set of paired devices, keyed by serial number, in step with a PairingManager and
 * passes changes on to bound observers. The constructor fills the set from the manager's stored
 * pairings and registers itself as the manager's listener. pair() stores the scanned device as
 * pending before asking the manager to pair it. didFinishPairing later matches the manager's
 * result to that pending entry on the main looper and adds a Device on success. Removals and
 * pairing results run as main-looper tasks, while pair() and observer binding run on the caller's
 * thread.
 */
package com.galvemex.remotesupport.model.pairing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.remotesupport.common.dto.PairedDevice;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.manager.pairing.PairingManager;
import com.galvemex.remotesupport.manager.pairing.PairingManagerListener;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Pairing model.
 */
public class Pairing implements PairingManagerListener {

    /**
     * Class tag for logging.
     */
    private static final String TAG = Pairing.class.getSimpleName();

    /**
     * Pairing manager.
     */
    private PairingManager manager;

    /**
     * Pairing observers.
     */
    private List<PairingObserver> observers;

    /**
     * Paired devices.
     */
    private Hashtable<String, Device> devices;

    /**
     * Scanned devices whose pairing has not finished yet.
     */
    private Hashtable<String, ScannedDevice> pendingScannedDevices;

    /**
     * Main handler.
     */
    private Handler handler;

    /**
     * Constructor.
     *
     * @param manager Pairing manager.
     */
    public Pairing(final PairingManager manager) {
        // Fills the paired set from the manager's stored pairings. If a serial number repeats, the
        // last device read wins, because put replaces the earlier entry.
        this.manager = manager;
        this.devices = new Hashtable<>();
        List<PairedDevice> manager_paired_devices = this.manager.getPairedDevices();
        for (PairedDevice manager_paired_device : manager_paired_devices) {
            devices.put(
                    manager_paired_device.getSerialNumber(),
                    new Device(manager_paired_device));
        }
        // From here on the manager reports pairing results to didFinishPairing on this object.
        this.manager.setPairingListener(this);
        handler = new Handler(Looper.getMainLooper());
        observers = new ArrayList<>();
        pendingScannedDevices = new Hashtable<>();
    }

    /**
     * Bind observer.
     *
     * @param observer Observer.
     */
    public boolean bindObserver(final PairingObserver observer) {

        // observer already bound
        if (this.observers.contains(observer)) {
            // Binding twice is not an error: the observer stays in the list once and is not
            // initialized again.
            Log.w(TAG, "bindObserver() observer=" + observer);
            return true;
        }

        // new observer
        Log.i(TAG, "bindObserver() observer=" + observer);

        // initialize
        if (observer.initializePairing(new ArrayList<>(this.devices.values()))) {

            // The observer gets a snapshot copy of the paired devices and is added only if it
            // accepts it. A false answer leaves it unbound, and bindObserver returns false.
            this.observers.add(observer);
            return true;

        }

        // init failed
        Log.e(TAG, "bindObserver() initialize");
        return false;

    }

    /**
     * Return pairs count.
     *
     * @return Pairs count.
     */
    public int devicesSize() {
        return this.devices.size();
    }

    /**
     * Pairs a scanned device.
     *
     * @param scannedDevice Scanned Device
     */
    public void pair(final ScannedDevice scannedDevice) {

        // Runs on the caller's thread. The scanned device is stored as pending before the manager
        // is asked to pair, so didFinishPairing can find it. Pairing the same serial number again
        // replaces the pending entry.
        Log.i(TAG, "pair() scannedDevice=" + scannedDevice);

        // store pending
        this.pendingScannedDevices.put(scannedDevice.getSerialNumber(), scannedDevice);

        // pair the device
        this.manager.pair(scannedDevice.getSerialNumber());

    }

    /**
     * Un-pairs a device.
     *
     * @param device Device to unpair.
     */
    public void unpair(final Device device) {

        // The removal runs later on the main looper, the same thread as didFinishPairing and
        // unpairAll, so a device that is unknown by then is only logged.
        this.handler.post(new Runnable() {

            @Override
            public void run() {

                // search device
                String key = device.getSerialNumber();
                if (Pairing.this.devices.containsKey(key)) {

                    Log.i(TAG, "unpair() device=" + device);

                    // remove
                    for (PairingObserver observer : Pairing.this.observers) {

                        // Observers hear of the removal while the device is still in the map and
                        // before the manager forgets it.
                        observer.didRemovePairedDevice(device);

                    }
                    Pairing.this.devices.remove(key);

                    // unpair the device
                    Pairing.this.manager.remove(device.getSerialNumber());

                    List<Device> all_devices = new ArrayList<>(Pairing.this.devices.values());

                } else {

                    // not contained...
                    Log.w(TAG, "unpair() containsKey=false device=" + device);

                }

            }

        });

    }

    /**
     * Un-pairs all devices.
     */
    public void unpairAll() {

        // Queued on the main looper. Observers are told about every device first, iterating a copy
        // of the values. Clearing the pending entries afterwards means a pairing result that
        // arrives later is only logged by didFinishPairing.
        this.handler.post(new Runnable() {

            @Override
            public void run() {

                Log.d(TAG, "unpairAll()");

                // notify devices removing to observers
                List<Device> all_devices = new ArrayList<>(Pairing.this.devices.values());
                for (Device device : all_devices) {

                    // notify
                    for (PairingObserver observer : Pairing.this.observers) {

                        observer.didRemovePairedDevice(device);

                    }

                }

                // clean pending
                Pairing.this.pendingScannedDevices.clear();

                // clean
                Pairing.this.devices.clear();

                // unpair all
                Pairing.this.manager.removeAllPairedDevices();

            }

        });

    }

    /**
     * Unbind observer.
     *
     * @param observer Observer.
     */
    public boolean unbindObserver(final PairingObserver observer) {

        // unbind if contains observer
        if (this.observers.contains(observer)) {

            // remove
            Log.i(TAG, "unbindObserver() observer=" + observer);
            this.observers.remove(observer);

            // if no devices paired, stop pairing
            if (this.devices.isEmpty()) {
                // This runs on every unbind while the paired set is empty, not only when the last
                // observer leaves.
                this.manager.stopPair();
            }

        } else {

            // not contained...
            Log.w(TAG, "unbindObserver() contains=false observer=" + observer);

        }

        return false;

    }

    /* PairingManagerListener */

    @Override
    public void didFinishPairing(String serialNumber, String serializedPairedDeviceHandle, String rendezvousId, RemoteSupportError error) {

        // Manager callback that may arrive on another thread, so the handling is posted to the
        // main looper.
        this.handler.post(new Runnable() {

            @Override
            public void run() {

                // Only results for serial numbers passed to pair() and still pending are handled.
                // Anything else, such as a result after unpairAll, goes to the else branch and is
                // dropped.
                ScannedDevice scannedDevice = Pairing.this.pendingScannedDevices.get(serialNumber);
                if (scannedDevice != null) {

                    Log.i(TAG, "didFinishPairing() serialNumber=" + serialNumber + " serializedPairedDeviceHandle=" + serializedPairedDeviceHandle + " rendezvousId=" + rendezvousId + " error='" + error + "'");

                    // On error the device is not added and observers get the failure. In both
                    // cases the pending entry is removed afterwards, so a second result for the
                    // same serial number is ignored.
                    if (error != null) {

                        // notify error
                        for (PairingObserver observer : Pairing.this.observers) {

                            observer.didFailPairScannedDevice(scannedDevice, error);

                        }

                    } else {

                        // new paired device
                        Device device = new Device(
                                serialNumber,
                                scannedDevice.getBinauralGroupId(),
                                scannedDevice.getBluetoothName(),
                                scannedDevice.getType(),
                                scannedDevice.getVersion(),
                                scannedDevice.getPrivateLabel(),
                                scannedDevice.getPosition(),
                                serializedPairedDeviceHandle);
                        // The Device takes its descriptive fields from the scanned device and its
                        // handle from the manager. An existing entry with this serial number is
                        // replaced.
                        Pairing.this.devices.put(serialNumber, device);

                        // notify
                        for (PairingObserver observer : Pairing.this.observers) {

                            // The rendezvousId is only passed to observers here and is not stored.
                            observer.didAddPairedDevice(device, rendezvousId);

                        }

                    }

                    // remove pending scanned device
                    Pairing.this.pendingScannedDevices.remove(serialNumber);

                } else {

                    Log.d(TAG, "didFinishPairing() scannedDevice=null serialNumber=" + serialNumber + " serializedPairedDeviceHandle=" + serializedPairedDeviceHandle + " error='" + error + "'");

                }

            }

        });

    }

}
