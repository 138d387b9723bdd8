package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.isOneOf

/**
 * NO_DEVICE counts as connected, so this is true when no hearing instrument is present.
 */
internal object AllHIsConnectedPredicate : (ConnectionState) -> Boolean {
    /**
     * @param connectionState the hearing instrument connection state
     * @return true if all hearing instruments are connected or if there is no device
     */
    override fun invoke(connectionState: ConnectionState): Boolean {
        return connectionState.isOneOf(
            ConnectionState.RC_CONNECTED, ConnectionState.NO_DEVICE
        )
    }
}
