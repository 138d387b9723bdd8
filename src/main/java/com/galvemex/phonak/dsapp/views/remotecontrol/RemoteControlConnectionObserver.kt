/*
 * Contract for being told about each connection change, receiving both the previous and the new
 * state pair.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol

import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionStatePair

interface RemoteControlConnectionObserver {

    fun onConnectionStateChanged(oldState: ConnectionStatePair, newState: ConnectionStatePair)
}
