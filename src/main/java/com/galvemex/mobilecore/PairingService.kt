package com.galvemex.mobilecore

/**
 * Provides access to pairing functionality.
 */

interface PairingService {

    /**
     * Pairing a device with the phone
     * Please make sure, scanning using the DiscoveryService is stopped before pairing starts.
     * Callback of the results is performed using the supplied listener object.
     *
     * @param discoveredDevice the device to pair with
     * @param listener listener for results
     * @throws AssertionError if called off the main thread
     * @throws IllegalStateException if scanning is still in progress or
     *         if already pairiring with the supplied device.
     */
    fun startPairing(discoveredDevice: DiscoveredDevice, listener: PairingListener)

    /**
     * Aborts the pairing process
     * @throws AssertionError if called off the main thread
     * @throws IllegalStateException if no pairing is in progress.
     */
    fun abortPairing()

    /**
     * Checks whether a pairing is in progress.
     * @throws AssertionError if called off the main thread
     */
    fun isPairingInProcess(): Boolean

    /**
     * Checks whether a pairing for a specific device is in progress.
     * @throws AssertionError if called off the main thread
     */
    fun isPairingInProcess(discoveredDevice: DiscoveredDevice): Boolean

    /**
     * Callback interface for pairing results
     */
    interface PairingListener {
        /**
         * Called once pairing with the device has completed.
         */
        fun onPairingSuccess(device: Device)
        /**
         * Failures are reported by serial number, since no paired Device exists yet. An abort
         * reports Aborted for every pending pairing.
         */
        fun onPairingFailed(serialNumber: String, reason: PairingFailedReason)
    }

    /**
     * The out-projection lets callers read and remove elements but not add any.
     */
    val pairedDevices: ArrayList<out Device>

    /**
     * Clears the list returned by pairedDevices.
     */
    fun removeAllPairings()

    /**
     * Reasons passed to PairingListener.onPairingFailed.
     */
    enum class PairingFailedReason {
        Aborted,
        ConnectionFailed,
        OperationTimeout,
        RemoteNotPairable,
        RemotePairingLost,
        DeviceStateTestInProgress,
        DeviceHearingSystemTypeCiBimodalHi,
        Unknown
    }
}
