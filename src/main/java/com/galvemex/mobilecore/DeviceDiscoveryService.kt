/*
 * Scanning contract. State observers hear about failures and each running change, while the
 * listener passed to start is told about each device that is discovered, presses its button or
 * disappears. isBinauralSystem compares two discovered devices.
 */
package com.galvemex.mobilecore

/**
 * Scans for hearing devices. start, stop and isDiscoveryRunning must run on the core's main handler.
 */
interface DeviceDiscoveryService {
    fun registerObserver(observer: DiscoveryStateObserver)
    fun unregisterObserver(observer: DiscoveryStateObserver)
    /**
     * Takes a list of Bluetooth names that discovery is given.
     */
    fun setDiscoveryBluetoothNameWhitelist(discoveryBluetoothNameWhitelist: ArrayList<String>)
    fun isDiscoveryRunning(): Boolean
    /**
     * The listener given here receives the device events of this run.
     */
    fun start(listener: DiscoveredDeviceListener)
    fun stop()
    fun isBinauralSystem(resultA: DiscoveredDevice, resultB: DiscoveredDevice): Boolean

    interface DiscoveryStateObserver {
        fun onDiscoveryFailed(reason: DiscoveryFailedReason)
        fun onDiscoveryStateChanged(running: Boolean)
    }

    interface DiscoveredDeviceListener {
        fun onDeviceDiscovered(discoveredDevice: DiscoveredDevice)
        fun onDeviceButtonPressed(discoveredDevice: DiscoveredDevice)
        fun onDeviceDisappeared(discoveredDevice: DiscoveredDevice)
    }
}
