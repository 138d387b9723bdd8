/*
 * Exposes one model's registrationCascade as a bound mutable property reference whose get and set
 * go straight to that property.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.BaseCascade

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * A reference to the registration cascade of the view model
 */
class RegistrationCascadeReference(private val model: AdjustmentViewModel) :
    MutablePropertyReference0Impl(model, AdjustmentViewModel::class.java,
        "registrationCascade",
        "getRegistrationCascade()Lcom/galvemex/remotecontrol/interfacemodel/BaseCascade;", 0) {
    override fun get() = model.registrationCascade
    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        // The cast checks only for BaseCascade, not its type argument, and null is accepted.
        model.registrationCascade = value as BaseCascade<AdjustmentViewModel>?
    }
}
