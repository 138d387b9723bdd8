/*
 * Delegate whose beforeChange vetoes assigning a value equal to the current one, including null
 * over null, so the stored feature is replaced only by a different one.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PresetKitFeatureVetoObserver(
    initialValue: PresetKitFeature?,
) : ObservableProperty<PresetKitFeature?>(initialValue) {
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: PresetKitFeature?,
        newValue: PresetKitFeature?
    ): Boolean = oldValue != newValue
}
