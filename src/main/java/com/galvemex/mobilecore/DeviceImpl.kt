/*
 * DeviceImpl represents one paired device. It keeps per-kind observer lists, hands connection
 * requests to a ConnectionManagerImpl, and performs object and file reads and writes through
 * mobileCoreImpl.bridge. Every overridden method runs under deviceLock, so operations on one
 * device are serialised. Each bridge call answers through a callback. The calling thread blocks on
 * a CountDownLatch with a timeout, which makes the call synchronous. Observers are told at the
 * start and end of every read or write, including calls that fail for lack of a connection. Bridge
 * error codes are translated by the companion's getCommunicationFailureReason.
 */
package com.galvemex.mobilecore

import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class DeviceImpl(
    mobileCoreImpl: MobileCoreImpl,
    override val pairedDeviceHandle: PairedDeviceHandle,
    override val bluetoothName: String,
    descriptor: DeviceDescriptor,
) : Device {
    /**
     * Shared core that supplies the bridge, the analytics logger and the pairedDevices list used
     * below.
     */
    var mobileCoreImpl: MobileCoreImpl = mobileCoreImpl
    override var descriptor = descriptor
    /**
     * Built once with the descriptor passed to the constructor. Later assignments to descriptor
     * are not forwarded to this manager.
     */
    internal var connectionManager: ConnectionManagerImpl = ConnectionManagerImpl(
        mobileCoreImpl = mobileCoreImpl,
        pairedDeviceHandle = pairedDeviceHandle,
        descriptor = descriptor,
        device = this,
        analyticsLogger = mobileCoreImpl.analyticsLogger
    )
    /**
     * All observer lists are only read or changed while deviceLock is held.
     */
    internal var objectReaderObservers: MutableList<ObjectReader.Observer> = ArrayList()
    internal var objectWriterObservers: MutableList<ObjectWriter.Observer> = ArrayList()
    internal var fittingChannelObservers: MutableList<FittingChannel.PacketReceivedObserver> = ArrayList()
    internal var fileReaderObservers: MutableList<FileReader.Observer> = ArrayList()
    internal var fileWriterObservers: MutableList<FileWriter.Observer> = ArrayList()
    /**
     * Holds wrappers that pair each ObjectNotifier.ObjectObserver with this device. Unregistration
     * can then hand the same wrapper instance back to the bridge.
     */
    internal var objectNotifierObservers: MutableList<ObjectNotifierObserverImpl> = ArrayList()
    internal var notifTableChangeObservers: MutableList<ObjectNotifier.NotificationTableChangeObserver> = ArrayList()
    /**
     * Single monitor guarding the observer lists and every bridge operation on this device. A long
     * read or write blocks all other calls on it until the latch is released or times out.
     */
    internal val deviceLock = Any()
    internal var totalRecv = 0
    /**
     * Only sendPacket adds to totalSend, and only for packets actually handed to the bridge.
     * Neither counter is changed anywhere else in this class.
     */
    internal var totalSend = 0

    /**
     * The contains check, which uses equals, makes registering the same observer twice a no-op.
     * The same pattern applies to the other list-based overloads.
     */
    override fun registerObserver(observer: ObjectReader.Observer) {
        synchronized(deviceLock) {
            if (!objectReaderObservers.contains(observer)) {
                objectReaderObservers.add(observer)
            }
        }
    }

    override fun registerObserver(observer: ObjectWriter.Observer) {
        synchronized(deviceLock) {
            if (!objectWriterObservers.contains(observer)) {
                objectWriterObservers.add(observer)
            }
        }
    }

    /**
     * Does nothing at all when not connected, so the caller gets no notifications and no error. A
     * second registration of the same observer throws AssertionError instead of being ignored.
     */
    override fun registerObserver(ids: Set<ObjectId>, observer: ObjectNotifier.ObjectObserver) {
        synchronized(deviceLock) {
            if (connectionManager.isConnected) {
                val existingObserver = objectNotifierObservers.find { it.observer == observer }
                if (existingObserver != null) {
                    throw AssertionError()
                }

                val objectNotifierObserver = ObjectNotifierObserverImpl(observer, this)
                objectNotifierObservers.add(objectNotifierObserver)
                // toShort keeps only the low 16 bits, so an id of 40000 becomes -25536. toHashSet
                // drops duplicate ids before they reach the bridge.
                val objectIdentifiers = ids.map { it.id.toShort() }.toHashSet()

                mobileCoreImpl.bridge.registerNotifications(pairedDeviceHandle, objectIdentifiers, objectNotifierObserver)
            }
        }
    }

    override fun registerObserver(observer: ObjectNotifier.NotificationTableChangeObserver) {
        synchronized(deviceLock) {
            if (!notifTableChangeObservers.contains(observer)) {
                notifTableChangeObservers.add(observer)
            }
        }
    }

    override fun registerObserver(observer: FittingChannel.PacketReceivedObserver) {
        synchronized(deviceLock) {
            if (!fittingChannelObservers.contains(observer)) {
                fittingChannelObservers.add(observer)
            }
        }
    }

    override fun registerObserver(observer: FileReader.Observer) {
        synchronized(deviceLock) {
            if (!fileReaderObservers.contains(observer)) {
                fileReaderObservers.add(observer)
            }
        }
    }

    override fun registerObserver(observer: FileWriter.Observer) {
        synchronized(deviceLock) {
            if (!fileWriterObservers.contains(observer)) {
                fileWriterObservers.add(observer)
            }
        }
    }

    /**
     * remove deletes only the first equal element. Registration keeps entries unique, so that
     * removes the observer entirely.
     */
    override fun unregisterObserver(observer: ObjectReader.Observer) {
        synchronized(deviceLock) { objectReaderObservers.remove(observer) }
    }

    override fun unregisterObserver(observer: ObjectWriter.Observer) {
        synchronized(deviceLock) { objectWriterObservers.remove(observer) }
    }

    /**
     * The bridge is unregistered first, using the stored wrapper, before the wrapper is dropped
     * from the list. An observer that was never registered is ignored.
     */
    override fun unregisterObserver(observer: ObjectNotifier.ObjectObserver) {
        synchronized(deviceLock) {
            objectNotifierObservers.find { it.observer == observer }?.let {
                mobileCoreImpl.bridge.unregisterNotifications(pairedDeviceHandle, it)
                objectNotifierObservers.remove(it)
            }
        }
    }

    override fun unregisterObserver(observer: ObjectNotifier.NotificationTableChangeObserver) {
        synchronized(deviceLock) { notifTableChangeObservers.remove(observer) }
    }

    override fun unregisterObserver(observer: FittingChannel.PacketReceivedObserver) {
        synchronized(deviceLock) { fittingChannelObservers.remove(observer) }
    }

    override fun unregisterObserver(observer: FileReader.Observer) {
        synchronized(deviceLock) { fileReaderObservers.remove(observer) }
    }

    override fun unregisterObserver(observer: FileWriter.Observer) {
        synchronized(deviceLock) { fileWriterObservers.remove(observer) }
    }

    /**
     * Adds this device to the core's pairedDevices the first time a connection is requested, then
     * returns the manager's ClientHandle.
     */
    override fun requestConnection(options: OpenOptions, observer: ConnectionManager.ConnectionObserver): ClientHandle {
        return synchronized(deviceLock) {
            if (!mobileCoreImpl.pairedDevices.contains(this)) {
                mobileCoreImpl.pairedDevices.add(this)
            }
            connectionManager.requestConnection(options, observer)
        }
    }

    override fun releaseConnection(clientHandle: ClientHandle, releaseDelayMs: Long) {
        synchronized(deviceLock) {
            connectionManager.releaseConnection(clientHandle, releaseDelayMs)
        }
    }

    override fun changeConnectionMode(clientHandle: ClientHandle, connectionMode: OpenOptions.ConnectionMode) {
        synchronized(deviceLock) {
            connectionManager.changeConnectionMode(clientHandle, connectionMode)
        }
    }

    /**
     * Ignored unless connected. Logs an analytics event tagged with the current connection id,
     * asks the bridge to reboot, then disconnects. The side byte passed to the bridge is the enum
     * ordinal of descriptor.fittingSide.
     */
    override fun reboot() {
        synchronized(deviceLock) {
            if (connectionManager.isConnected) {
                Log.i("Sdk", "rebootHd")
                mobileCoreImpl.analyticsLogger.logEvent("da_reboot", hashMapOf("ConnectionId" to connectionManager.connectionId))
                val wireSide = descriptor.fittingSide.ordinal.toByte()
                mobileCoreImpl.bridge.reboot(pairedDeviceHandle)
                mobileCoreImpl.bridge.disconnectDevice(pairedDeviceHandle, wireSide, true)
            }
        }
    }

    override fun getClientConnectionState(clientHandle: ClientHandle?): ConnectionState {
        return synchronized(deviceLock) { connectionManager.getClientConnectionState(clientHandle) }
    }

    override val currentlyAppliedOpenOptions: OpenOptions?
        get() = synchronized(deviceLock) { connectionManager.currentlyAppliedOpenOptions }

    /**
     * onObjectReadStart fires before the connection check, so observers see start and end even
     * when the result is NotConnected.
     */
    override fun read(requests: List<ObjectRequest>): ObjectReader.ReadResult {
        synchronized(deviceLock) {
            val responses = mutableListOf<ObjectResponse>()
            var result: CommunicationFailureReason? = null
            objectReaderObservers.forEach { it.onObjectReadStart(requests) }
            if (connectionManager.isConnected) {
                var totalResultSize = 0
                val mcRequests = ArrayList<MCObjectRequest>()
                for (request in requests) {
                    val context = request.context?.let {
                        MCArrayContext(it.offset.toShort(), it.count.toByte())
                    }
                    mcRequests.add(MCObjectRequest(request.id.id.toShort(), context))
                    // Requests without an array context count as one element. A count above 127
                    // wraps when narrowed to Byte; 200 becomes -56 and lowers the timeout sum.
                    val count: Byte = request.context?.count?.toByte() ?: 1
                    totalResultSize += count
                }

                var mcResponses: MutableList<MCObjectResponse> = ArrayList()
                // Released by the bridge callback. await below blocks the caller, still holding
                // deviceLock, until then or until the timeout.
                val semaphore = CountDownLatch(1)
                mobileCoreImpl.bridge.readObjects(pairedDeviceHandle, mcRequests, object : MCReadObjectCallback {
                    override fun onObjectRead(deviceHandle: PairedDeviceHandle?, objectResponses: ArrayList<MCObjectResponse>, error: MCCommunicationFailure?) {
                        Log.i("Sdk", "onObjectRead, size: ${objectResponses.size}")
                        // Set on the callback's thread and read only after await returns.
                        mcResponses = objectResponses
                        result = getCommunicationFailureReason(error)
                        semaphore.countDown()
                    }
                })

                // Timeout grows with the expected response size (a third of it in high-throughput mode), plus 10 s
                val timeoutSec = totalResultSize / 2L / when (connectionManager.currentlyAppliedOpenOptions?.connectionMode) {
                    OpenOptions.ConnectionMode.HighThroughput -> 3L
                    else -> 1L
                } + 10
                // Worked example for 40 requested elements: normal mode gives 40 / 2 / 1 + 10 = 30
                // s. High throughput gives 40 / 2 / 3 = 6 (integer division), plus 10, so 16 s. On
                // timeout the result becomes CommunicationFailed, and mcResponses stays empty
                // unless the callback already ran.
                if (!semaphore.await(timeoutSec, TimeUnit.SECONDS)) {
                    Log.e("Sdk", "readObjects timed out")
                    result = CommunicationFailureReason.CommunicationFailed
                }

                // Converts bridge responses back to public types, widening the Short id and
                // context fields to Int.
                mcResponses.forEach { response ->
                    val arrayContext = response.arrayContext?.let { context -> ArrayContext(context.offset.toInt(), context.count.toInt()) }
                    responses.add(ObjectResponse(ObjectId(response.objectId.toInt()), arrayContext, ObjectPayload(response.content)))
                }
            } else {
                // No bridge call is made. The empty responses list is what observers and the
                // caller receive.
                result = CommunicationFailureReason.NotConnected
            }

            // Observers get the same list and failure reason that the caller receives.
            objectReaderObservers.forEach { it.onObjectReadEnd(responses, result) }
            return ObjectReader.ReadResult(responses, result)
        }
    }

    /**
     * Same flow as read. Start observers fire first, the bridge call is awaited with a size-based
     * timeout, and end observers fire with the final result. A null result means success.
     */
    override fun write(values: List<ObjectMessage>): CommunicationFailureReason? {
        synchronized(deviceLock) {
            var result: CommunicationFailureReason? = null
            objectWriterObservers.forEach { it.onObjectWriteStart(values) }

            if (connectionManager.isConnected) {
                val semaphore = CountDownLatch(1)
                var totalMessageSize = 0
                val mcObjectMessages = ArrayList<MCObjectMessage>()
                for (objectMessage in values) {
                    val mcContext: MCArrayContext? = objectMessage.context?.let {
                        MCArrayContext(it.offset.toShort(), it.count.toByte())
                    }
                    mcObjectMessages.add(MCObjectMessage(objectMessage.objectId.id.toShort(), mcContext, objectMessage.content.content))
                    // The timeout below is based on payload bytes, not element counts.
                    totalMessageSize += objectMessage.content.content.size
                }

                mobileCoreImpl.bridge.writeObjects(pairedDeviceHandle, mcObjectMessages, object : MCWriteObjectCallback {
                    override fun onObjectWrite(deviceHandle: PairedDeviceHandle?, error: MCCommunicationFailure?) {
                        Log.i("Sdk", "onObjectWrite, error: ${error?.toString()}")
                        result = getCommunicationFailureReason(error)
                        semaphore.countDown()
                    }
                })

                // Timeout grows with the message size (a third of it in high-throughput mode), plus 10 s
                val timeoutSec = totalMessageSize / 60L / when (connectionManager.currentlyAppliedOpenOptions?.connectionMode) {
                    OpenOptions.ConnectionMode.HighThroughput -> 3L
                    else -> 1L
                } + 10

                // Worked example for 6000 payload bytes: normal mode gives 6000 / 60 / 1 + 10 =
                // 110 s. High throughput gives 100 / 3 = 33, plus 10, so 43 s. An empty write list
                // still waits up to 10 s.
                if (!semaphore.await(timeoutSec, TimeUnit.SECONDS)) {
                    Log.e("Sdk", "writeObjects timed out")
                    result = CommunicationFailureReason.CommunicationFailed
                }
            } else {
                result = CommunicationFailureReason.NotConnected
            }

            objectWriterObservers.forEach { it.onObjectWriteEnd(result) }
            return result
        }
    }

    /**
     * Fire-and-forget. When not connected, the packet is dropped without any error or log entry.
     */
    override fun sendPacket(data: ByteArray) {
        synchronized(deviceLock) {
            if (connectionManager.isConnected) {
                Log.i("Sdk", "sendPacket, length: ${data.size}")
                totalSend += data.size
                mobileCoreImpl.bridge.sendPacket(pairedDeviceHandle, data)
            }
        }
    }

    /**
     * Also dropped silently when not connected. Unlike sendPacket, it does not add to totalSend.
     */
    override fun sendHpPacket(commandId: Byte, payload: ByteArray) {
        synchronized(deviceLock) {
            if (connectionManager.isConnected) {
                Log.i("Sdk", "sendHpPacket, commandId: $commandId,length: ${payload.size}")
                mobileCoreImpl.bridge.sendHpPacket(pairedDeviceHandle, commandId, payload)
            }
        }
    }

    override fun readFile(name: FileName): FileReader.FileReadResult {
        synchronized(deviceLock) {
            return readFileInt(name.value, name)
        }
    }

    /**
     * Numeric files are addressed by the id's decimal text, for example 12 becomes "12". Observers
     * see FileName.Unknown because no name is known.
     */
    override fun readFile(id: Int): FileReader.FileReadResult {
        synchronized(deviceLock) {
            return readFileInt(id.toString(), FileName.Unknown)
        }
    }

    /**
     * Takes no lock itself. The readFile overloads call it while holding deviceLock, and any other
     * caller must do the same to keep the observer list consistent.
     */
    fun readFileInt(rawName: String, name: FileName): FileReader.FileReadResult {
        var result: CommunicationFailureReason? = null
        var data: ByteArray = ByteArray(0)
        fileReaderObservers.forEach { it.onFileReadStart(name) }

        if (!connectionManager.isConnected) {
            result = CommunicationFailureReason.NotConnected
            fileReaderObservers.forEach { it.onFileReadEnd(name, data, result) }
            // Returns an empty byte array together with NotConnected, after notifying the end
            // observers.
            return FileReader.FileReadResult(data, result)
        }

        val semaphore = CountDownLatch(1)
        mobileCoreImpl.bridge.readFile(pairedDeviceHandle, rawName, object : MCReadFileCallback {
            override fun onFileRead(deviceHandle: PairedDeviceHandle?, fileName: String?, result_data: ByteArray, error: MCCommunicationFailure?) {
                Log.i("Sdk", "onFileRead, size: ${result_data.size}")
                data = result_data
                result = getCommunicationFailureReason(error)
                semaphore.countDown()
            }
        })

        // The file timeout is fixed and does not depend on file size: 60 s in high-throughput mode
        // and 120 s in any other mode, including when no options are applied.
        val timeoutSec: Long = when (connectionManager.currentlyAppliedOpenOptions?.connectionMode) {
            OpenOptions.ConnectionMode.HighThroughput -> 60
            else -> 120
        }

        // On timeout, data is still the empty array unless the callback has already stored a
        // result.
        if (!semaphore.await(timeoutSec, TimeUnit.SECONDS)) {
            Log.e("Sdk", "readFile timed out")
            result = CommunicationFailureReason.CommunicationFailed
        }

        fileReaderObservers.forEach { it.onFileReadEnd(name, data, result) }
        return FileReader.FileReadResult(data, result)
    }

    override fun writeFile(name: FileName, data: ByteArray): CommunicationFailureReason? {
        synchronized(deviceLock) {
            return writeFileInt(name.value, name, data)
        }
    }

    /**
     * As with readFile(id), the id is sent as decimal text, and observers see FileName.Unknown.
     */
    override fun writeFile(id: Int, data: ByteArray): CommunicationFailureReason? {
        synchronized(deviceLock) {
            return writeFileInt(id.toString(), FileName.Unknown, data)
        }
    }

    /**
     * Mirrors readFileInt. It relies on the caller holding deviceLock, reports NotConnected
     * without calling the bridge, and uses the same 60 s or 120 s fixed timeout.
     */
    fun writeFileInt(rawName: String, name: FileName, data: ByteArray): CommunicationFailureReason? {
        var result: CommunicationFailureReason? = null
        fileWriterObservers.forEach { it.onFileWriteStart(name, data) }

        if (!connectionManager.isConnected) {
            result = CommunicationFailureReason.NotConnected
            fileWriterObservers.forEach { it.onFileWriteEnd(name, result) }
            return result
        }

        val semaphore = CountDownLatch(1)
        mobileCoreImpl.bridge.writeFile(pairedDeviceHandle, rawName, data, object : MCWriteFileCallback {
            override fun onFileWrite(deviceHandle: PairedDeviceHandle?, fileName: String?, error: MCCommunicationFailure?) {
                Log.i("Sdk", "onFileWrite")
                result = getCommunicationFailureReason(error)
                semaphore.countDown()
            }
        })

        val timeoutSec: Long = when (connectionManager.currentlyAppliedOpenOptions?.connectionMode) {
            OpenOptions.ConnectionMode.HighThroughput -> 60
            else -> 120
        }

        if (!semaphore.await(timeoutSec, TimeUnit.SECONDS)) {
            Log.e("Sdk", "writeFile timed out")
            result = CommunicationFailureReason.CommunicationFailed
        }

        fileWriterObservers.forEach { it.onFileWriteEnd(name, result) }
        return result
    }

    companion object {
        /**
         * A null bridge error means success and maps to null. Every other bridge value maps to the
         * public reason of the same meaning, and the when covers every case without an else
         * branch.
         */
        fun getCommunicationFailureReason(reason: MCCommunicationFailure?): CommunicationFailureReason? {
            return if (reason == null) null else when (reason) {
                MCCommunicationFailure.NOT_CONNECTED -> CommunicationFailureReason.NotConnected
                MCCommunicationFailure.COMMUNICATION_FAILED -> CommunicationFailureReason.CommunicationFailed
                MCCommunicationFailure.DEVICE_BATTERY_LOW -> CommunicationFailureReason.DeviceBatteryLow
                MCCommunicationFailure.DEVICE_LOGIC_ERROR -> CommunicationFailureReason.DeviceLogicError
                MCCommunicationFailure.INVALID_DEVICELOCK_STATE -> CommunicationFailureReason.InvalidDeviceLockState
                MCCommunicationFailure.PERSISTENT_ACCESS_ID_CHECK_FAILED -> CommunicationFailureReason.PersistentAccessIdCheckFailed
                MCCommunicationFailure.VOLATILE_ACCESS_ID_CHECK_FAILED -> CommunicationFailureReason.VolatileAccessIdCheckFailed
                MCCommunicationFailure.PERSISTENT_AND_VOLATILE_ACCESS_ID_CHECK_FAILED -> CommunicationFailureReason.PersistentAndVolatileAccessIdCheckFailed
                MCCommunicationFailure.OPERATION_FAILED -> CommunicationFailureReason.OperationFailed
            }
        }

        /**
         * Direct one-to-one translation of the public confidentiality level to the bridge's enum.
         * Adding a level to either enum requires a new branch here.
         */
        fun getConfidentialityLevel(level: OpenOptions.ConfidentialityLevel): MCConfidentialityLevel {
            return when (level) {
                OpenOptions.ConfidentialityLevel.NotConfidential -> MCConfidentialityLevel.NOT_CONFIDENTIAL
                OpenOptions.ConfidentialityLevel.DeviceIdentifiableInformation -> MCConfidentialityLevel.DEVICE_IDENTIFIABLE_INFORMATION
                OpenOptions.ConfidentialityLevel.PersonallyIdentifiableInformation -> MCConfidentialityLevel.PERSONALLY_IDENTIFIABLE_INFORMATION
                OpenOptions.ConfidentialityLevel.HealthData -> MCConfidentialityLevel.HEALTH_DATA
                OpenOptions.ConfidentialityLevel.CryptoSecretOrIp -> MCConfidentialityLevel.CRYPTO_SECRET_OR_IP
            }
        }

        /**
         * Direct one-to-one translation of the public integrity level to the bridge's enum. It
         * must be extended whenever either enum gains a value.
         */
        fun getIntegrityLevel(level: OpenOptions.IntegrityLevel): MCIntegrityLevel {
            return when (level) {
                OpenOptions.IntegrityLevel.NothingCritical -> MCIntegrityLevel.NOTHING_CRITICAL
                OpenOptions.IntegrityLevel.NonPersistentDenialOfService -> MCIntegrityLevel.NON_PERSISTENT_DENIAL_OF_SERVICE
                OpenOptions.IntegrityLevel.PersistentDenialOfService -> MCIntegrityLevel.PERSISTENT_DENIAL_OF_SERVICE
                OpenOptions.IntegrityLevel.BreachOfMedicalSafety -> MCIntegrityLevel.BREACH_OF_MEDICAL_SAFETY
                OpenOptions.IntegrityLevel.SubversionOfSecurityMechanisms -> MCIntegrityLevel.SUBVERSION_OF_SECURITY_MECHANISMS
            }
        }
    }
}
