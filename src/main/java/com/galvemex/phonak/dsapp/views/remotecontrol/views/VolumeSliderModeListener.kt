/*
 * Function object that hands each SliderViewMode chosen in the view to the view model's
 * setVolumeSliderModeFromView, adding no logic of its own.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.RemoteControlViewModel
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.SliderViewMode

class VolumeSliderModeListener(private val model: RemoteControlViewModel): (SliderViewMode) -> Unit {
    override fun invoke(mode: SliderViewMode) {
        model.setVolumeSliderModeFromView(mode)
    }
}
