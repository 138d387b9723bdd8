package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.Feature

/**
 * A modifier of a preset (volume, bass, mute...): its level per side.
 */
interface ModifierFeature<out V, P> : Feature<P, RecurringEvent<P>> {
    val level: SideRelated<out V?>
    val hasResettableChanges: Boolean
}
