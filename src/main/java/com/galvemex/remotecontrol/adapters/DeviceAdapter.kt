/*
 * Presents a MobileCore device through the RemoteControl Device interface by converting each
 * call's arguments into MobileCore types, calling the wrapped device, and converting results and
 * failure reasons back. Object reads and writes convert ids, optional array contexts and payloads
 * element by element in list order. Observer registration keeps at most one wrapper per caller
 * observer in two lists, matched by reference identity. This lets unregistering find the same
 * wrapper instance that was handed to the wrapped device. File operations log any exception before
 * rethrowing it, and private companion extensions map MobileCore enums onto RemoteControl enums
 * case by case.
 */
package com.galvemex.remotecontrol.adapters

import android.util.Log

import com.galvemex.mobilecore.ArrayContext
import com.galvemex.mobilecore.CommunicationFailureReason
import com.galvemex.mobilecore.ConnectionState
import com.galvemex.mobilecore.FileName
import com.galvemex.mobilecore.ObjectId
import com.galvemex.mobilecore.ObjectPayload
import com.galvemex.mobilecore.ObjectRequest
import com.galvemex.mobilecore.OpenOptions
import com.galvemex.mobilecore.Device as MCDevice
import com.galvemex.mobilecore.DevicePrivateLabel as MCDevicePrivateLabel
import com.galvemex.mobilecore.ObjectMessage as MCObjectMessage
import com.galvemex.remotecontrol.CommunicationFailure
import com.galvemex.remotecontrol.ConnectionMode
import com.galvemex.remotecontrol.Device
import com.galvemex.remotecontrol.DeviceDescriptor
import com.galvemex.remotecontrol.DevicePrivateLabel
import com.galvemex.remotecontrol.FileReadResult
import com.galvemex.remotecontrol.FileWriteResult
import com.galvemex.remotecontrol.NotificationTableChangeObserver
import com.galvemex.remotecontrol.ObjectMessage
import com.galvemex.remotecontrol.ObjectNotifierObserver
import com.galvemex.remotecontrol.ReadObjectRequest
import com.galvemex.remotecontrol.ReadObjectsResponse

/**
 * Adapter to wrap a MobileCore Device interface
 * and provide the RemoteControl Device interface using MobileCore types.
 *
 * @param adaptee Object which provides the MobileCore interface.
 */
class DeviceAdapter(private var adaptee: MCDevice) : Device
{
    /**
     *  Contains the list of ObjectNotifierObserver instances, which have been wrapped to provide
     *  the observer interface required by the MobileCore Device interface.
     */
    private var notifierObservers = ArrayList<ObjectNotifierObserverAdapter>()

    /**
     *  Contains the list of NotificationTableChangeObserver instances, which have been wrapped to provide
     *  the observer interface required by the MobileCore Device interface.
     */
    private var notificationTableChangeObservers = ArrayList<NotificationTableChangeObserverAdapter>()

    // Builds a new DeviceDescriptor on every call from the wrapped descriptor's fields. The
    // private label goes through getDeglued, and the fitting side is passed as its enum ordinal,
    // so that integer follows the declaration order of the MobileCore enum.
    override fun getDeviceDescriptor(): DeviceDescriptor
    {
        return DeviceDescriptor(
                adaptee.descriptor.mainBrand,
                adaptee.descriptor.productId,
                adaptee.descriptor.privateLabel.getDeglued(),
                adaptee.descriptor.serialNumber,
                adaptee.descriptor.contraSerialNumber,
                adaptee.descriptor.binauralGroupId,
                adaptee.descriptor.samMajorVersion,
                adaptee.descriptor.samMinorVersion,
                adaptee.descriptor.fittingSide.ordinal)
    }

    override fun isConnected(clientHandle: Int): Boolean
    {
        // Only ConnectionState.Connected counts as connected; any other state reported for that
        // client handle yields false.
        return (adaptee.getClientConnectionState(clientHandle) == ConnectionState.Connected)
    }

    override fun getConnectionMode(): ConnectionMode?
    {
        // When no open options are applied, the safe call gives null, which falls into the else
        // branch, as does any mode other than the two mapped here.
        return when (adaptee.currentlyAppliedOpenOptions?.connectionMode)
        {
            OpenOptions.ConnectionMode.Standard -> ConnectionMode.STANDARD
            OpenOptions.ConnectionMode.HighThroughput -> ConnectionMode.HIGH_THROUGHPUT
            else -> null
        }
    }

    override fun changeConnectionMode(clientHandle: Int, connectionMode: ConnectionMode)
    {
        // Both RemoteControl modes are covered, so this conversion always yields a MobileCore mode
        // for the given client handle.
        val mpcConnectionMode = when (connectionMode)
        {
            ConnectionMode.STANDARD -> OpenOptions.ConnectionMode.Standard
            ConnectionMode.HIGH_THROUGHPUT -> OpenOptions.ConnectionMode.HighThroughput
        }
        adaptee.changeConnectionMode(clientHandle, mpcConnectionMode)
    }

