/*
 * A function singleton that sets the given PresetImpl's adjustmentState to STOPPED_UNDEFINED, with
 * no check of the current state.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import kotlin.jvm.internal.Lambda

internal object StartAdjustmentStopper : Lambda<Unit>(1), Function1<PresetImpl, Unit> {
    public override operator fun invoke(preset: PresetImpl) {
        preset.adjustmentState = AdjustmentState.STOPPED_UNDEFINED
    }
}
