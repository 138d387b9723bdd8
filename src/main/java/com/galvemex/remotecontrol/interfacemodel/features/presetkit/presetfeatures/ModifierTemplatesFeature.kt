/*
 * Lists the modifier templates a preset offers and the one picked; its change events carry a
 * ModifierTemplatesFeatureTrackableProperty value.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

/**
 * The modifier templates of a preset and the selected one.
 */
interface ModifierTemplatesFeature :
    Feature<ModifierTemplatesFeatureTrackableProperty, RecurringEvent<ModifierTemplatesFeatureTrackableProperty>> {
    val availableTemplates: List<ModifierTemplate>
    /**
     * Nullable, so callers must handle the case where no template is selected.
     */
    val selectedTemplate: ModifierTemplate?

    fun deselect()
}
