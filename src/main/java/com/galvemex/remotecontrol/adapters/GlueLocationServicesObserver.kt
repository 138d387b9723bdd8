package com.galvemex.remotecontrol.adapters

import com.galvemex.platformabstraction.location.LocationServicesObserver

/**
 * A glue for LocationServicesObserver.
 * It wraps the callback results from observed LocationServiceManager used by the RemoteControl SDK user.
 */
internal class GlueLocationServicesObserver constructor(val observer: com.galvemex.remotecontrol.LocationServicesObserver): LocationServicesObserver {
    /**
     * Forwards the enabled flag unchanged to the SDK user's observer.
     */
    override fun onEnabledStateChanged(enabled: Boolean) {
        observer.onEnabledStateChanged(enabled)
    }
}
