/*
 * Runnable that refreshes a RemoteControlFragment's connection status, slider enablement and
 * battery views from its view model, and does nothing unless the fragment holds an event handler
 * token.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import android.util.Log

import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.QueueableLateinit

import kotlin.reflect.KMutableProperty0
import kotlin.reflect.jvm.isAccessible

class UpdateConnectionStateRunnable(private val fragment: RemoteControlFragment) : Runnable {

    override fun run() {
        if (fragment.eventHandlerToken != null) {
            Log.i(RemoteControlFragment.TAG,
                    "updateConnectionState() viewmodel connection state left: ${fragment.vm.hiConnectionState.lvalue} right: ${fragment.vm.hiConnectionState.rvalue}  this: $fragment")
            fragment.vm.hiConnectionState.doIfNeitherNull { _ ->
                val property: KMutableProperty0<*> = fragment::connectionStatus
                property.isAccessible = true
                (property.getDelegate() as QueueableLateinit<*>).run {
                    fragment.connectionStatus.updateStatus(fragment.vm.hiConnectionState)
                    fragment.updateSliderEnablement()
                }
            }
            // Battery views refresh whenever the token is set, outside the doIfNeitherNull block.
            fragment.updateBatteryViews()
        }
    }
}
