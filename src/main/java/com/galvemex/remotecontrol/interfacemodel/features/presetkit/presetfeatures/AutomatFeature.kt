package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

/**
 * The automatic program: the sound type it currently classifies.
 */
interface AutomatFeature : Feature<Unit, RecurringEvent<Unit>> {
    var frozenSoundType: SoundType
}
