/*
 * MobileCoreImpl loads the native library, lazily builds one shared instance that wires the
 * Bluetooth adapter, discovery, pairing and analytics services into an MCBridge, and then receives
 * that bridge's callbacks as its MCCallback. Discovery callbacks keep
 * deviceDiscoveryServiceImpl.discoveredDevicesMap in step and give each binaural device a group id
 * shared with its contra, remembered by serial number in generatedBinauralGroupIds. Pairing
 * callbacks resolve the listener stored in pairingServiceImpl.pendingPairings, record a DeviceImpl
 * in pairedDevices and carry over the remembered group id. Packet callbacks fan out to the fitting
 * channel observers of matching paired devices. get must run before any callback, because it sets
 * the lateinit fields that the callbacks read.
 */
package com.galvemex.mobilecore

import android.content.Context
import android.os.Handler
import android.util.Log

import com.galvemex.mobilecore.PairingService.PairingFailedReason

import java.util.Random

/**
 * The same object is handed to MCBridge.create as its callback, so every override below is invoked
 * from the native side.
 */
class MobileCoreImpl : MCCallback {
    companion object {
        /**
         * Stays null until the first get call and is reused by every later call.
         */
        var instance : MobileCoreImpl? = null

        /**
         * Runs when the companion is first initialised, so the native library is loaded before get
         * or either reason mapper can run.
         */
        init {
            System.loadLibrary("MobileCoreJni")
        }

        /**
         * Translates a native discovery failure into the public enum, for example BLE_SCAN_ERROR
         * becomes BleScanError. A null reason falls back to BluetoothAdapterTurnedOff.
         */
        fun getDiscoveryFailedReason(reason: MCDiscoveryFailedReason?): DiscoveryFailedReason {
            return when(reason) {
                MCDiscoveryFailedReason.INSUFFICIENT_APP_PERMISSIONS -> DiscoveryFailedReason.InsufficientAppPermissions
                MCDiscoveryFailedReason.BLE_SCAN_ERROR -> DiscoveryFailedReason.BleScanError
                MCDiscoveryFailedReason.BLUETOOTH_ADAPTER_TURNED_OFF -> DiscoveryFailedReason.BluetoothAdapterTurnedOff
                null -> DiscoveryFailedReason.BluetoothAdapterTurnedOff
            }
        }

        /**
         * Translates a native pairing failure one to one, and a null reason is reported as
         * Unknown, the same as UNKNOWN.
         */
        fun getPairingFailedReason(reason: MCPairingFailedReason?): PairingFailedReason {
            return when (reason) {
                MCPairingFailedReason.ABORTED -> PairingFailedReason.Aborted
                MCPairingFailedReason.CONNECTION_FAILED -> PairingFailedReason.ConnectionFailed
                MCPairingFailedReason.OPERATION_TIMEOUT -> PairingFailedReason.OperationTimeout
                MCPairingFailedReason.REMOTE_NOT_PAIRABLE -> PairingFailedReason.RemoteNotPairable
                MCPairingFailedReason.REMOTE_PAIRING_LOST -> PairingFailedReason.RemotePairingLost
                MCPairingFailedReason.DEVICE_STATE_TEST_IN_PROGRESS -> PairingFailedReason.DeviceStateTestInProgress
                MCPairingFailedReason.DEVICE_HEARING_SYSTEM_TYPE_CI_BIMODAL_HI -> PairingFailedReason.DeviceHearingSystemTypeCiBimodalHi
                MCPairingFailedReason.UNKNOWN -> PairingFailedReason.Unknown
                null -> PairingFailedReason.Unknown
            }
        }

        /**
         * Only the first call uses context and infoAccessPoint to build the object graph. Later
         * calls just swap mainHandler, so callbacks and runOnMcThread move to the newest handler's
         * thread.
         */
        fun get(context: Context, handler: Handler, infoAccessPoint: InfoAccessPoint) : MobileCoreImpl {
            if (instance == null) {
                Log.i("Sdk", "Create new instance of MobileCore")

                // Object handed to the bluetooth stack adapter
                val monitor = Object()

                // Create a log service
                val logService = LogServiceImpl()

                // The instance must exist before the services are created, because each service
                // factory receives it.
                instance = MobileCoreImpl()
                instance!!.mainHandler = handler
                // Create the bluetooth stack adapter and associate it with the MobileCore instance
                instance!!.bluetoothStackAdapterImpl = BluetoothStackAdapterImpl(logService, context, monitor)

                // Create the device discovery service
                instance!!.deviceDiscoveryServiceImpl = DeviceDiscoveryServiceImpl.get(instance!!)

                // Create the pairing service
                instance!!.pairingServiceImpl = PairingServiceImpl.get(instance!!)

                // Create the analytics logger service
                instance!!.analyticsLoggerServiceImpl = AnalyticsLoggerServiceImpl.get(instance!!)

                // Kept apart from analyticsLoggerServiceImpl and passed to the bridge as its
                // AnalyticsLogger.
                instance!!.analyticsLogger = AnalyticsLoggerImpl()

                val mcAnalyticsLogger : AnalyticsLogger = instance!!.analyticsLogger
                val bluetoothStackAdapterJniAdapter : BluetoothStackAdapter = instance!!.bluetoothStackAdapterImpl
                val bleDeviceFactory: BleDeviceFactory = BleDeviceFactoryImpl(logService, context)
                val deviceIdentitySerializer: DeviceIdentitySerializer = DeviceIdentitySerializerImpl()
                val executor: Executor = ExecutorImpl(logService)
                // Wraps platform dispatch queues for MobileCore
                val sequentialDispatchQueueFactory: SequentialDispatchQueueFactory =
                    object : SequentialDispatchQueueFactory {
                        // Each call wraps a new platform queue with the requested name, so every
                        // name passed in gets its own sequential queue.
                        override fun create(name: String): SequentialDispatchQueue {
                            return DispatchQueueImpl(
                                com.galvemex.platformabstraction.threading.SequentialDispatchQueue(name)
                            )
                        }
                    }

                // Create the JNI bridge to MobileCore with the given MC callback
                val mobileCoreJniAdapter = MCBridge.create(logService,
                                                            mcAnalyticsLogger,
                                                            bluetoothStackAdapterJniAdapter,
                                                            bleDeviceFactory,
                                                            deviceIdentitySerializer,
                                                            executor,
                                                            sequentialDispatchQueueFactory,
                                                            infoAccessPoint,
                                                            instance!!)

                // The bridge is stored last, so until MCBridge.create returns, reading bridge
                // throws UninitializedPropertyAccessException.
                instance!!.bridge = mobileCoreJniAdapter


            } else {
                Log.i("Sdk", "Use existing instance of MobileCore")
                // Only the handler changes here; the services and the bridge from the first call
                // remain in use.
                instance!!.mainHandler = handler
            }

            return instance as MobileCoreImpl
        }
    }

