package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent

/**
 * Receiver of [RegistrationCascade.once] to allow registration of
 * ONE handler and unregister it afterwards automatically.
 */
@RegistrationCascadeMarker
interface OneTimeHandler<H, T : Cascadeable<P, OneTimeEvent<P>>, P> {

    /**
     * Register a handler that will be called exactly once for the given
     * [target] if any of the listed changes occurred.
     *
     * @param firstEvent A property that you want to receive notifications for.
     * @param secondEvent Another property that you want to receive notifications for.
     * @param otherEvents Some more properties that you want to receive notifications for. (Optional)
     *
     * @param handler A handler that will be called exactly once when any of the properties
     * you listed changes their value.
     */
    @RegistrationCascadeMarker
    fun handle(
        firstEvent: P,
        secondEvent: P,
        vararg otherEvents: P,
        callHandlerOnRegistration: Boolean = true,
        handler: H.(T, Iterable<P>) -> Unit
    )

    /**
     * Register a handler that will be called exactly once for the given
     * [target] if a single change occurred.
     *
     * @param event A property that you want to receive notifications for.
     *
     * @param handler A handler that will be called exactly once
     * in case the property the given property changed its value.
     */
    @RegistrationCascadeMarker
    fun handle(
        event: P,
        callHandlerOnRegistration: Boolean = true,
        handler: H.(T) -> Unit
    )

    /**
     * Register a handler that will be called exactly once for the given
     * [target] if the [target] changed its value at all.
     *
     * @param handler A handler that will be called exactly once
     * when the [target] changed its value at all.
     */
    @RegistrationCascadeMarker
    fun handleAny(
        callHandlerOnRegistration: Boolean = true,
        handler: H.(T) -> Unit
    )
}
