/*
 * Forwards each right volume value from the view, unchanged, to the view model's
 * setRightVcVolumeFromView.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.RemoteControlViewModel

class RightVcVolumeListener(private val model: RemoteControlViewModel): (Float) -> Unit {
    override fun invoke(volume: Float) {
        model.setRightVcVolumeFromView(volume)
    }
}
