/*
 * Declares the control surface of a native engine for finding, pairing and connecting Bluetooth
 * devices, then exchanging packets, files and objects identified by short ids with them; an
 * MCCallback, whose methods cover discovery, pairing and incoming packets, is supplied at
 * creation. Instances are built by create, which hands every service to a native factory. The
 * nested CppProxy keeps one non-zero native handle and forwards each call, arguments untouched, to
 * a private native method that receives the handle first. Every operation returns void and takes a
 * callback or observer where a reply is expected. The native object is freed at most once, by an
 * explicit destroy or by finalization.
 */
package com.galvemex.mobilecore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/** Bridge to access the binary */
@SuppressWarnings("ALL")
public abstract class MCBridge {
    // sets the bluetooth names the discovered devices are filtered by
    public abstract void setDiscoveryBluetoothNameWhitelist(ArrayList<String> names);

    // indicates the start of the discovery process
    public abstract void startDiscovery();

    // stops the discovery process
    public abstract void stopDiscovery();

    /**
     * Passes a device object, such as one MCCallback.onDeviceDiscovered delivers, to the native
     * side for pairing; MCCallback declares onPairingCompleted, which carries the deviceId string
     * that the connection and transfer methods take.
     */
    public abstract void pair(MCDiscoveredDevice device);

    // aborts the current pairing without invoking a callback
    public abstract void abortCurrentPairingWithoutCallback();

    /**
     * Opens a connection to a device id; connectionIndex is a signed byte (-128 to 127), and
     * disconnectDevice takes the same id and index, while the observer declares callbacks for
     * connecting, success, failure and disconnection.
     */
    public abstract void connectDevice(String deviceId, byte connectionIndex, MCOpenOptions options, MCConnectionObserver observer);

    // indicates to disconnect to a certain device
    public abstract void disconnectDevice(String deviceId, byte connectionIndex, boolean force);

    /**
     * Switches an identified device between STANDARD and HIGH_THROUGHPUT; no callback is taken, so
     * this call signals no completion.
     */
    public abstract void changeConnectionMode(String deviceId, MCConnectionMode mode);

    // indicates to read a file
    public abstract void readFile(String deviceId, String fileName, MCReadFileCallback callback);

    // indicates to write a file
    public abstract void writeFile(String deviceId, String fileName, byte[] data, MCWriteFileCallback callback);

    // allows to send data to a remote device
    public abstract void sendPacket(String deviceId, byte[] data);

    // indicates the send of high priority data
    public abstract void sendHpPacket(String deviceId, byte packetType, byte[] data);

    // reboot the device
    public abstract void reboot(String deviceId);

    // read one or multiple objects
    public abstract void readObjects(String deviceId, ArrayList<MCObjectRequest> requests, MCReadObjectCallback callback);

    // write one or multiple objects
    public abstract void writeObjects(String deviceId, ArrayList<MCObjectMessage> messages, MCWriteObjectCallback callback);

    // register for notifications of one or multiple objects
    public abstract void registerNotifications(String deviceId, HashSet<Short> objectIds, MCObjectNotifierObserver observer);

    /**
     * Takes no object id set, only the observer instance that was handed to registerNotifications
     * for this device.
     */
    public abstract void unregisterNotifications(String deviceId, MCObjectNotifierObserver observer);

    /**
     * Static entry point: forwards every service, the executor named sdkThread and the caller's
     * MCCallback unchanged to the native factory on CppProxy and returns what it builds.
     */
    public static MCBridge create(LogService log, AnalyticsLogger analyticsLogger, BluetoothStackAdapter bluetoothStack, BleDeviceFactory deviceFactory, DeviceIdentitySerializer deviceIdentitySerializer, Executor sdkThread, SequentialDispatchQueueFactory sequentialDispatchQueueFactory, InfoAccessPoint infoAccessPoint, MCCallback callback) {
        return CppProxy.create(log, analyticsLogger, bluetoothStack, deviceFactory, deviceIdentitySerializer, sdkThread, sequentialDispatchQueueFactory, infoAccessPoint, callback);
    }

    /**
     * Concrete bridge backed by a native object; its constructor is private, so instances come
     * from native code through CppProxy.create.
     */
    private static final class CppProxy extends MCBridge {
        /**
         * Handle of the native object; never zero after construction and passed as the first
         * argument of every native call.
         */
        private final long nativeRef;
        /**
         * Set to true by the first destroy, so repeated or concurrent destroy calls free the
         * native object only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused up front, so no proxy is built without a native object
            // behind it.
            if(nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            } else {
                this.nativeRef = nativeRef;
            }
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // getAndSet(true) reads and sets in one atomic step: if an explicit destroy runs and
            // finalize later calls this again, the first call sees false and frees, the second
            // sees true and does nothing.
            if(!this.destroyed.getAndSet(true)) {
                this.nativeDestroy(this.nativeRef);
            }

        }

        /**
         * Like every public method below, passes nativeRef followed by its own arguments, in the
         * same order, to the matching native_ method.
         */
        public void setDiscoveryBluetoothNameWhitelist(ArrayList<String> names) {
            this.native_setDiscoveryBluetoothNameWhitelist(this.nativeRef, names);
        }

