/*
 * Declares callbacks for connection changes: Bluetooth connecting and connected with a mode, full
 * or partial connect, partial disconnect, disconnect, and failure.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.interfacemodel.ConnectionMode

interface ViewModelConnectionListener {
    fun onRcConnect()

    fun onDisconnect()

    fun onBtConnecting()

    fun onBtConnect(connectionMode: ConnectionMode)

    fun onPartiallyConnect(connectedSide: Side)

    fun onPartiallyDisconnect(connectionMode: ConnectionMode)

    fun onFailure()
}
