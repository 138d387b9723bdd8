/*
 * Lets clients watch device objects: an ObjectObserver registers with the ids it wants, a
 * NotificationTableChangeObserver with none, and the observer's type picks each register or
 * unregister overload.
 */
package com.galvemex.mobilecore

interface ObjectNotifier {

    interface ObjectObserver {
        fun onObjectChanged(device: Device, objects: MutableList<ObjectNotification>)
    }

    interface NotificationTableChangeObserver {
        fun onNotificationTableChanged(device: Device, ids: MutableSet<ObjectId>)
    }

    fun registerObserver(ids: Set<ObjectId>, observer: ObjectObserver)
    fun unregisterObserver(observer: ObjectObserver)
    fun registerObserver(observer: NotificationTableChangeObserver)
    fun unregisterObserver(observer: NotificationTableChangeObserver)
}
