package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.BaseCascade

class RegistrationCascadeReference(private val model: AdjustmentViewModel) {
    /**
     * Reads the model's field on every call, so a later set() or model change shows up.
     */
    fun get() = model.registrationCascade
    fun set(value: BaseCascade?) {
        model.registrationCascade = value
    }
}
