package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent

/**
 *
 * A sub cascade of a [RegistrationCascade] object. Will be passed to the handler for a hearing device event. It's main
 * use is to protected registrations inside a handler, which need to be unregistered anyway when the hearing device is
 * removed. In most situations, a sub cascade does not need to be registered/unregistered explicitly, but just dealt
 * with like a usual [RegistrationCascade]. In some cases, mostly when the sub cascades handlers need to react to
 * changes in a passed value, a sub cascade has to be re-registered explicitly.
 *
 * - see
 * [com.galvemex.remotecontrol.interfacemodel.RemoteControl.registerAll]
 * - see
 * [com.galvemex.remotecontrol.interfacemodel.RemoteControl.register]
 *
 */
class SubCascade<H, T : Cascadeable<P, OneTimeEventType>?, P, OneTimeEventType : OneTimeEvent<P>>(
    private val host: H,

    runInitially: Boolean = true,


    override val target: T,


    val properties: Iterable<P>,
    private val initializer: RegistrationCascade<H, T>.(Iterable<P>) -> Unit

    ) : RegistrationCascade<H, T> {

    /**
     * Recurring handlers are tracked here; handlers registered through once() are tracked in
     * oneTimeHandlers. unregister() removes both.
     */
    private val handlers: MutableList<RecurringHandlerImpl<H, *, *>> = mutableListOf()
    private val oneTimeHandlers: MutableList<OneTimeHandlerImpl<H, *, *, *>> = mutableListOf()

    /**
     * With runInitially false, no handlers exist until register() is called explicitly.
     */
    init {
        if (runInitially)
            initializer(this, properties)
    }


    /**
     * Existing handlers are removed before the initializer runs again, so repeated calls do not
     * stack duplicate handlers. The properties value passed to the constructor is left unchanged.
     */
    fun register(properties: Iterable<P>) {
        unregister()
        initializer(this, properties)
    }


    fun unregister() {
        handlers.forEach { it.unregister() }
        handlers.clear()
        oneTimeHandlers.forEach { it.unregister() }
        oneTimeHandlers.clear()
    }

    // -----------------------------------------------------------------------------------------------------------------
    // region Handling
    // -----------------------------------------------------------------------------------------------------------------

    override fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurring(
        target: T,
        handler: RecurringHandler<H, T, P>.() -> Unit
    ) {
        handlers.add(RecurringHandlerImpl(host, target, handler))
    }

    override fun <T : Cascadeable<P, OneTimeEvent<P>>, P> once(
        target: T,
        handler: OneTimeHandler<H, T, P>.() -> Unit
    ) {
        // The handler object is stored, so unregister() removes it.
        oneTimeHandlers.add(OneTimeHandlerImpl(host, target, handler))
    }


    override fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurringAny(
        target: T,
        callHandlerOnRegistration: Boolean,
        handler: RegistrationCascade<H, T>.(List<P>) -> Unit
    ) {
        // Goes through recurring() so that the resulting handler is tracked and torn down by
        // unregister().
        recurring(target) { handleAny(callHandlerOnRegistration, handler) }
    }

    override fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurringAnyNullable(
        target: T,
        callHandlerOnRegistration: Boolean,
        handler: RegistrationCascade<H, T>.(List<P?>) -> Unit
    ) {
        recurring(target) { handleAnyNullable(callHandlerOnRegistration, handler) }
    }

    override fun <T : Cascadeable<P, RecurringEvent<P>>, P> onceAny(
        target: T,
        callHandlerOnRegistration: Boolean,
        handler: H.(T) -> Unit
    ) {

        once(target) { handleAny(callHandlerOnRegistration, handler) }
    }

    // endregion

    override fun toString() = "SubCascade(properties=$properties, " +
            "target=$target, " +
            "noOfHandlers=${handlers.size})"
}
