/*
 * Implements PairingService by keeping each pending pairing's listener in a map keyed by device
 * serial number, and passing the actual pairing and its cancellation to the core's bridge.
 * startPairing checks that discovery is stopped and that the device is not already pending, then
 * registers the listener and pairs. abortPairing cancels through the bridge, reports Aborted to
 * every registered listener, clears the map and logs an analytics event. Instances come from get,
 * which binds the MobileCoreImpl that every method depends on.
 */
package com.galvemex.mobilecore

class PairingServiceImpl : PairingService {

    /**
     * A non-empty map is what isPairingInProcess reports as a pairing in progress; within this
     * class only abortPairing removes entries.
     */
    internal val pendingPairings = HashMap<String, PairingService.PairingListener>()

    private lateinit var mobileCoreImpl: MobileCoreImpl

    override fun startPairing(
        discoveredDevice: DiscoveredDevice,
        listener: PairingService.PairingListener
    ) {
        if (!mobileCoreImpl.mainHandler.looper.isCurrentThread)
            throw AssertionError()

        if (mobileCoreImpl.deviceDiscoveryServiceImpl.isDiscoveryRunning())
            throw IllegalStateException("still scanning. Plase stop scan before pairing")

        if (pendingPairings.containsKey(discoveredDevice.descriptor.serialNumber))
            throw IllegalStateException("paring is already in progress")

        pendingPairings[discoveredDevice.descriptor.serialNumber] = listener

        // todo: if a client uses public api, this should work out fine
        // at least, we use the exact same instance of discoveredDevice

        val mcDiscoveredDevice = mobileCoreImpl.deviceDiscoveryServiceImpl.discoveredDevicesMap[discoveredDevice]

        // The bridge pairs the core's own record, found by looking up this exact DiscoveredDevice
        // instance in the discovery map.
        mobileCoreImpl.bridge.pair(mcDiscoveredDevice)
    }

    override fun abortPairing() {
        if (!mobileCoreImpl.mainHandler.looper.isCurrentThread)
            throw AssertionError()

        if(!isPairingInProcess())
            throw IllegalStateException("No pairing in process")

        mobileCoreImpl.bridge.abortCurrentPairingWithoutCallback()

        for ((serialNumber, listener) in pendingPairings) {
            listener.onPairingFailed(serialNumber, PairingService.PairingFailedReason.Aborted)
        }
        pendingPairings.clear()

        val params = HashMap<String, String>();
        params["Status"] = "Aborted"
        mobileCoreImpl.analyticsLogger.logEvent("da_pairing", params)
    }

    override fun isPairingInProcess(): Boolean {
        if (!mobileCoreImpl.mainHandler.looper.isCurrentThread)
            throw AssertionError()

        return !pendingPairings.isEmpty()
    }

    override fun isPairingInProcess(discoveredDevice: DiscoveredDevice): Boolean {
        if (!mobileCoreImpl.mainHandler.looper.isCurrentThread)
            throw AssertionError()

        return pendingPairings.containsKey(discoveredDevice.descriptor.serialNumber)
    }

    override val pairedDevices: ArrayList<out Device>
        get() {
            return mobileCoreImpl.pairedDevices
        }

    override fun removeAllPairings() {
        mobileCoreImpl.pairedDevices.clear()
    }

    companion object {
        var instance: PairingServiceImpl? = null

        /**
         * The first call creates the instance and binds it to the given core; later calls return
         * that instance and ignore their argument.
         */
        fun get(mobileCoreImpl: MobileCoreImpl): PairingServiceImpl {
            if (instance == null) {
                instance = PairingServiceImpl()
                instance!!.mobileCoreImpl = mobileCoreImpl
            }
            return instance as PairingServiceImpl
        }
    }

}
