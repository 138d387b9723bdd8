/*
 * Builds a BaseCascade with the caller as host; the property overload keeps one cascade per
 * property.
 */
package com.galvemex.remotecontrol.interfacemodel

import kotlin.reflect.KMutableProperty0

@RegistrationCascadeMarker
fun <H> H.registrationCascade(property: KMutableProperty0<BaseCascade<H>?>,
                              init: RegistrationCascade<H, H>.() -> Unit) {
    val cascade = property.get()
    // Once a cascade is stored, later calls only reRegister it and ignore init.
    if (cascade != null)
        cascade.reRegister()
    else
        property.set(this.registrationCascade(init))
}


@RegistrationCascadeMarker
fun <H> H.registrationCascade(init: RegistrationCascade<H, H>.() -> Unit) = BaseCascade(this, init)
