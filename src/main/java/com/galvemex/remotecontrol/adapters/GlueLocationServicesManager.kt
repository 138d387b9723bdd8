/*
 * Forwards the remote-control location-services interface to the platform-abstraction manager and
 * wraps each observer in a GlueLocationServicesObserver so platform callbacks reach it.
 */
package com.galvemex.remotecontrol.adapters

import com.galvemex.remotecontrol.LocationServicesObserver

internal class GlueLocationServicesManager constructor(val manager: com.galvemex.platformabstraction.location.LocationServicesManager): com.galvemex.remotecontrol.LocationServicesManager {
    override val isEnabled: Boolean
        get() = manager.isEnabled

    override fun enable() {
        manager.enable()
    }

    override fun registerObserver(observer: LocationServicesObserver?) {
        // A null observer throws NullPointerException here from the !! operator.
        manager.registerObserver(GlueLocationServicesObserver(observer!!))
    }

    override fun unregisterObserver(observer: LocationServicesObserver?) {
        manager.unregisterObserver(GlueLocationServicesObserver(observer!!))
    }
}