        private native void native_setDiscoveryBluetoothNameWhitelist(long nativeRef, ArrayList<String> names);

        public void startDiscovery() {
            this.native_startDiscovery(this.nativeRef);
        }

        private native void native_startDiscovery(long nativeRef);

        public void stopDiscovery() {
            this.native_stopDiscovery(this.nativeRef);
        }

        private native void native_stopDiscovery(long nativeRef);

        public void pair(MCDiscoveredDevice device) {
            this.native_pair(this.nativeRef, device);
        }

        private native void native_pair(long nativeRef, MCDiscoveredDevice device);

        public void abortCurrentPairingWithoutCallback() {
            this.native_abortCurrentPairingWithoutCallback(this.nativeRef);
        }

        private native void native_abortCurrentPairingWithoutCallback(long nativeRef);

        public void connectDevice(String deviceId, byte connectionIndex, MCOpenOptions options, MCConnectionObserver observer) {
            this.native_connectDevice(this.nativeRef, deviceId, connectionIndex, options, observer);
        }

        private native void native_connectDevice(long nativeRef, String deviceId, byte connectionIndex, MCOpenOptions options, MCConnectionObserver observer);

        public void disconnectDevice(String deviceId, byte connectionIndex, boolean force) {
            this.native_disconnectDevice(this.nativeRef, deviceId, connectionIndex, force);
        }

        private native void native_disconnectDevice(long nativeRef, String deviceId, byte connectionIndex, boolean force);

        public void changeConnectionMode(String deviceId, MCConnectionMode mode) {
            this.native_changeConnectionMode(this.nativeRef, deviceId, mode);
        }

        private native void native_changeConnectionMode(long nativeRef, String deviceId, MCConnectionMode mode);

        public void readFile(String deviceId, String fileName, MCReadFileCallback callback) {
            this.native_readFile(this.nativeRef, deviceId, fileName, callback);
        }

        private native void native_readFile(long nativeRef, String deviceId, String fileName, MCReadFileCallback callback);

        public void writeFile(String deviceId, String fileName, byte[] data, MCWriteFileCallback callback) {
            this.native_writeFile(this.nativeRef, deviceId, fileName, data, callback);
        }

        private native void native_writeFile(long nativeRef, String deviceId, String fileName, byte[] data, MCWriteFileCallback callback);

        public void sendPacket(String deviceId, byte[] data) {
            this.native_sendPacket(this.nativeRef, deviceId, data);
        }

        private native void native_sendPacket(long nativeRef, String deviceId, byte[] data);

        /**
         * packetType is a signed byte passed with the payload to native code; sendPacket takes no
         * such type.
         */
        public void sendHpPacket(String deviceId, byte packetType, byte[] data) {
            this.native_sendHpPacket(this.nativeRef, deviceId, packetType, data);
        }

        private native void native_sendHpPacket(long nativeRef, String deviceId, byte packetType, byte[] data);

        public void reboot(String deviceId) {
            this.native_reboot(this.nativeRef, deviceId);
        }

        private native void native_reboot(long nativeRef, String deviceId);

        public void readObjects(String deviceId, ArrayList<MCObjectRequest> requests, MCReadObjectCallback callback) {
            this.native_readObjects(this.nativeRef, deviceId, requests, callback);
        }

        private native void native_readObjects(long nativeRef, String deviceId, ArrayList<MCObjectRequest> requests, MCReadObjectCallback callback);

        public void writeObjects(String deviceId, ArrayList<MCObjectMessage> messages, MCWriteObjectCallback callback) {
            this.native_writeObjects(this.nativeRef, deviceId, messages, callback);
        }

        private native void native_writeObjects(long nativeRef, String deviceId, ArrayList<MCObjectMessage> messages, MCWriteObjectCallback callback);

        public void registerNotifications(String deviceId, HashSet<Short> objectIds, MCObjectNotifierObserver observer) {
            this.native_registerNotifications(this.nativeRef, deviceId, objectIds, observer);
        }

        private native void native_registerNotifications(long nativeRef, String deviceId, HashSet<Short> objectIds, MCObjectNotifierObserver observer);

        public void unregisterNotifications(String deviceId, MCObjectNotifierObserver observer) {
            this.native_unregisterNotifications(this.nativeRef, deviceId, observer);
        }

        private native void native_unregisterNotifications(long nativeRef, String deviceId, MCObjectNotifierObserver observer);

        /**
         * Native factory behind MCBridge.create; it receives the same nine arguments in the same
         * order.
         */
        public static native MCBridge create(LogService log, AnalyticsLogger analyticsLogger, BluetoothStackAdapter bluetoothStack, BleDeviceFactory deviceFactory, DeviceIdentitySerializer deviceIdentitySerializer, Executor sdkThread, SequentialDispatchQueueFactory sequentialDispatchQueueFactory, InfoAccessPoint infoAccessPoint, MCCallback callback);

        /**
         * Garbage-collection fallback: frees the native object through the destroy-once guard, so
         * it does nothing extra if destroy already ran, then runs Object's finalization.
         */
        protected void finalize() throws Throwable {
            this._djinni_private_destroy();
            super.finalize();
        }
    }
}
