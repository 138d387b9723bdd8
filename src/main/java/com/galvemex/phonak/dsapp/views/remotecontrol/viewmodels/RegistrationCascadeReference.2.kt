package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.BaseCascade

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * A reference to the registration cascade of the view model
 */
internal class RegistrationCascadeReference(vm: RemoteControlViewModel) :
    MutablePropertyReference0Impl(vm, RemoteControlViewModel::class.java,
        "registrationCascade",
        "getRegistrationCascade()Lcom/galvemex/remotecontrol/interfacemodel/BaseCascade;", 0) {
    /**
     * A value that is neither null nor a BaseCascade fails the cast with ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as RemoteControlViewModel)
            .registrationCascade = value as BaseCascade?
    }
    /**
     * This reads the property of the bound view model, not a copy taken at construction.
     */
    override fun get(): Any? {
        return (this.receiver as RemoteControlViewModel).registrationCascade
    }
}
