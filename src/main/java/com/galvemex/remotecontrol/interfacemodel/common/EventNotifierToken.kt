/*
 * Passes notifications to the event that bound itself on construction; until one binds, notify
 * does nothing.
 */
package com.galvemex.remotecontrol.interfacemodel.common

class EventNotifierToken<EventAssociatedDataType> {
    internal var event: OneTimeEvent<EventAssociatedDataType>? = null

    fun notify(associatedData: List<EventAssociatedDataType>) {
        event?.notify(associatedData)
    }

    fun notify(vararg properties: EventAssociatedDataType) = notify(properties.toList())
}
