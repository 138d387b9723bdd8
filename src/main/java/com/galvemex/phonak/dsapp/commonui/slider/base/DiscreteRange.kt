package com.galvemex.phonak.dsapp.commonui.slider.base

import kotlin.math.roundToInt

/**
 * A value range split into [steps] equal steps, as the hearing aid's levels give it: min 0, max
 * 10 and 5 steps allow 0, 2, 4, 6, 8 and 10. With no steps (0) any value inside the range is
 * allowed.
 */
class DiscreteRange {

    var value: Float = 0f
        private set
    var nominalValue: Float = 0f
        private set
    var minValue: Float = 0f
        private set
    var maxValue: Float = 0f
        private set
    var steps: Int = 0
        private set

    fun init(value: Float, nominalValue: Float, minValue: Float, maxValue: Float, steps: Int) {
        this.minValue = minValue
        this.maxValue = maxValue
        this.steps = steps
        this.nominalValue = nominalValue
        this.value = value
    }

    /** The step nearest to [value], 0 at the minimum and [steps] at the maximum. */
    fun stepOf(value: Float): Int {
        if (steps <= 0 || maxValue <= minValue) return 0
        val step = ((value - minValue) / (maxValue - minValue) * steps).roundToInt()
        return step.coerceIn(0, steps)
    }

    fun valueOf(step: Int): Float {
        if (steps <= 0) return minValue
        return minValue + (maxValue - minValue) * step.coerceIn(0, steps) / steps
    }

    /** [value] moved into the range and onto its nearest step. */
    fun snap(value: Float): Float {
        if (maxValue <= minValue) return minValue
        if (steps <= 0) return value.coerceIn(minValue, maxValue)
        return valueOf(stepOf(value))
    }

    /** Where [value] lies in the range, 0 at the minimum and 1 at the maximum. */
    fun fractionOf(value: Float): Float {
        if (maxValue <= minValue) return 0f
        return ((value - minValue) / (maxValue - minValue)).coerceIn(0f, 1f)
    }

    /** The allowed value nearest to the place [fraction] (0 to 1) along the range. */
    fun valueAt(fraction: Float): Float = snap(minValue + (maxValue - minValue) * fraction)
}
