package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

/**
 * A slider's value and the function that sends a moved value down to the model.
 */
data class SliderAdjustmentItem(val value: AdjustmentValue, val propagateFunction: (Float) -> Unit) {
    val listener: (Float) -> Unit
        get() = propagateFunction
}
