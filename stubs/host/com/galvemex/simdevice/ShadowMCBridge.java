// Stand-in for the native core MobileCoreJni (MCBridge.CppProxy): discovery, pairing, connections,
// objects, files and packets of the simulated pair in SimHearingAids; a discovered aid is labelled
// with its product's ProductName item, read through the info access point. Calls back as the native
// core does: discovery and pairing results through MCCallback.runOnMcThread (the core's main handler),
// connection events on the calling thread, read and write results on the calling thread (never
// through a handler, since the caller blocks on them), notifications and packets on its own thread.
package com.galvemex.simdevice;

import android.bluetooth.BluetoothAdapter;

import com.galvemex.mobilecore.AnalyticsLogger;
import com.galvemex.mobilecore.BleDeviceFactory;
import com.galvemex.mobilecore.BluetoothAdapterState;
import com.galvemex.mobilecore.BluetoothStackAdapter;
import com.galvemex.mobilecore.DeviceIdentitySerializer;
import com.galvemex.mobilecore.Executor;
import com.galvemex.mobilecore.InfoAccessPoint;
import com.galvemex.mobilecore.LogService;
import com.galvemex.mobilecore.MCBridge;
import com.galvemex.mobilecore.MCCallback;
import com.galvemex.mobilecore.MCCommunicationFailure;
import com.galvemex.mobilecore.MCConnectionFailedReason;
import com.galvemex.mobilecore.MCConnectionMode;
import com.galvemex.mobilecore.MCConnectionObserver;
import com.galvemex.mobilecore.MCDisconnectReason;
import com.galvemex.mobilecore.MCDiscoveredDevice;
import com.galvemex.mobilecore.MCDiscoveryFailedReason;
import com.galvemex.mobilecore.MCObjectMessage;
import com.galvemex.mobilecore.MCObjectNotification;
import com.galvemex.mobilecore.MCObjectNotifierObserver;
import com.galvemex.mobilecore.MCObjectRequest;
import com.galvemex.mobilecore.MCObjectResponse;
import com.galvemex.mobilecore.MCOpenOptions;
import com.galvemex.mobilecore.MCPairingFailedReason;
import com.galvemex.mobilecore.MCReadFileCallback;
import com.galvemex.mobilecore.MCReadObjectCallback;
import com.galvemex.mobilecore.MCWriteFileCallback;
import com.galvemex.mobilecore.MCWriteObjectCallback;
import com.galvemex.mobilecore.SequentialDispatchQueueFactory;
import com.galvemex.mobilecore.StringResultOrError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Robolectric shadow that keeps its state per bridge made by create: the MCCallback, Bluetooth
 * stack, log and info access point passed there, the name whitelist, the connection observer per
 * device id, and the notification observers with their object ids and device. A discovery result
 * posted to the core's thread is dropped if discovery has stopped by the time it runs. A pairing
 * result is dropped if a newer pair call or an abort has replaced the pending device. Reads,
 * writes and connects act on the SimHearingAids aids and answer before returning. A connect fails
 * unless the aid is in range and its side equals the connection index. Change notifications for
 * written objects and echoed packets come later on the single SimAids daemon thread, which
 * nativeDestroy shuts down.
 */
@Implements(className = "com.galvemex.mobilecore.MCBridge$CppProxy", isInAndroidSdk = false)
public class ShadowMCBridge {
    private static volatile ShadowMCBridge latest;

