package com.galvemex.platformabstraction.location

/**
 * The location services of the platform: their enabled state and its observers.
 */
interface LocationServicesManager {
    val isEnabled: Boolean

    fun enable()

    fun registerObserver(observer: LocationServicesObserver)

    fun unregisterObserver(observer: LocationServicesObserver)
}
