/*
 * Keeps two lists of sub-cascades for one target and feeds both from a single recurring
 * subscription on the target's propertyChanged. The subscription is made in init before the
 * initializer runs, and the initializer fills the lists through the handle methods. On each
 * change, general handlers receive every changed property, while specific handlers receive only
 * the properties they listed. unregister drops the subscription and unregisters every sub-cascade
 * in both lists.
 */
package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.EventHandlerToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.common.containsAnyOf

class RecurringHandlerImpl<H, T : Cascadeable<P, RecurringEvent<P>>?, P>(
        private val host: H,
        private val target: T,
        initializer: RecurringHandler<H, T, P>.() -> Unit)
    : RecurringHandler<H, T, P> {

    /**
     * Handlers registered with an empty property list; they are given every change.
     */
    private val generalHandlers: MutableList<SubCascade<H, T, P, RecurringEvent<P>>> = mutableListOf()
    private val specificHandlers: MutableList<SubCascade<H, T, P, RecurringEvent<P>>> = mutableListOf()
    /**
     * Null when target is null or has no propertyChanged, so unregister then skips the removal.
     */
    private val handlerToken: EventHandlerToken?

    init {
        handlerToken = target?.propertyChanged?.addRecurringHandler { runMatchingHandlers(it) }
        initializer(this)
    }

    /**
     * Example: a specific handler on [ROGER, PRESET_KIT] and a change of [PRESET_KIT,
     * BATTERY_STATE] is registered with a set holding only PRESET_KIT, while a general handler
     * gets both properties.
     */
    private fun runMatchingHandlers(properties: List<P>) {
        generalHandlers.forEach { it.register(properties) }
        specificHandlers
                .filter { it.properties.containsAnyOf(properties) }
                .forEach { it.register(properties.intersect(it.properties)) }
    }

    /**
     * Unlike handleAny, this runs the handler even while the receiver's target is null.
     */
    override fun handleAnyNullable(callHandlerOnRegistration: Boolean, handler: RegistrationCascade<H, T>.(changedProperties: List<P>) -> Unit) {
        generalHandlers += SubCascade<H, T, P, RecurringEvent<P>>(host, callHandlerOnRegistration, target, listOf()) {
            handler(this, it.toList())
        }
    }

    override fun handleNullable(firstEvent: P, secondEvent: P, vararg otherEvents: P, callHandlerOnRegistration: Boolean, handler: RegistrationCascade<H, T>.(changedProperties: Iterable<P>) -> Unit) {
        val eventsList = listOf(firstEvent, secondEvent, *otherEvents)
        specificHandlers += SubCascade<H, T, P, RecurringEvent<P>>(host, callHandlerOnRegistration, target, eventsList) {
            handler(this, it)
        }
    }

    /**
     * The single-event form passes no property list to the handler.
     */
    override fun handleNullable(event: P, callHandlerOnRegistration: Boolean, handler: RegistrationCascade<H, T>.() -> Unit) {
        specificHandlers += SubCascade<H, T, P, RecurringEvent<P>>(host, callHandlerOnRegistration, target, listOf(event)) {
            handler(this)
        }
    }

    /**
     * The handler is skipped whenever the receiver's target is null at call time.
     */
    override fun handleAny(callHandlerOnRegistration: Boolean, handler: RegistrationCascade<H, T>.(changedProperties: List<P>) -> Unit) {
        generalHandlers += SubCascade<H, T, P, RecurringEvent<P>>(host, callHandlerOnRegistration, target, listOf()) {
            if (this.target != null) {
                handler(this, it.toList())
            }
        }
    }

    override fun handle(firstEvent: P, secondEvent: P, vararg otherEvents: P, callHandlerOnRegistration: Boolean, handler: RegistrationCascade<H, T>.(changedProperties: Iterable<P>) -> Unit) {
        val eventsList = listOf(firstEvent, secondEvent, *otherEvents)
        specificHandlers += SubCascade<H, T, P, RecurringEvent<P>>(host, callHandlerOnRegistration, target, eventsList) {
            if (this.target != null) {
                handler(this, it)
            }
        }
    }

    override fun handle(event: P, callHandlerOnRegistration: Boolean, handler: RegistrationCascade<H, T>.() -> Unit) {
        specificHandlers += SubCascade<H, T, P, RecurringEvent<P>>(host, callHandlerOnRegistration, target, listOf(event)) {
            if (this.target != null) {
                handler(this)
            }
        }
    }

    /**
     * Removes the target subscription first, so no further change reaches the sub-cascades being
     * unregistered.
     */
    fun unregister() {
        handlerToken?.remove()
        generalHandlers.forEach(SubCascade<H, T, P, RecurringEvent<P>>::unregister)
        specificHandlers.forEach(SubCascade<H, T, P, RecurringEvent<P>>::unregister)
    }

    override fun toString(): String {
        return "RecurringHandler(host=$host, target=$target, noOfSpecificHandlers=${specificHandlers.size}," +
                " noOfGenericHandlers=${generalHandlers.size})"
    }
}
