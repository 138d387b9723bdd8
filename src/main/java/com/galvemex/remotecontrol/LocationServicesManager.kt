package com.galvemex.remotecontrol

/**
 * Location services as the core sees them: whether they are enabled, a way to enable them, and
 * observers of that state.
 */
interface LocationServicesManager {
    val isEnabled: Boolean

    fun enable()

    fun registerObserver(observer: LocationServicesObserver?)

    fun unregisterObserver(observer: LocationServicesObserver?)
}
