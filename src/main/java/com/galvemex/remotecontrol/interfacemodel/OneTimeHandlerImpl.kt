/*
 * Subscribes one-time callbacks on the target's change event and filters what each delivery
 * contains. The initializer runs at construction, and each handle call inside it adds a callback
 * and keeps its token. When propertyChanged is null, nothing is registered. Filtered callbacks
 * subscribe again when a delivery misses their properties, until unregister sets the flag and
 * removes every stored token.
 */
package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.EventHandlerToken
import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.common.containsAnyOf

internal class OneTimeHandlerImpl<H, T : Cascadeable<P, E>, P, E : OneTimeEvent<P>>(
    private val host: H,
    private val target: T,
    initializer: OneTimeHandler<H, T, P>.() -> Unit
) : OneTimeHandler<H, T, P> {

    /**
     * Grows by one token per subscription, including each re-subscription after a non-matching
     * delivery.
     */
    private val tokens: MutableList<EventHandlerToken> = mutableListOf()
    private var unregistered = false

    init {
        // Runs after tokens and unregistered are initialized, so handle calls made by the
        // initializer can store their tokens.
        initializer()
    }

    /**
     * Fires on the first delivered change, whatever properties it contains.
     */
    override fun handleAny(callHandlerOnRegistration: Boolean, handler: H.(T) -> Unit) {
        target.propertyChanged?.addOneTimeHandler {
            host.handler(target)
        }?.let(tokens::add)
    }

    override fun handle(
        event: P,
        callHandlerOnRegistration: Boolean,
        handler: H.(T) -> Unit
    ) {
        // The handler runs only when the delivered changes contain event. Otherwise the callback
        // registers again and waits for the next change.
        target.propertyChanged?.addOneTimeHandler { changes ->
            if (changes.contains(event)) {
                host.handler(target)
            } else if (!unregistered) {
                this@OneTimeHandlerImpl.handle(event, callHandlerOnRegistration, handler)
            }
        }?.let(tokens::add)
    }

    override fun handle(
        firstEvent: P,
        secondEvent: P,
        vararg otherEvents: P,
        callHandlerOnRegistration: Boolean,
        handler: H.(T, Iterable<P>) -> Unit
    ) {
        target.propertyChanged?.addOneTimeHandler { changes ->
            if (changes.containsAnyOf(firstEvent, secondEvent, *otherEvents)) {
                host.handler(target, changes)
            } else if (!unregistered) {
                // Example: when listening for A and B, a delivery of [C] leads here and subscribes
                // again, and a later delivery of [B, C] calls the handler with [B, C].
                this@OneTimeHandlerImpl.handle(
                    firstEvent,
                    secondEvent,
                    *otherEvents,
                    callHandlerOnRegistration = callHandlerOnRegistration,
                    handler = handler
                )
            }
        }?.let(tokens::add)
    }

    fun unregister() {
        // A handler already being delivered when this runs must not register itself again.
        unregistered = true
        tokens.forEach { it.remove() }
        tokens.clear()
    }

    override fun toString(): String {
        return "OneTimeHandler(host=$host, target=$target)"
    }
}
