/*
 * Feeds volume and mute data to a SlidersViewControl. init stores the view control and gives it a
 * default range. updateVolume then turns each Volume into a DiscreteRange for the combined, left
 * and right sliders, and updateMute sets their mute states.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Volume
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.common.getLower

/**
 * Slider Control class passes slider viewmodel data
 * on to the Slider views
 */
internal class SliderDataControl {

    /**
     * Set only by init, so calling any other method first throws because the property is still
     * uninitialized.
     */
    lateinit var slidersViewControl: SlidersViewControl

    fun init(slidersViewControl: SlidersViewControl) {
        this.slidersViewControl = slidersViewControl

        val defaultRange = DiscreteRange()
        // Placeholder range, read by the parameter order used in createDiscreteRange: value 0,
        // nominal 0, from -1 to 1 in 10 steps.
        defaultRange.init(0f, 0f, -1f, 1f, 10)

        slidersViewControl.setDiscreteRange(defaultRange)
    }

    private fun updateLeftSlider(volume: Volume) {
        slidersViewControl.setLeftDiscreteRange(createDiscreteRange(volume))
    }

    private fun updateRightSlider(volume: Volume) {
        slidersViewControl.setRightDiscreteRange(createDiscreteRange(volume))
    }

    private fun updateCombinedSlider(volume: Volume) {
        slidersViewControl.setCombinedDiscreteRange(createDiscreteRange(volume))
    }

    private fun createDiscreteRange(volume: Volume) : DiscreteRange {
        val discreteRange = DiscreteRange()
        // Value and nominal are copied as they are, while the range bounds are converted with
        // toFloat, so min 0 and max 10 become 0f and 10f.
        discreteRange.init(
            value = volume.value,
            nominalValue = volume.nominal,
            minValue = volume.range.min.toFloat(),
            maxValue = volume.range.max.toFloat(),
            steps = volume.range.steps
        )
        return discreteRange
    }

    fun updateVolume(volume: SideRelated<Volume>?) {
        if (volume == null)
            return

        // The combined slider gets whichever Volume getLower picks by comparing value; left and
        // right sliders update only for sides that have a value.
        volume.getLower { it!!.value }?.let {
            updateCombinedSlider(volume = it)
        }
        volume.defactoLValue?.let {
            updateLeftSlider(volume = it)
        }
        volume.defactoRValue?.let {
            updateRightSlider(volume = it)
        }
    }

    fun propagateModeUp(mode: SliderViewMode) {
        slidersViewControl.mode = mode
    }

    fun updateMute(mute: SideRelated<Boolean>?) {
        // Null, or any other subtype, leaves the mute state unchanged, and a Combined value of
        // null counts as unmuted.
        when (mute) {
            is SideRelated.Combined -> updateMuteCombinedSlider(mode = mute.value == true)

            is SideRelated.Individual -> updateMuteIndividualSlider(muteL = mute.lvalue, muteR = mute.rvalue)

            else -> Unit
        }
    }

    private fun updateMuteCombinedSlider(mode: Boolean) {
        slidersViewControl.setCombinedMuteState(mode)
    }

    /**
     * A null side keeps its current mute state.
     */
    private fun updateMuteIndividualSlider(muteL: Boolean?, muteR: Boolean?) {
        muteL?.let {
            slidersViewControl.setLeftMuteState(it)
        }
        muteR?.let {
            slidersViewControl.setRightMuteState(it)
        }
    }
}
