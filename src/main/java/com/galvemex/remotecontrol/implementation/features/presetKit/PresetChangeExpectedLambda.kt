/*
 * Handles one batch of presetBus changes by setting changePresetExpected on the PresetImpl held by
 * the outer registration.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import kotlin.jvm.internal.Lambda

internal class PresetChangeExpectedLambda(private val outer: PresetCascadeRegistration) : Lambda<Unit>(2), Function2<RegistrationCascade<PresetImpl, PresetBus>, List<PresetBusTrackableProperty>, Unit> {
    public override operator fun invoke(cascade: RegistrationCascade<PresetImpl, PresetBus>, changes: List<PresetBusTrackableProperty>) {
        // EXPECT_ACTIVE_PRESET_CHANGE is checked first, so a batch holding both values leaves the
        // flag true. A batch of just [ACTIVE_PRESET_CHANGED] sets it false, and an empty batch
        // leaves it as it was.
        if (changes.contains(PresetBusTrackableProperty.EXPECT_ACTIVE_PRESET_CHANGE)) outer.presetImpl.changePresetExpected = true else if (changes.contains(PresetBusTrackableProperty.ACTIVE_PRESET_CHANGED)) outer.presetImpl.changePresetExpected = false
    }
}
