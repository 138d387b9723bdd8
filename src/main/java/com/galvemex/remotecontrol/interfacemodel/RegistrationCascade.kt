/*
 * Defines the receiver of the registration DSL: target exposes the object being registered on, and
 * the methods attach one-time or recurring handlers to other Cascadeable objects, nesting further
 * cascades. Recurring forms accept a nullable target type, while once and onceAny require a
 * non-null one.
 */
package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent

@Suppress("unused")
@RegistrationCascadeMarker
interface RegistrationCascade<H, CT> {

    @RegistrationCascadeMarker
    val target: CT

    @RegistrationCascadeMarker
    fun <T : Cascadeable<P, OneTimeEvent<P>>, P> once(target: T,
                                                      handler: OneTimeHandler<H, T, P>.() -> Unit)

    /**
     * Takes a recurring target but a handler that receives H and the target;
     * callHandlerOnRegistration defaults to true here and in both recurringAny forms.
     */
    @RegistrationCascadeMarker
    fun <T : Cascadeable<P, RecurringEvent<P>>, P> onceAny(target: T, callHandlerOnRegistration: Boolean = true,
                                                           handler: H.(target: T) -> Unit)

    @RegistrationCascadeMarker
    fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurring(target: T,
                                                             handler: RecurringHandler<H, T, P>.() -> Unit)

    @RegistrationCascadeMarker
    fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurringAny(target: T, callHandlerOnRegistration: Boolean = true,
                                                                handler: RegistrationCascade<H, T>.(changedProperties: List<P>) -> Unit)

    @RegistrationCascadeMarker
    fun <T : Cascadeable<P, RecurringEvent<P>>?, P> recurringAnyNullable(target: T,
                                                                        callHandlerOnRegistration: Boolean = true,
                                                                        handler: RegistrationCascade<H, T>.(changedProperties: List<P?>) -> Unit)
}
