/*
 * Runs device discovery as a single shared instance whose running state is held by
 * mobileCoreImpl.discoveryListener: non-null means discovery is running. start checks that
 * discovery is idle and no pairing is in process, stores the listener, empties
 * discoveredDevicesMap, tells observers the state is true, and only then asks the bridge to scan.
 * stop and onDiscoveryFailed both tell observers the state is false and clear the listener. start,
 * stop and isDiscoveryRunning must run on the main handler's looper thread.
 */
package com.galvemex.mobilecore

import android.os.Looper

class DeviceDiscoveryServiceImpl: DeviceDiscoveryService {
    private lateinit var mobileCoreImpl: MobileCoreImpl

    private val discoveryStateObservers: MutableList<DeviceDiscoveryService.DiscoveryStateObserver> = mutableListOf()
    internal var discoveredDevicesMap = hashMapOf<DiscoveredDevice, MCDiscoveredDevice>()

    companion object {
        var instance: DeviceDiscoveryServiceImpl? = null

        // Only the first call sets mobileCoreImpl; later calls return that same instance and
        // ignore their argument.
        internal fun get(mobileCoreImpl: MobileCoreImpl): DeviceDiscoveryServiceImpl {
            if (instance == null) {
                instance = DeviceDiscoveryServiceImpl()
                instance!!.mobileCoreImpl = mobileCoreImpl
            }
            return instance as DeviceDiscoveryServiceImpl
        }
    }

    override fun registerObserver(observer: DeviceDiscoveryService.DiscoveryStateObserver) {
        if (!discoveryStateObservers.contains(observer)) {
            discoveryStateObservers.add(observer)
        }
    }

    override fun unregisterObserver(observer: DeviceDiscoveryService.DiscoveryStateObserver) {
        discoveryStateObservers.remove(observer)
    }

    override fun setDiscoveryBluetoothNameWhitelist(discoveryBluetoothNameWhitelist: ArrayList<String>) {
        mobileCoreImpl.bridge.setDiscoveryBluetoothNameWhitelist(discoveryBluetoothNameWhitelist)
    }

    override fun isDiscoveryRunning(): Boolean {
        val looper: Looper = mobileCoreImpl.mainHandler.looper
        // Called from any other thread, this throws AssertionError instead of reading the
        // listener.
        if (!looper.isCurrentThread) throw AssertionError()
        return mobileCoreImpl.discoveryListener != null
    }

    /**
     * Observers get every failure callback before any state callback. The bridge is not told to
     * stop here, but clearing the listener makes a later start pass its check.
     */
    fun onDiscoveryFailed(reason: DiscoveryFailedReason) {
        discoveryStateObservers.forEach {
            it.onDiscoveryFailed(reason)
        }
        discoveryStateObservers.forEach {
            it.onDiscoveryStateChanged(false)
        }
        mobileCoreImpl.discoveryListener = null
    }

    override fun start(listener: DeviceDiscoveryService.DiscoveredDeviceListener) {
        val looper: Looper = mobileCoreImpl.mainHandler.looper
        if (!looper.isCurrentThread) throw AssertionError()

        // check throws IllegalStateException with the given message.
        check(!(isDiscoveryRunning())) { "already scanning" }
        check(!(mobileCoreImpl.pairingServiceImpl.isPairingInProcess())) { "Pairing is in process" }

        mobileCoreImpl.discoveryListener = listener
        discoveredDevicesMap.clear()
        discoveryStateObservers.forEach {
            it.onDiscoveryStateChanged(true)
        }
        mobileCoreImpl.bridge.startDiscovery()
    }

    override fun stop() {
        val looper: Looper = mobileCoreImpl.mainHandler.looper
        if (!looper.isCurrentThread) throw AssertionError()
        // A stop while idle returns early, so observers never see a repeated false.
        if (!isDiscoveryRunning()) {
            return
        }
        discoveryStateObservers.forEach {
            it.onDiscoveryStateChanged(false)
        }
        mobileCoreImpl.discoveryListener = null
        mobileCoreImpl.bridge.stopDiscovery()
    }

    /**
     * The same serial number gives false. If both group ids are present, they decide alone: 3 and
     * 3 gives true, 0 and 0 gives false. Otherwise, with both contra serials present, A's contra
     * serial must equal B's serial.
     */
    override fun isBinauralSystem(resultA: DiscoveredDevice, resultB: DiscoveredDevice): Boolean {
        if (resultA.descriptor.serialNumber == resultB.descriptor.serialNumber) {
            return false
        }
        if (resultA.descriptor.binauralGroupId != null && resultB.descriptor.binauralGroupId != null) {
            return resultA.descriptor.binauralGroupId == resultB.descriptor.binauralGroupId &&
                    resultA.descriptor.binauralGroupId != 0
        }
        if (resultA.descriptor.contraSerialNumber != null && resultB.descriptor.contraSerialNumber != null) {
            return resultA.descriptor.contraSerialNumber == resultB.descriptor.serialNumber
        }
        return false
    }
}
