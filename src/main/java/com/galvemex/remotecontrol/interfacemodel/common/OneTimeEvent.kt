package com.galvemex.remotecontrol.interfacemodel.common

import java.util.UUID

/**
 * The callback receives the handler count after every add or remove.
 */
open class OneTimeEvent<EventAssociatedDataType>(
    notifierToken: EventNotifierToken<EventAssociatedDataType>,
    protected val callback: ((Int) -> Unit)? = null
) {

    // region Delayed Notifications
    // ---------------------------------------------------------------------------------------------------------------

    /**
       When set to `true`, all notifications will be delayed until the next time this member is set back to `false`.
       Notifications received in the meantime will be queued up in the order received.

       - important: Note that queued up notification are never checked for consistency, and thus previously queued up values can very well be
       irrelevant for current state when released. For example this is the case, when the hearing device jumps to an
       intermediate state before its final access state. Handlers therefore should tolerate being notified about such
       irrelevant values.

     */
    internal var delayChangeNotifications = false
        set(value) {
            // Only a false-to-true change resets the queue; setting true while already delaying
            // keeps what is queued.
            if (value && !field) {
                // (Re)starting delay
                _delayedNotificationsCounter = 0
                // A set, so a value queued several times is released once, in first-received
                // order.
                _delayedNotifications = mutableSetOf()
                pauseChangeNotifications = false // Ensure, that subsequent unpausing does not undelay
            }
            else if (!value && field ) {
                // Potentially undelaying
                if (!pauseChangeNotifications && _delayedNotificationsCounter > 0) {
                    // Effectively undelaying
                    invokeHandlers(_delayedNotifications.toList())
                }
            }
            // Assigned last so that the branches above compare against the previous value.
            field = value
        }

    internal var pauseChangeNotifications = false
        set(value) {
            // Delay is turned off while pause is already true, so the delay setter does not
            // release the queue; those queued values are never delivered.
            if (!field && value) {
                // Pausing
                field = value

                // One needs to unset the delay flag, too, because otherwise there is no way to
                // stop the delayed notifications accumulating:
                delayChangeNotifications = false
            } else {
                // Unpausing replays nothing; notifications received during the pause are lost.
                field = value
            }
        }

    /**
     * Counts notify calls, not values. A single notify(emptyList()) while delayed makes it 1, so
     * undelaying still invokes the handlers with an empty list.
     */
    private var _delayedNotificationsCounter: Int = 0
    private var _delayedNotifications = mutableSetOf<EventAssociatedDataType>()

    // endregion

    // region Handling
    // ---------------------------------------------------------------------------------------------------------------

    protected var handlers: MutableMap<UUID, (List<EventAssociatedDataType>) -> Unit> = mutableMapOf()

    init {
        notifierToken.event = this
    }

    fun addOneTimeHandler(handler: (List<EventAssociatedDataType>) -> Unit): EventHandlerToken {
        val (uuid, token) = generateUuidToken()
        val handlerCount = synchronized(handlers) {
            // Self-removal runs only after the handler returns; if the handler throws, the entry
            // stays registered.
            handlers[uuid] = { associatedData ->
                handler(associatedData)
                token.remove()
            }

            handlers.size
        }

        // Called outside the lock, with the count taken at insertion time.
        callback?.invoke(handlerCount)

        return token
    }

    /**
     * Delay is checked before pause. Notifications are dropped only when pause is set and delay is
     * not.
     */
    internal fun notify(associatedData: List<EventAssociatedDataType>) {
        if (delayChangeNotifications) {
            _delayedNotifications.addAll(associatedData)
            _delayedNotificationsCounter += 1
            // Do not receive/queue notification while paused
        } else if (!pauseChangeNotifications) {
            invokeHandlers(associatedData)
        }
    }

    /**
     * Handlers run in registration order, because mutableMapOf keeps insertion order.
     */
    private fun invokeHandlers(associatedData: List<EventAssociatedDataType>) {
        // Iterate over a copy, since one-time handlers remove themselves while being invoked
        synchronized(handlers) { handlers.toMap() }.forEach { (_, handler) ->
            handler(associatedData)
        }
    }

    protected fun generateUuidToken(): Pair<UUID, EventHandlerToken> {
        // A fresh random key per registration, so the same lambda added twice gets two independent
        // entries.
        val uuid = UUID.randomUUID()
        return Pair(
            uuid,
            EventHandlerToken {
                removeHandler(uuid)
            }
        )
    }

    /**
     * Removing an absent key changes nothing, but the callback still fires with the unchanged
     * count.
     */
    private fun removeHandler(handler: UUID) {
        val handlerCount = synchronized(handlers) {
            handlers.remove(handler)

            handlers.size
        }

        callback?.invoke(handlerCount)
    }

    // endregion

}
