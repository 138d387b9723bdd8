/*
 * Runs the initializer on itself at construction, so each recurring or once call inside it creates
 * a handler object bound to the host and stores it in one of two lists. unregister walks both
 * lists, releases each handler and empties them, and reRegister then replays the initializer to
 * build fresh handlers. recurringAny, recurringAnyNullable and onceAny are shortcuts: each opens a
 * recurring or once block and calls the matching any-handler inside it.
 */
package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent

/**
 * Registration cascade bound to a [host]. It keeps track of the recurring
 * handlers registered through it so they can be unregistered or re-registered.
 */
class BaseCascade<H>(
    private val host: H,
    val initializer: RegistrationCascade<H, H>.() -> Unit
) : RegistrationCascade<H, H> {

    override val target = host

    /**
     * Kept so unregister can reach every recurring handler created through this cascade.
     */
    private val handlers = mutableListOf<RecurringHandlerImpl<H, *, *>>()
    private val oneTimeHandlers = mutableListOf<OneTimeHandlerImpl<H, *, *, *>>()

    init {
        // Must stay after the list declarations, because registrations made here are appended to
        // handlers and oneTimeHandlers, which would not be initialized yet if this block came
        // first.
        initializer()
    }

    /**
     * Unregistering first stops the old handlers from staying alive next to the ones the
     * initializer creates again.
     */
    fun reRegister() {
        unregister()
        initializer()
    }

    fun unregister() {
        for (recurringHandler in handlers) {
            recurringHandler.unregister()
        }
        handlers.clear()
        oneTimeHandlers.forEach { it.unregister() }
        oneTimeHandlers.clear()
    }

    override fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurring(
        target: T,
        handler: RecurringHandler<H, T, P>.() -> Unit
    ) {
        RecurringHandlerImpl(host, target, handler).also {
            handlers += it
        }
    }

    override fun <T : Cascadeable<P, OneTimeEvent<P>>, P> once(
        target: T,
        handler: OneTimeHandler<H, T, P>.() -> Unit
    ) {
        OneTimeHandlerImpl(host, target, handler).also { oneTimeHandlers += it }
    }

    override fun toString(): String {
        return "BaseCascade(host=$host, noOfHandlers=${handlers.size})"
    }

    override fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurringAny(
        target: T,
        callHandlerOnRegistration: Boolean,
        handler: RegistrationCascade<H, T>.(List<P>) -> Unit
    ) {
        recurring(target) {
            handleAny(callHandlerOnRegistration, handler)
        }
    }

    override fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurringAnyNullable(
        target: T,
        callHandlerOnRegistration: Boolean,
        handler: RegistrationCascade<H, T>.(List<P?>) -> Unit
    ) {
        recurring(target) {
            handleAnyNullable(callHandlerOnRegistration, handler)
        }
    }

    override fun <T : Cascadeable<P, RecurringEvent<P>>, P> onceAny(
        target: T,
        callHandlerOnRegistration: Boolean,
        handler: H.(T) -> Unit
    ) {
        once(target) {
            handleAny(callHandlerOnRegistration, handler)
        }
    }
}
