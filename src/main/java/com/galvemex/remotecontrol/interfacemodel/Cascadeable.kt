/*
 * Exposes the change event, possibly null, that cascade handlers subscribe to.
 */
package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent

interface Cascadeable<NotificationType, out EventType : OneTimeEvent<NotificationType>> {
    val propertyChanged: EventType?
}
