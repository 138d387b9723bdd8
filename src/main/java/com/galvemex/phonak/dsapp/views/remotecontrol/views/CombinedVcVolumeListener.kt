/*
 * Forwards each combined volume value from the view, unchanged, to the view model's
 * setCombinedVcVolumeFromView.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.RemoteControlViewModel

class CombinedVcVolumeListener(private val model: RemoteControlViewModel): (Float) -> Unit {
    override fun invoke(volume: Float) {
        model.setCombinedVcVolumeFromView(volume)
    }
}
