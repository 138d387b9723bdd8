package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Range as LevelRange

/**
 * A volume slider's value in steps, its nominal value and its range; ordered by value.
 */
data class Volume(var value: Float, val nominal: Float, val range: Range<Float>) : Comparable<Volume> {

    override fun compareTo(other: Volume): Int = value.compareTo(other.value)

    /**
     * Equal when both values lie within a thousandth of a step of each other on the same range.
     */
    fun equalsRelative(other: Volume?): Boolean =
        other != null && range == other.range && Math.abs(value - other.value) < 0.001f
}

/**
 * The level range counted in steps, the unit of Level.valueInSteps.
 */
fun LevelRange.toStepBasedRange(): Range<Float> =
    Range((minValue / stepSize).toFloat(), (maxValue / stepSize).toFloat(), numSteps)