    // Handler of the thread on which MobileCore callbacks are run
    internal lateinit var mainHandler : Handler

    /**
     * The same adapter is also handed to the bridge as its BluetoothStackAdapter.
     */
    internal lateinit var bluetoothStackAdapterImpl: BluetoothStackAdapterImpl

    // The device discovery service
    internal lateinit var deviceDiscoveryServiceImpl: DeviceDiscoveryServiceImpl

    // The pairing service
    internal lateinit var pairingServiceImpl: PairingServiceImpl

    // The analytics logger service
    internal lateinit var analyticsLoggerServiceImpl: AnalyticsLoggerServiceImpl

    // The analytics logger
    internal lateinit var analyticsLogger : AnalyticsLoggerImpl

    // The discovered device listener
    internal var discoveryListener: DeviceDiscoveryService.DiscoveredDeviceListener? = null


    // The native (JNI) Mobile Core bridge
    internal lateinit var bridge: MCBridge

    // A list of devices that have been paired in the "active session" of this app.
    internal val pairedDevices = ArrayList<DeviceImpl>()

    // tracking generated ID to peers
    private var generatedBinauralGroupIds = HashMap<String, Int?>()

    /**
     * A discovered device counts as binaural when its contraSerialNumber is non-null and contains
     * at least one non-whitespace character.
     */
    private fun isBinauralWithContra(discoveryResult: DiscoveredDevice): Boolean {
        return !discoveryResult.descriptor.contraSerialNumber.isNullOrBlank()
    }

    private fun isBinauralWithContra(pairedDevice: Device): Boolean {
        return !pairedDevice.descriptor.contraSerialNumber.isNullOrBlank()
    }

