/*
 * Holds one adjustable setting as a nullable value, a nominal value and a stepped range. It can be
 * filled directly or from a preset Level, and toDiscreteRange hands it to the slider layer, which
 * is where missing data gets its defaults.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

data class AdjustmentValue(
        var value: Float?,
        var nominal: Float?,
        var range: Range<Float>?
) {
    /**
     * Converts the Level's values (all null without a level) and limits to Float; the step count is copied unchanged.
     */
    constructor(level: Level?)
        : this(
            value = level?.value?.toFloat(),
            nominal = level?.nominalValue?.toFloat(),
            range = level?.range?.let { Range(
                min = it.minValue.toFloat(),
                max = it.maxValue.toFloat(),
                steps = it.numSteps
            ) }
        )

    fun toDiscreteRange(): DiscreteRange {
        val discreteRange = DiscreteRange()

        // Each null falls back to zero, so a null range gives min 0, max 0 and 0 steps.
        discreteRange.init(
            value ?: 0f,
            nominal ?: 0f,
            range?.min ?: 0f,
            range?.max ?: 0f,
            range?.steps ?: 0
        )

        return discreteRange
    }
}
