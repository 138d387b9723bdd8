/*
 * Exposes a RemoteControlFragment's connectionStatus through get and set calls that read and write
 * the fragment's property directly.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.RemoteControlConnectionStatus

class ConnectionStatusAccessor(private val fragment: RemoteControlFragment) {
    fun get() = fragment.connectionStatus
    fun set(status: RemoteControlConnectionStatus) {
        fragment.connectionStatus = status
    }
}