    override fun readObjects(requests: ArrayList<ReadObjectRequest>?): ReadObjectsResponse
    {
        // A null list throws IllegalArgumentException; an empty list passes and leads to an empty
        // read.
        require(requests != null)

        val adaptedRequest = ArrayList<ObjectRequest>()
        // Each request keeps its position; a null context stays null, otherwise its startOffset
        // and count become a MobileCore ArrayContext.
        requests.forEach { request ->
            adaptedRequest.add(ObjectRequest(
                    id = ObjectId(request.objectId),
                    context = request.context?.let { ArrayContext(it.startOffset, it.count) }))
        }

        val result = adaptee.read(adaptedRequest)

        val adaptedMessages = ArrayList<ObjectMessage>()
        // Response messages are converted in the order the wrapped device returns them, unwrapping
        // the id and payload wrappers to plain values. The RemoteControl ArrayContext is written
        // fully qualified because the imported name refers to the MobileCore class.
        result.response.forEach {
            adaptedMessages.add(ObjectMessage(
                    it.id.id,
                    it.context?.let { context -> com.galvemex.remotecontrol.ArrayContext(context.offset, context.count) },
                    it.content.content))
        }

        // A null failure reason from the wrapped read stays null in the response.
        return ReadObjectsResponse(
                adaptedMessages,
                result.communicationFailureReason?.getDeglued())
    }

    override fun writeObjects(objects: ArrayList<ObjectMessage>?): CommunicationFailure?
    {
        // A null list throws IllegalArgumentException; an empty list is forwarded as an empty
        // write.
        require(objects != null)

        val adaptedMessages = ArrayList<MCObjectMessage>()
        objects.forEach {
            adaptedMessages.add(MCObjectMessage(
                    objectId = ObjectId(it.objectId),
                    context = it.context?.let { context -> ArrayContext(context.startOffset, context.count) },
                    content = ObjectPayload(it.serializedObjectPayload)))
        }

        // Returns null when the wrapped write reports no failure, otherwise the mapped
        // CommunicationFailure.
        return adaptee.write(adaptedMessages)?.getDeglued()
    }

    override fun registerObjectNotifierObserver(objectIds: ArrayList<Int>?, observer: ObjectNotifierObserver?)
    {
        require(observer != null)

        // Identity comparison reuses the existing wrapper when the same observer registers again,
        // so a second registration passes the same wrapper instance to the wrapped device instead
        // of adding a new one to the list.
        var adapter = notifierObservers.filter { it.adaptee === observer }.firstOrNull()
        if (adapter == null)
        {
            adapter = ObjectNotifierObserverAdapter(observer, this)
            notifierObservers.add(adapter)
        }

        val observedIds = HashSet<ObjectId>()
        // A null objectIds throws NullPointerException here, after a newly created wrapper has
        // already been added to notifierObservers.
        objectIds!!.forEach {
            observedIds.add(ObjectId(it))
        }

        adaptee.registerObserver(observedIds, adapter)
    }

    override fun unregisterObjectNotifierObserver(observer: ObjectNotifierObserver?)
    {
        // A null or never-registered observer matches no wrapper, so nothing is unregistered on
        // the wrapped device and the rebuilt list has the same contents.
        val adapter = notifierObservers.filter { it.adaptee === observer }.firstOrNull()
        if (adapter != null)
        {
            adaptee.unregisterObserver(adapter)
        }

        // Replaces the field with a new list holding every wrapper except those referencing this
        // observer.
        notifierObservers = ArrayList(notifierObservers.filterNot { it.adaptee === observer })
    }

    override fun registerNotificationTableChangeObserver(observer: NotificationTableChangeObserver?)
    {
        require(observer != null)

        // Same identity lookup as for object notifier observers, so repeated registration reuses
        // one wrapper.
        var adapter = notificationTableChangeObservers.filter { it.adaptee === observer }.firstOrNull()
        if (adapter == null)
        {
            adapter = NotificationTableChangeObserverAdapter(observer, this)
            notificationTableChangeObservers.add(adapter)
        }

        val observedIds = HashSet<ObjectId>()
        observedIds.forEach {
            observedIds.add(ObjectId(it.id))
        }

        // The table change wrapper is registered on the wrapped device without an id set.
        adaptee.registerObserver(adapter)
    }

