/*
 * Exposes deletion and renaming for one preset and forwards both as async requests to the preset
 * kit service, keyed by the preset's id. It also tracks whether deletion is allowed as an
 * observable flag, refreshed from a Preset through update.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetImpl
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.PresetCustomizationFeature
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PresetCustomizationFeatureImpl(
    presetKitService: PresetKitService,
    associatedPreset: PresetImpl,
    canDelete: Boolean
) : PresetCustomizationFeature {
    // Listeners are notified only when the value actually changes
    override var canDelete: Boolean by object : ObservableProperty<Boolean>(canDelete) {
        override fun beforeChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean): Boolean =
            oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            notifierToken.notify()
        }
    }

    /**
     * Events carry Unit rather than a property name, since canDelete is the only value that
     * notifies here.
     */
    private var notifierToken = EventNotifierToken<Unit>()
    override var propertyChanged = RecurringEvent<Unit>(notifierToken)
    private var associatedPreset: PresetImpl? = associatedPreset
    private var presetKitService: PresetKitService? = presetKitService

    override fun delete() {
        // When canDelete is false or the preset id is null, the call does nothing and reports
        // nothing back.
        if (canDelete) {
            associatedPreset?.id?.let { presetKitService?.removePresetAsync(it) }
        }
    }

    override fun update(name: String) {
        // This call is not guarded by canDelete: it sends the id with the new name whatever that
        // flag holds.
        associatedPreset?.id?.let { presetKitService?.updateActiveCustomPresetFromActiveLevelsAsync(it, name) }
    }

    fun update(preset: Preset) {
        canDelete = preset.canBeDeleted
    }
}