    private MCCallback callback;
    private BluetoothStackAdapter bluetoothStack;
    private LogService log;
    private InfoAccessPoint infoAccessPoint;
    private final ArrayList<String> whitelist = new ArrayList<>();
    private final Map<String, MCConnectionObserver> connectionObservers = new HashMap<>();
    private final Map<MCObjectNotifierObserver, HashSet<Short>> notificationObservers = new HashMap<>();
    private final Map<MCObjectNotifierObserver, String> notificationDevices = new HashMap<>();
    private volatile MCDiscoveredDevice pendingPairing;
    private volatile boolean discovering;
    private final ExecutorService aidThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SimAids");
        thread.setDaemon(true);
        return thread;
    });

    @Implementation
    protected static MCBridge create(LogService log, AnalyticsLogger analyticsLogger, BluetoothStackAdapter bluetoothStack,
                                     BleDeviceFactory deviceFactory, DeviceIdentitySerializer deviceIdentitySerializer,
                                     Executor sdkThread, SequentialDispatchQueueFactory sequentialDispatchQueueFactory,
                                     InfoAccessPoint infoAccessPoint, MCCallback callback) {
        try {
            Class<?> proxyClass = Class.forName("com.galvemex.mobilecore.MCBridge$CppProxy");
            MCBridge bridge = (MCBridge) ReflectionHelpers.callConstructor(proxyClass,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowMCBridge shadow = Shadow.extract(bridge);
            shadow.callback = callback;
            shadow.bluetoothStack = bluetoothStack;
            shadow.log = log;
            shadow.infoAccessPoint = infoAccessPoint;
            latest = shadow;
            // The simulated phone has Bluetooth switched on.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.getState() == 0) {
                adapter.enable();
            }
            return bridge;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The core made last; tests use it to make the aids act on their own. */
    public static ShadowMCBridge latest() {
        return latest;
    }

    private boolean bluetoothOn() {
        return bluetoothStack.getAdapterState() == BluetoothAdapterState.ENABLED;
    }

    @Implementation
    protected void nativeDestroy(long nativeRef) {
        aidThread.shutdown();
    }

    @Implementation
    protected void native_setDiscoveryBluetoothNameWhitelist(long nativeRef, ArrayList<String> names) {
        synchronized (whitelist) {
            whitelist.clear();
            whitelist.addAll(names);
        }
    }

    @Implementation
    protected void native_startDiscovery(long nativeRef) {
        discovering = true;
        if (!bluetoothOn()) {
            callback.runOnMcThread(() -> callback.onDiscoveryFailed(MCDiscoveryFailedReason.BLUETOOTH_ADAPTER_TURNED_OFF));
            return;
        }
        for (SimHearingAids.Aid aid : SimHearingAids.all()) {
            if (aid.inRange && nameAllowed(aid.bluetoothName)) {
                MCDiscoveredDevice device = discovered(aid);
                callback.runOnMcThread(() -> {
                    if (discovering) {
                        callback.onDeviceDiscovered(device);
                    }
                });
            }
        }
    }

    /** The aid as found, labelled with the name the info database gives its product ("" when it gives none). */
    private MCDiscoveredDevice discovered(SimHearingAids.Aid aid) {
        String[] product = SimHearingAids.PRODUCT_ID.split(";");
        StringResultOrError name = infoAccessPoint.getInfoItemString(product[0], product[1], "ProductName");
        if (name.getResult() == null) {
            log.error("SimAids", "no product name: " + name.getError());
        }
        return ShadowMCDiscoveredDevice.of(aid, name.getResult() == null ? "" : name.getResult());
    }

    private boolean nameAllowed(String name) {
        synchronized (whitelist) {
            return whitelist.isEmpty() || whitelist.contains(name);
        }
    }

    @Implementation
    protected void native_stopDiscovery(long nativeRef) {
        discovering = false;
    }

    /** The aid's button is pressed while discovery runs. */
    public void pressButton(SimHearingAids.Aid aid) {
        MCDiscoveredDevice device = discovered(aid);
        callback.runOnMcThread(() -> {
            if (discovering) {
                callback.onDeviceButtonPressed(device);
            }
        });
    }

    @Implementation
    protected void native_pair(long nativeRef, MCDiscoveredDevice device) {
        SimHearingAids.Aid aid = ShadowMCDiscoveredDevice.aidOf(device);
        if (aid == null) {
            log.error("SimAids", "pair without a device");
            return;
        }
        pendingPairing = device;
        callback.runOnMcThread(() -> {
            if (pendingPairing != device) {
                return;
            }
            pendingPairing = null;
            if (!bluetoothOn() || !aid.inRange) {
                callback.onPairingFailed(device, MCPairingFailedReason.CONNECTION_FAILED);
            } else if (!aid.pairable) {
                callback.onPairingFailed(device, MCPairingFailedReason.REMOTE_NOT_PAIRABLE);
            } else {
                aid.paired = true;
                callback.onPairingCompleted(device, aid.deviceId);
            }
        });
    }

    @Implementation
    protected void native_abortCurrentPairingWithoutCallback(long nativeRef) {
        pendingPairing = null;
    }

    @Implementation
    protected void native_connectDevice(long nativeRef, String deviceId, byte connectionIndex, MCOpenOptions options,
                                        MCConnectionObserver observer) {
        synchronized (connectionObservers) {
            connectionObservers.put(deviceId, observer);
        }
        SimHearingAids.Aid aid = SimHearingAids.byDeviceId(deviceId);
        if (!bluetoothOn()) {
            observer.onConnectFailed(deviceId, MCConnectionFailedReason.BLUETOOTH_ADAPTER_TURNED_OFF);
            return;
        }
        observer.onConnecting(deviceId);
        if (aid == null || !aid.inRange || aid.side != connectionIndex) {
            observer.onConnectFailed(deviceId, MCConnectionFailedReason.FAILED);
            return;
        }
        aid.connected = true;
        aid.connectionMode = String.valueOf(options.getConnectionMode());
        observer.onConnectSuccess(deviceId, null);
    }

    @Implementation
    protected void native_disconnectDevice(long nativeRef, String deviceId, byte connectionIndex, boolean force) {
        disconnect(deviceId, MCDisconnectReason.LOCAL_TERMINATED);
    }

    /** The radio link to the aid drops (out of reach, battery empty). */
    public void loseLink(SimHearingAids.Aid aid) {
        aid.inRange = false;
        disconnect(aid.deviceId, MCDisconnectReason.REMOTE_TERMINATED);
    }

    private void disconnect(String deviceId, MCDisconnectReason reason) {
        SimHearingAids.Aid aid = SimHearingAids.byDeviceId(deviceId);
        if (aid != null) {
            aid.connected = false;
        }
        MCConnectionObserver observer;
        synchronized (connectionObservers) {
            observer = connectionObservers.get(deviceId);
        }
        if (observer != null) {
            observer.onDisconnected(deviceId, reason);
        }
    }

    @Implementation
    protected void native_changeConnectionMode(long nativeRef, String deviceId, MCConnectionMode mode) {
        SimHearingAids.Aid aid = SimHearingAids.byDeviceId(deviceId);
        if (aid != null) {
            aid.connectionMode = String.valueOf(mode);
        }
    }

    private SimHearingAids.Aid connectedAid(String deviceId) {
        SimHearingAids.Aid aid = SimHearingAids.byDeviceId(deviceId);
        return aid != null && aid.connected ? aid : null;
    }

    @Implementation
    protected void native_readFile(long nativeRef, String deviceId, String fileName, MCReadFileCallback callback) {
        SimHearingAids.Aid aid = connectedAid(deviceId);
        if (aid == null) {
            callback.onFileRead(deviceId, fileName, new byte[0], MCCommunicationFailure.NOT_CONNECTED);
            return;
        }
        byte[] data;
        synchronized (aid) {
            data = aid.files.get(fileName);
        }
        if (data == null) {
            callback.onFileRead(deviceId, fileName, new byte[0], MCCommunicationFailure.OPERATION_FAILED);
        } else {
            callback.onFileRead(deviceId, fileName, data.clone(), null);
        }
    }

    @Implementation
    protected void native_writeFile(long nativeRef, String deviceId, String fileName, byte[] data, MCWriteFileCallback callback) {
        SimHearingAids.Aid aid = connectedAid(deviceId);
        if (aid == null) {
            callback.onFileWrite(deviceId, fileName, MCCommunicationFailure.NOT_CONNECTED);
            return;
        }
        synchronized (aid) {
            aid.files.put(fileName, data.clone());
        }
        callback.onFileWrite(deviceId, fileName, null);
    }

    /** The aid answers each fitting packet by sending it back. */
    @Implementation
    protected void native_sendPacket(long nativeRef, String deviceId, byte[] data) {
        if (connectedAid(deviceId) != null) {
            byte[] reply = data.clone();
            aidThread.execute(() -> callback.onPacketReceived(deviceId, reply));
        }
    }

    @Implementation
    protected void native_sendHpPacket(long nativeRef, String deviceId, byte packetType, byte[] data) {
    }

    @Implementation
    protected void native_reboot(long nativeRef, String deviceId) {
        SimHearingAids.Aid aid = connectedAid(deviceId);
        if (aid != null) {
            aid.rebootCount++;
        }
    }

    @Implementation
    protected void native_readObjects(long nativeRef, String deviceId, ArrayList<MCObjectRequest> requests, MCReadObjectCallback callback) {
        ArrayList<MCObjectResponse> responses = new ArrayList<>();
        SimHearingAids.Aid aid = connectedAid(deviceId);
        if (aid == null) {
            callback.onObjectRead(deviceId, responses, MCCommunicationFailure.NOT_CONNECTED);
            return;
        }
        for (MCObjectRequest request : requests) {
            byte[] content = aid.getObject(request.getObjectId());
            if (content == null) {
                callback.onObjectRead(deviceId, responses, MCCommunicationFailure.OPERATION_FAILED);
                return;
            }
            responses.add(new MCObjectResponse(request.getObjectId(), request.getArrayContext(), content.clone()));
        }
        callback.onObjectRead(deviceId, responses, null);
    }

    @Implementation
    protected void native_writeObjects(long nativeRef, String deviceId, ArrayList<MCObjectMessage> messages, MCWriteObjectCallback callback) {
        SimHearingAids.Aid aid = connectedAid(deviceId);
        if (aid == null) {
            callback.onObjectWrite(deviceId, MCCommunicationFailure.NOT_CONNECTED);
            return;
        }
        for (MCObjectMessage message : messages) {
            aid.putObject(message.getObjectId(), message.getContent().clone());
        }
        callback.onObjectWrite(deviceId, null);
        aidThread.execute(() -> notifyChanged(deviceId, messages));
    }

    private void notifyChanged(String deviceId, List<MCObjectMessage> messages) {
        Map<MCObjectNotifierObserver, ArrayList<MCObjectNotification>> byObserver = new HashMap<>();
        synchronized (notificationObservers) {
            for (Map.Entry<MCObjectNotifierObserver, HashSet<Short>> entry : notificationObservers.entrySet()) {
                if (!deviceId.equals(notificationDevices.get(entry.getKey()))) {
                    continue;
                }
                for (MCObjectMessage message : messages) {
                    if (entry.getValue().contains(message.getObjectId())) {
                        byObserver.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(
                                new MCObjectNotification(message.getObjectId(), message.getArrayContext(), message.getContent().clone()));
                    }
                }
            }
        }
        for (Map.Entry<MCObjectNotifierObserver, ArrayList<MCObjectNotification>> entry : byObserver.entrySet()) {
            entry.getKey().onObjectChanged(deviceId, entry.getValue());
        }
    }

    /** The aid changes which of its objects it can notify: tells every observer on the aid. */
    public void changeNotificationTable(SimHearingAids.Aid aid) {
        HashSet<Short> ids;
        synchronized (aid) {
            ids = new HashSet<>(aid.objects.keySet());
        }
        List<MCObjectNotifierObserver> observers = new ArrayList<>();
        synchronized (notificationObservers) {
            for (Map.Entry<MCObjectNotifierObserver, String> entry : notificationDevices.entrySet()) {
                if (entry.getValue().equals(aid.deviceId)) {
                    observers.add(entry.getKey());
                }
            }
        }
        aidThread.execute(() -> observers.forEach(o -> o.onNotificationTableChanged(aid.deviceId, ids)));
    }

    @Implementation
    protected void native_registerNotifications(long nativeRef, String deviceId, HashSet<Short> objectIds, MCObjectNotifierObserver observer) {
        synchronized (notificationObservers) {
            notificationObservers.put(observer, new HashSet<>(objectIds));
            notificationDevices.put(observer, deviceId);
        }
    }

    @Implementation
    protected void native_unregisterNotifications(long nativeRef, String deviceId, MCObjectNotifierObserver observer) {
        synchronized (notificationObservers) {
            notificationObservers.remove(observer);
            notificationDevices.remove(observer);
        }
    }
}
