/*
 * Turns mobile-core notification-table changes into the remote-control observer call by mapping
 * each ObjectId to its int id.
 */
package com.galvemex.remotecontrol.adapters

import com.galvemex.mobilecore.Device
import com.galvemex.mobilecore.ObjectId
import com.galvemex.mobilecore.ObjectNotifier
import com.galvemex.remotecontrol.NotificationTableChangeObserver

import java.util.HashSet

class NotificationTableChangeObserverAdapter(var adaptee: NotificationTableChangeObserver,
                                             var device: DeviceAdapter) : ObjectNotifier.NotificationTableChangeObserver {

    override fun onNotificationTableChanged(device: Device, ids: MutableSet<ObjectId>) {
        // A HashSet, so ObjectIds that share one int id become a single entry.
        val notificationIds = HashSet<Int>()
        ids.forEach{
            notificationIds.add(it.id)
        }
        // Reports the DeviceAdapter given at construction, not the core Device passed in.
        adaptee.onNotificationTableChangeObserver(this.device, notificationIds)
    }
}
