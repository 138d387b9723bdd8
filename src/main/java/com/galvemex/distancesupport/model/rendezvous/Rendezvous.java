/*
 * Keeps the rendezvous IDs of paired devices cached per fitting side and hands pairing data to the
 * manager once authentication has started. Pairing callbacks maintain a map from serial number to
 * device copy, which links IDs read by monitoring to a left or right side in the manager's cache.
 * Read and transfer requests are queued as callbacks. The first request of each kind starts the
 * work, and the result, delivered on the main thread, answers and clears the whole queue.
 */
package com.galvemex.distancesupport.model.rendezvous;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.rendezvous.RendezvousManager;
import com.galvemex.distancesupport.manager.rendezvous.TransferPairingCallback;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.authentication.AuthenticationObserver;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.RendezvousIdRead;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.monitoring.Monitoring;
import com.galvemex.remotesupport.model.monitoring.ReadRendezvousIdCallback;
import com.galvemex.remotesupport.model.pairing.Pairing;
import com.galvemex.remotesupport.model.pairing.PairingObserver;
import com.galvemex.remotesupport.model.scan.ScannedDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Rendezvous implements ReadRendezvousIdCallback, PairingObserver, AuthenticationObserver, TransferPairingCallback {

    private static final String TAG = Rendezvous.class.getSimpleName();

    private final RendezvousManager manager;
    private final Monitoring monitoring;
    private Authentication authentication;
    private Configuration configuration;

    private final Handler handler;
    /**
     * Callers waiting on a read; a non-empty list means readRendezvousId has started a read that
     * has not yet completed.
     */
    private List<ReadRenezvousIdCallback> readRenezvousIdObservers;
    /**
     * Callers waiting for a transfer; this object binds to authentication when the list goes from
     * empty to non-empty.
     */
    private List<TransferPairingCallback> transferPairingObservers;
    /**
     * Device copies keyed by serial number, the key matched against the entries of each read
     * result.
     */
    private Map<String, Device> pairedDevices;

    public Rendezvous(RendezvousManager manager, Authentication authentication, Pairing pairing, Monitoring monitoring, Configuration configuration) {
        this.manager = manager;
        this.authentication = authentication;
        this.monitoring = monitoring;
        this.configuration = configuration;
        handler = new Handler(Looper.getMainLooper());

        readRenezvousIdObservers = new ArrayList<>();
        transferPairingObservers = new ArrayList<>();
        pairedDevices = new HashMap<>();
        pairing.bindObserver(this);
    }

    /**
     * Queues a callback for the next transfer result; only the first queued caller binds to
     * authentication, whose state callbacks then start or end the transfer.
     */
    public void transferPairing(TransferPairingCallback observer) {
        Log.d(TAG, "transferPairing");
        if (transferPairingObservers.isEmpty()) {
            authentication.bindObserver(this);
        }
        transferPairingObservers.add(observer);
    }

    public boolean hasRendezvousId() {
        return manager.hasCashedRendezvousId();
    }

    /**
     * Starts a read without queuing a caller, so the result only refreshes the cache and answers
     * callers already waiting.
     */
    public void updateRendezvousId() {
        monitoring.readRendezvousId(this);
    }

    /**
     * Concurrent requests share one read: only a caller arriving at an empty queue starts it, and
     * the rest wait for the same result.
     */
    public void readRendezvousId(ReadRenezvousIdCallback observer) {
        Log.d(TAG, "readRendezvousId");
        if (readRenezvousIdObservers.isEmpty()) {
            monitoring.readRendezvousId(this);
        }
        readRenezvousIdObservers.add(observer);
    }

    @Override
    public void readRendezvousIdCompleted(final Map<String, RendezvousIdRead> objectsRead) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "readRendezvousIdCompleted, found entries :" + objectsRead.size());
                List<String> rendezvousIds = new ArrayList<>();
                boolean hasError = false;
                for (RendezvousIdRead rendezvousIdRead : objectsRead.values()) {
                    if (!rendezvousIdRead.hasError()) {
                        rendezvousIds.add(rendezvousIdRead.rendezvousId());
                    } else {
                        hasError = true;
                    }
                }
                // Falls back to cached IDs only when every entry failed, with at least one
                // failure. An empty result map gives an empty list. For example, two devices that
                // both fail, with IDs cached, answer with the cached IDs. One success and one
                // failure answer with the single fresh ID.
                if(hasError && (rendezvousIds.size() == 0) && manager.hasCashedRendezvousId()) {
                    for (String rendezvousId : manager.getCashedRendezvousIds()) {
                        rendezvousIds.add(rendezvousId);
                    }
                }

                for (ReadRenezvousIdCallback callback : readRenezvousIdObservers) {
                    callback.readRendezvousIdCompleted(rendezvousIds);
                }
                // Clearing after delivery lets the next readRendezvousId start a new read.
                readRenezvousIdObservers.clear();

                Map<DeviceFittingSide, RendezvousIdRead> fittingsideIds = new HashMap<>();
                // Entries whose serial number has no paired device are dropped, failed reads are
                // passed on as well, and any position other than LEFT counts as RIGHT.
                for (Map.Entry<String, RendezvousIdRead> entry : objectsRead.entrySet()) {
                    if (pairedDevices.containsKey(entry.getKey())) {
                        fittingsideIds.put(pairedDevices.get(entry.getKey()).getPosition() == Device.Position.LEFT ? DeviceFittingSide.LEFT : DeviceFittingSide.RIGHT, entry.getValue());
                    }
                }
                manager.updateCashedRendezvousId(fittingsideIds);
            }
        });
    }

    @Override
    public boolean initializePairing(List<Device> devices) {
        if (devices.size() == 0) {
            manager.removeAllCashedRendezvousIds();
        }

        for (Device device : devices) {
            pairedDevices.put(device.getSerialNumber(), device.clone());
        }
        return true;
    }

    @Override
    public void didAddPairedDevice(Device device, String rendezvousId) {
        Map<DeviceFittingSide, RendezvousIdRead> fittingsideIds = new HashMap<>();
        fittingsideIds.put(device.getPosition() == Device.Position.LEFT ? DeviceFittingSide.LEFT : DeviceFittingSide.RIGHT, new RendezvousIdRead(rendezvousId, false));
        manager.updateCashedRendezvousId(fittingsideIds);
        pairedDevices.put(device.getSerialNumber(), device.clone());

        if (rendezvousId != null) {
            transferPairing(new TransferPairingCallback() {
                @Override
                public void transferPairingCompleted(MyPhonakError error) {
                    Log.d(TAG, "transferPairing done, error=" + error);
                }
            });
        }
    }

    @Override
    public void didRemovePairedDevice(Device device) {
        manager.removeCashedRendezvousId(device.getPosition() == Device.Position.LEFT ? DeviceFittingSide.LEFT : DeviceFittingSide.RIGHT);
        pairedDevices.remove(device.getSerialNumber());
    }

    @Override
    public void didFailPairScannedDevice(ScannedDevice device, RemoteSupportError error) {

    }

    @Override
    public boolean initializeAuthenticationState(GeneralStatus.GeneralState state, String rendezvousId) {
        if ((state == GeneralStatus.GeneralState.STARTED) && (rendezvousId != null)) {
            manager.transferPairing(configuration.cloneAllParameters(), rendezvousId, manager.getCashedRendezvousIds(), this);
        }
        return true;
    }

    @Override
    public void didChangeAuthenticationState(GeneralStatus.GeneralState state, String rendezvousId, final MyPhonakError error) {
        if ((state == GeneralStatus.GeneralState.STARTED) && (error == null)) {
            manager.transferPairing(configuration.cloneAllParameters(), rendezvousId, manager.getCashedRendezvousIds(), this);
        } else if ((state == GeneralStatus.GeneralState.STOPPED) || (error != null)) {
            authentication.unbindObserver(this);
            for (TransferPairingCallback callback : transferPairingObservers) {
                callback.transferPairingCompleted(error);
            }
            transferPairingObservers.clear();
        }
    }

    @Override
    public void transferPairingCompleted(final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                authentication.unbindObserver(Rendezvous.this);
                for (TransferPairingCallback callback : transferPairingObservers) {
                    callback.transferPairingCompleted(error);
                }
                transferPairingObservers.clear();
            }
        });
    }
}
