/*
 * A property delegate for the per-side raw modifier levels. On a real change it first recomputes
 * PresetImpl's combined levels and then rebuilds its modifier features from them.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class RawModifierLevelsDelegate<T>(private val initialValue: T, initial: T, private val presetImpl: PresetImpl) : ObservableProperty<T>(initial) {
    override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
        return oldValue != newValue
    }

    /**
     * This reads rawModifierLevels back from PresetImpl rather than using newValue, which works
     * because ObservableProperty stores the new value before calling afterChange. For example,
     * (null, R) gives R and (null, null) gives null.
     */
    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        // Both sides present: combine them; otherwise take whichever side is available
        presetImpl.rawCombinedModifierLevels =
            (presetImpl.rawModifierLevels.first
                ?.let { l -> presetImpl.rawModifierLevels.second
                    ?.let { r -> presetImpl.presetTuningService.combineModifierLevels(l, r) } ?: l
                } ?: presetImpl.rawModifierLevels.second)
        // This runs after rawCombinedModifierLevels is assigned, so the features are built from
        // the fresh combination.
        presetImpl.updateModifierFeatures()
    }
}
