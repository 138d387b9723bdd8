/*
 * Forwards each left volume value from the view, unchanged, to the view model's
 * setLeftVcVolumeFromView.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.RemoteControlViewModel

class LeftVcVolumeListener(private val model: RemoteControlViewModel): (Float) -> Unit {
    override fun invoke(volume: Float) {
        model.setLeftVcVolumeFromView(volume)
    }
}