    /**
     * A new Random is created on each call, and any Int can result, including zero or negative
     * values. The Int? return is never null.
     */
    private fun generateRandomId(): Int? {
        val random = Random()
        return random.nextInt()
    }

    /**
     * For example, if serial A with contra B arrives first, no partner carries A as its contra, so
     * A gets a random id such as 42. When B with contra A arrives later, it finds A and copies 42.
     * Either way the id is stored under the device's serial.
     */
    private fun consolidateDevice(discoveryResult: DiscoveredDevice) {
        if (isBinauralWithContra(discoveryResult)) {
            val candidates: MutableSet<MutableMap.MutableEntry<DiscoveredDevice, MCDiscoveredDevice>> =
                deviceDiscoveryServiceImpl.discoveredDevicesMap.entries
            for(row in candidates) {
                val candidate = row.key
                // Only the candidate's contra is compared with this device's serial, and the
                // candidate must already hold a group id.
                if (isBinauralWithContra(candidate) && (candidate.descriptor.binauralGroupId != null)
                    && (candidate.descriptor.contraSerialNumber == discoveryResult.descriptor.serialNumber)) {
                    // the candidate is contra-ipsi with new discovery result
                    (discoveryResult.descriptor as DeviceDescriptorImpl).assignBinauralGroupId(candidate.descriptor.binauralGroupId)
                    generatedBinauralGroupIds[discoveryResult.descriptor.serialNumber] = (discoveryResult.descriptor as DeviceDescriptorImpl).binauralGroupId
                    return
                } else {
                    continue
                }
            }

            (discoveryResult.descriptor as DeviceDescriptorImpl).assignBinauralGroupId(generateRandomId())
            generatedBinauralGroupIds[discoveryResult.descriptor.serialNumber] = (discoveryResult.descriptor as DeviceDescriptorImpl).binauralGroupId
        }
    }

    /**
     * Reuses the id remembered from discovery for the same serial. If none was remembered, for
     * example after onDeviceDisappeared, the descriptor is left as it is.
     */
    private fun consolidateDevice(pairedDevice: Device) {
        if (isBinauralWithContra(pairedDevice)) {
            val groupId: Int? = generatedBinauralGroupIds[pairedDevice.descriptor.serialNumber]
            if (groupId != null) {
                (pairedDevice.descriptor as DeviceDescriptorImpl).assignBinauralGroupId(groupId)
            }
        }
    }

    /**
     * The entry goes into the map before consolidation and before the listener is called, so the
     * listener already sees the assigned group id. A null device is ignored.
     */
    override fun onDeviceDiscovered(mcDiscoveredDevice: MCDiscoveredDevice?) {
        Log.i("Sdk", "onDeviceDiscovered ${mcDiscoveredDevice?.bluetoothName}")

        if (mcDiscoveredDevice != null) {
            val discoveryResult = DiscoveredDevice(mcDiscoveredDevice.bluetoothName, DeviceDescriptorImpl(mcDiscoveredDevice))
            deviceDiscoveryServiceImpl.discoveredDevicesMap[discoveryResult] = mcDiscoveredDevice
            consolidateDevice(discoveryResult)
            discoveryListener?.onDeviceDiscovered(discoveryResult)
        }
    }

    /**
     * Builds a fresh wrapper without touching the map or assigning a group id.
     */
    override fun onDeviceButtonPressed(mcDiscoveredDevice: MCDiscoveredDevice?) {
        if (mcDiscoveredDevice != null) {
            val discoveredDevice = DiscoveredDevice(mcDiscoveredDevice.bluetoothName, DeviceDescriptorImpl(mcDiscoveredDevice))
            discoveryListener?.onDeviceButtonPressed(discoveredDevice)
        }
    }

    /**
     * Removal uses a newly built DiscoveredDevice, so the stored entry goes only if it equals that
     * key. Dropping the remembered id means a later pairing of this serial gets no group id from
     * it.
     */
    override fun onDeviceDisappeared(mcDiscoveredDevice: MCDiscoveredDevice?) {
        if (mcDiscoveredDevice != null) {
            val discoveredDevice = DiscoveredDevice(mcDiscoveredDevice.bluetoothName, DeviceDescriptorImpl(mcDiscoveredDevice))
            generatedBinauralGroupIds.remove(discoveredDevice.descriptor.serialNumber)
            deviceDiscoveryServiceImpl.discoveredDevicesMap.remove(discoveredDevice)
            discoveryListener?.onDeviceDisappeared(discoveredDevice)
        }
    }

