/*
 * Declares what a slider view must accept: a mode plus values and DiscreteRanges for one shared
 * slider and for separate left and right sliders.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange

interface SliderViewDelegate {
    var mode: SliderViewMode

    fun setDiscreteRange(discreteRange: DiscreteRange)

    fun setCombinedValue(value: Float)
    fun setCombinedDiscreteRange(discreteRange: DiscreteRange)

    fun setLeftValue(value: Float)
    fun setRightValue(value: Float)
    fun setLeftDiscreteRange(discreteRange: DiscreteRange)
    fun setRightDiscreteRange(discreteRange: DiscreteRange)
}
