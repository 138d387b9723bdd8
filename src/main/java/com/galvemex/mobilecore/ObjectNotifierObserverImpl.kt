/*
 * Converts object-change callbacks from the MC layer into the SDK's own notification types and
 * passes them on. Object changes go to the single observer given at construction, together with
 * the device. Table changes go to the table observers registered on the device at the time of the
 * call.
 */
package com.galvemex.mobilecore

import android.util.Log

internal class ObjectNotifierObserverImpl(
    var observer: ObjectNotifier.ObjectObserver,
    internal var device: Device
) : MCObjectNotifierObserver {

    override fun onObjectChanged(deviceHandle: String?, notifiedObjects: java.util.ArrayList<MCObjectNotification>?) {
        Log.i("Sdk", "onObjectChanged")
        val notificatons = ArrayList<ObjectNotification>()
        // A null list is not accepted, because `!!` throws before any notification is built.
        for (notifiedObject in notifiedObjects!!) {
            val context: ArrayContext? = if (notifiedObject.arrayContext != null) {
                // The offset passes through Short, so only its low 16 bits survive and are
                // sign-extended back to Int; for example, 70000 becomes 4464.
                val offset = notifiedObject.arrayContext.offset.toShort()
                val count = notifiedObject.arrayContext.count
                ArrayContext(offset.toInt(), count.toInt())
            } else {
                null
            }

            // Empty content gives a null payload rather than an empty one, so listeners cannot
            // tell "no content" from "zero bytes".
            val payload = if (notifiedObject.content.isNotEmpty()) {
                ObjectPayload(notifiedObject.content)
            } else {
                null
            }
            // The id is kept to 16 unsigned bits; for example, -1 becomes 65535.
            val id = ObjectId(notifiedObject.objectId.toInt().toUShort().toInt())

            val notification = ObjectNotification(id, context, payload)
            notificatons.add(notification)
        }

        observer.onObjectChanged(device, notificatons)
    }

    override fun onNotificationTableChanged(deviceHandle: String?, ids: HashSet<Short>?) {
        Log.i("Sdk", "onNotificationTableChanged")
        // Handed on to the table observers registered on the device, ids read as unsigned.
        val objectIds = ids.orEmpty().map { ObjectId(it.toInt().toUShort().toInt()) }.toMutableSet()
        val deviceImpl = device as DeviceImpl
        // The list is copied under the device lock, so the callbacks run outside the lock, and
        // adding or removing observers during delivery does not disturb the loop.
        val observers = synchronized(deviceImpl.deviceLock) { deviceImpl.notifTableChangeObservers.toList() }
        observers.forEach { it.onNotificationTableChanged(device, objectIds) }
    }
}