    override fun onDiscoveryFailed(reason: MCDiscoveryFailedReason) {
        deviceDiscoveryServiceImpl.onDiscoveryFailed(MobileCoreImpl.getDiscoveryFailedReason(reason))
    }

    /**
     * Must run on mainHandler's looper thread, otherwise AssertionError is thrown. getValue throws
     * NoSuchElementException when no pairing is pending for the serial.
     */
    override fun onPairingCompleted(
        mcDiscoveredDevice: MCDiscoveredDevice?,
        pairedDeviceHandle: String?
    ) {
        Log.i("Sdk", "onPairingCompleted")
        if (!mainHandler.looper.isCurrentThread) {
            throw AssertionError()
        }

        val pairingListener = pairingServiceImpl.pendingPairings.getValue(mcDiscoveredDevice!!.serialNumber)
        pairingServiceImpl.pendingPairings.remove(mcDiscoveredDevice.serialNumber)

        // Remove any earlier instance with the same handle
        pairedDevices.removeAll { it.pairedDeviceHandle == pairedDeviceHandle }

        val device = DeviceImpl(
            instance!!, pairedDeviceHandle!!,
            mcDiscoveredDevice.bluetoothName,
            DeviceDescriptorImpl(mcDiscoveredDevice)
        )

        pairedDevices.add(device)

        consolidateDevice(device)
        // The remembered id is used once and then forgotten for this serial.
        generatedBinauralGroupIds.remove(mcDiscoveredDevice.serialNumber)

        pairingListener.onPairingSuccess(device)
    }

    /**
     * Same thread rule and lookup as onPairingCompleted. The listener receives the serial and the
     * mapped reason, and the remembered group id is discarded.
     */
    override fun onPairingFailed(mcDiscoveredDevice: MCDiscoveredDevice?, reason: MCPairingFailedReason?) {
        Log.e("Sdk", "onPairingFailed")
        if (!mainHandler.looper.isCurrentThread) {
            throw AssertionError()
        }

        val pairingListener = pairingServiceImpl.pendingPairings.getValue(mcDiscoveredDevice!!.serialNumber)
        pairingServiceImpl.pendingPairings.remove(mcDiscoveredDevice.serialNumber)
        generatedBinauralGroupIds.remove(mcDiscoveredDevice.serialNumber)
        pairingListener.onPairingFailed(mcDiscoveredDevice.serialNumber,
            MobileCoreImpl.getPairingFailedReason(reason)
        )
    }

    /**
     * Matches are copied out before any observer runs, so observers that change pairedDevices do
     * not disturb the loop. totalRecv grows by the packet size, for example 20 bytes adds 20.
     */
    override fun onPacketReceived(deviceHandle: String, data: ByteArray) {
        val pairedDevicesList: MutableList<DeviceImpl> = ArrayList()
        for (pairedDevice in pairedDevices) {
            if (pairedDevice.pairedDeviceHandle == deviceHandle) {
                pairedDevicesList.add(pairedDevice)
            }
        }

        for (pairedDevice in pairedDevicesList) {
            pairedDevice.totalRecv += data.size
            val fittingChannelObservers = pairedDevice.fittingChannelObservers
            for (listener in fittingChannelObservers) {
                listener.onPacketReceived(pairedDevice, data)
            }
        }
    }

    /**
     * Adapts MobileCore's queue interface to the platform queue by wrapping each operation in a
     * platform Operation.
     */
    class DispatchQueueImpl(val queue: com.galvemex.platformabstraction.threading.SequentialDispatchQueue)
        : SequentialDispatchQueue {
        override fun enqueue(operation: Operation?) {
            queue.enqueue(object : com.galvemex.platformabstraction.threading.Operation {
                override fun execute() {
                    // A null operation is accepted by enqueue and only fails with
                    // NullPointerException when the queue executes the wrapper.
                    operation!!.execute()
                }
            })
        }

        override fun shutdown() {
            queue.shutdown()
        }
    }

    /**
     * Posts to the current mainHandler, which is the thread the pairing callbacks assert. A null
     * runnable fails only when the posted lambda runs.
     */
    override fun runOnMcThread(runnable: MCRunnable?) {
        mainHandler.post {
            runnable!!.run()
        }
    }
}
