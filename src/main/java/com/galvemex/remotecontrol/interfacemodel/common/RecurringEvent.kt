package com.galvemex.remotecontrol.interfacemodel.common

/**
 * An event that is triggered multiple times during its lifetime.
 *
 * @property EventAssociatedDataType The object type typically associated with the event.
 * @property callback Callback with the current number of handlers registered with the event
 */
class RecurringEvent<EventAssociatedDataType>(
    notifierToken: EventNotifierToken<EventAssociatedDataType>,
    callback: ((Int) -> Unit)? = null
) : OneTimeEvent<EventAssociatedDataType>(notifierToken, callback) {


    /**
     * Unlike addOneTimeHandler, this handler stays until the returned token's remove() is called.
     * It is still subject to the inherited delay and pause flags.
     */
    fun addRecurringHandler(handler: (List<EventAssociatedDataType>) -> Unit): EventHandlerToken {
        val (uuid, token) = generateUuidToken()
        val handlerCount = synchronized(handlers) {
            handlers[uuid] = handler
            handlers.size
        }

        // Invoked outside the lock, so the reported count may already be stale when it arrives.
        this.callback?.invoke(handlerCount)

        return token
    }
}
