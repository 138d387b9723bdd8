package com.galvemex.remotecontrol.interfacemodel.common

/**
 * Notifies the associated event with the enum's [Enum.values].
 */
private inline fun <reified E : Enum<E>> EventNotifierToken<E>.notifyForAllEnumValues() {
    // A single notification carrying every constant of E, in declaration order.
    notify(enumValues<E>().toList())
}
