package com.galvemex.platformabstraction.location

/**
 * Told when the location services are enabled or disabled.
 */
interface LocationServicesObserver {
    fun onEnabledStateChanged(enabled: Boolean)
}
