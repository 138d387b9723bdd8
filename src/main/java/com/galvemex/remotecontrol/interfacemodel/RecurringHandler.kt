package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent

/**
 * Receiver of [RegistrationCascade.recurring] to allow registration of
 * ONE handler and unregister it afterwards via [BaseCascade.unregister].
 */
@RegistrationCascadeMarker
interface RecurringHandler<H, T : Cascadeable<P, RecurringEvent<P>>?, P> {

    /**
     * Register a handler that will be called whenever one of the given properties
     * changes its value.
     *
     * @param firstEvent A property that you want to receive notifications for.
     * @param secondEvent Another property that you want to receive notifications for.
     * @param otherEvents Some more properties that you want to receive notifications for. (Optional)
     *
     * @param handler A handler that will be called whenever any of the properties
     * you listed changes.
     */
    @RegistrationCascadeMarker
    fun handle(
        firstEvent: P,
        secondEvent: P,
        vararg otherEvents: P,
        callHandlerOnRegistration: Boolean = true,
        handler: RegistrationCascade<H, T>.(Iterable<P>) -> Unit
    )

    /**
     * Register a handler that will be called whenever a single property
     * changes its value.
     *
     * @param event A property that you want to receive notifications for.
     *
     * @param handler A handler that will be called whenever the property you
     * listed changes.
     */
    @RegistrationCascadeMarker
    fun handle(
        event: P,
        callHandlerOnRegistration: Boolean = true,
        handler: RegistrationCascade<H, T>.() -> Unit
    )

    /**
     * Register a handler that will be called whenever the value of the
     * target-object changed at all.
     *
     * @param handler A handler that will be called whenever the target-object
     * changed its value in anyway.
     */
    @RegistrationCascadeMarker
    fun handleAny(
        callHandlerOnRegistration: Boolean = true,
        handler: RegistrationCascade<H, T>.(List<P>) -> Unit
    )

    /**
     * Register a handler that will be called whenever the value of the
     * target-object is not present anymore. This can either happen because it
     * changed its value to `null` or is removed from a collection.
     *
     * By passing in `false` to [callHandlerOnRegistration] you can ensure that
     * this handler is called exactly once if a) you registered for it when the
     * value was already `null` before and b) your handler should be informed
     * every time it transitions to `null`.
     *
     * @param handler A handler that will be called whenever the target-object
     * changed its value in anyway.
     */
    @RegistrationCascadeMarker
    fun handleAnyNullable(
        callHandlerOnRegistration: Boolean = true,
        handler: RegistrationCascade<H, T>.(List<P>) -> Unit
    )

    /**
     * Register a handler that will be called whenever the given property
     * changes its value AND the target-object is not present anymore.
     * This can either happen because it changed its value to `null` or is
     * removed from a collection.
     *
     * By passing in `false` to [callHandlerOnRegistration] you can ensure that
     * this handler is called exactly once if a) you registered for it when the
     * value was already `null` before and b) your handler should be informed
     * every time it transitions to `null`.
     *
     * @param firstEvent A property that you want to receive notifications for.
     * @param secondEvent Another property that you want to receive notifications for.
     * @param otherEvents Some more properties that you want to receive notifications for. (Optional)
     *
     * @param handler A handler that will be called whenever any of the properties
     * you listed changes.
     */
    @RegistrationCascadeMarker
    fun handleNullable(
        firstEvent: P,
        secondEvent: P,
        vararg otherEvents: P,
        callHandlerOnRegistration: Boolean = true,
        handler: RegistrationCascade<H, T>.(Iterable<P>) -> Unit
    )

    /**
     * Register a handler that will be called whenever the given property
     * changes its value AND the target-object is not present anymore.
     * This can either happen because it changed its value to `null` or
     * is removed from a collection.
     *
     * By passing in `false` to [callHandlerOnRegistration] you can ensure that
     * this handler is called exactly once if a) you registered for it when the
     * value was already `null` before and b) your handler should be informed
     * every time it transitions to `null`.
     *
     * @param event A property that you want to receive notifications for.
     *
     * @param handler A handler that will be called whenever the property you
     * listed changes.
     */
    @RegistrationCascadeMarker
    fun handleNullable(
        event: P,
        callHandlerOnRegistration: Boolean = true,
        handler: RegistrationCascade<H, T>.() -> Unit
    )
}