    override fun unregisterNotificationTableChangeObserver(observer: NotificationTableChangeObserver?)
    {
        // An unknown or null observer leaves the wrapped device untouched, and the list is rebuilt
        // without any matching wrapper.
        val adapter = notificationTableChangeObservers.filter { it.adaptee === observer }.firstOrNull()
        if (adapter != null)
        {
            adaptee.unregisterObserver(adapter)
        }

        notificationTableChangeObservers = ArrayList(notificationTableChangeObservers.filterNot { it.adaptee === observer })
    }

    override fun readFile(fileName: String?): FileReadResult
    {
        require(fileName != null)

        // Any exception, including one raised while converting the name with FileName.valueOf, is
        // logged with this class's simple name as tag and rethrown unchanged, so callers still
        // receive it.
        return try
        {
            val result = adaptee.readFile(FileName.valueOf(fileName))
            // The data is passed through as returned; a null failure reason stays null.
            FileReadResult(result.data, result.communicationFailureReason?.getDeglued())
        }
        catch (e: Exception)
        {
            Log.e(DeviceAdapter::class.simpleName, "readFile() failed", e)
            throw e
        }
    }

    override fun writeFile(fileName: String?, data: ByteArray?): FileWriteResult
    {
        require(fileName != null)
        // Both the file name and the data must be non-null, otherwise IllegalArgumentException is
        // thrown before the wrapped device is called.
        require(data != null)

        return try
        {
            // The wrapped writeFile result is only an optional failure reason; null maps to a
            // FileWriteResult carrying no failure.
            FileWriteResult(adaptee.writeFile(FileName.valueOf(fileName), data)?.getDeglued())
        }
        catch (e: Exception)
        {
            Log.e(DeviceAdapter::class.simpleName, "writeFile() failed", e)
            throw e
        }
    }

    companion object
    {
        // Maps each of the nine MobileCore failure reasons to the RemoteControl constant of the
        // same meaning; it is used for read, write and file results.
        private fun CommunicationFailureReason.getDeglued(): CommunicationFailure = when (this)
        {
            CommunicationFailureReason.NotConnected -> CommunicationFailure.NOT_CONNECTED
            CommunicationFailureReason.CommunicationFailed -> CommunicationFailure.COMMUNICATION_FAILED
            CommunicationFailureReason.DeviceBatteryLow -> CommunicationFailure.DEVICE_BATTERY_LOW
            CommunicationFailureReason.DeviceLogicError -> CommunicationFailure.DEVICE_LOGIC_ERROR
            CommunicationFailureReason.InvalidDeviceLockState -> CommunicationFailure.INVALID_DEVICELOCK_STATE
            CommunicationFailureReason.PersistentAccessIdCheckFailed -> CommunicationFailure.PERSISTENT_ACCESS_ID_CHECK_FAILED
            CommunicationFailureReason.VolatileAccessIdCheckFailed -> CommunicationFailure.VOLATILE_ACCESS_ID_CHECK_FAILED
            CommunicationFailureReason.PersistentAndVolatileAccessIdCheckFailed -> CommunicationFailure.PERSISTENT_AND_VOLATILE_ACCESS_ID_CHECK_FAILED
            CommunicationFailureReason.OperationFailed -> CommunicationFailure.OPERATION_FAILED
        }

        // Maps each MobileCore private label to the RemoteControl constant with the same name in
        // upper snake case, for use by getDeviceDescriptor.
        private fun MCDevicePrivateLabel.getDeglued(): DevicePrivateLabel = when (this)
        {
            MCDevicePrivateLabel.No -> DevicePrivateLabel.NO
            MCDevicePrivateLabel.NHS -> DevicePrivateLabel.NHS
            MCDevicePrivateLabel.Lapperre -> DevicePrivateLabel.LAPPERRE
            MCDevicePrivateLabel.SpecSaver -> DevicePrivateLabel.SPEC_SAVER
            MCDevicePrivateLabel.UnitronGenericPL -> DevicePrivateLabel.UNITRON_GENERIC_PL
            MCDevicePrivateLabel.Costco -> DevicePrivateLabel.COSTCO
            MCDevicePrivateLabel.Argosy -> DevicePrivateLabel.ARGOSY
            MCDevicePrivateLabel.Istok -> DevicePrivateLabel.ISTOK
            MCDevicePrivateLabel.Balance -> DevicePrivateLabel.BALANCE
            MCDevicePrivateLabel.Selectic -> DevicePrivateLabel.SELECTIC
            MCDevicePrivateLabel.NovaSense -> DevicePrivateLabel.NOVA_SENSE
            MCDevicePrivateLabel.Amplifon -> DevicePrivateLabel.AMPLIFON
            MCDevicePrivateLabel.CostcoKirkland -> DevicePrivateLabel.COSTCO_KIRKLAND
            MCDevicePrivateLabel.Relate -> DevicePrivateLabel.RELATE
        }
    }
}
