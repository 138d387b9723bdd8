/*
 * Converts mobile-core object notifications into ObjectMessage values and forwards the list to the
 * remote-control observer, with the DeviceAdapter held at construction in place of the core
 * Device.
 */
package com.galvemex.remotecontrol.adapters

import com.galvemex.mobilecore.Device
import com.galvemex.mobilecore.ObjectNotification
import com.galvemex.mobilecore.ObjectNotifier
import com.galvemex.remotecontrol.ArrayContext
import com.galvemex.remotecontrol.ObjectMessage
import com.galvemex.remotecontrol.ObjectNotifierObserver

class ObjectNotifierObserverAdapter(var adaptee: ObjectNotifierObserver,
                                    var device: DeviceAdapter) : ObjectNotifier.ObjectObserver {

    override fun onObjectChanged(device: Device, objects: MutableList<ObjectNotification>) {
        val messages = ArrayList<ObjectMessage>()
        objects.forEach {
            // A missing context becomes null, but missing content becomes an empty byte array
            // rather than null.
            messages.add(ObjectMessage(
                it.id.id,
                if (it.context != null) ArrayContext(it.context!!.offset, it.context!!.count) else null,
                if (it.content != null) it.content!!.content else ByteArray(0)
            ))
        }
        adaptee.onObjectChanged(this.device, messages)
    }
}
