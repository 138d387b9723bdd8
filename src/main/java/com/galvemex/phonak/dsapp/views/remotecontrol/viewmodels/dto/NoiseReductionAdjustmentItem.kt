/*
 * A noise reduction slider; focus is null when it is not shown.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

data class NoiseReductionAdjustmentItem(val noiseReduction: SliderAdjustmentItem, val focus: SliderAdjustmentItem?)
