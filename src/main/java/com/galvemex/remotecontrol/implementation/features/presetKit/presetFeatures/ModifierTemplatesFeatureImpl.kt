/*
 * Presents a preset's modifier template data as two observable properties: the list of available
 * templates and the selected one. Both report changes through one notifier token. A Preset is fed
 * in through update, which rebuilds the list and then resolves the selection against it. deselect
 * only sends an async request to the tuning service, so local state changes on a later update.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures

import com.galvemex.remotecontrol.ModifierTemplateSelection
import com.galvemex.remotecontrol.ModifierTemplateSet
import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable
import com.galvemex.remotecontrol.interfacemodel.features.common.Updatable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeatureTrackableProperty
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ModifierTemplatesFeatureImpl(private var tuningService: TuningService) :
    ModifierTemplatesFeature, Updatable<Preset>, Copyable<ModifierTemplatesFeatureImpl> {
    // Listeners are notified on every assignment, even if the list is unchanged
    override var availableTemplates: List<ModifierTemplateImpl> = emptyList()
        /**
         * Construction does not run this setter because the emptyList() initializer bypasses it.
         * updateAvailableTemplates always builds a new list, so the identity check passes on every
         * call from there.
         */
        private set(value) {
            if (field !== value) {
                field = value
            }
            notifierToken.notify(ModifierTemplatesFeatureTrackableProperty.AvailableTemplates)
        }

    // Listeners are notified only when the selection actually changes
    override var selectedTemplate: ModifierTemplateImpl? by object : ObservableProperty<ModifierTemplateImpl?>(null) {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: ModifierTemplateImpl?,
            newValue: ModifierTemplateImpl?
        ): Boolean = oldValue != newValue

        override fun afterChange(
            property: KProperty<*>,
            oldValue: ModifierTemplateImpl?,
            newValue: ModifierTemplateImpl?
        ) {
            notifierToken.notify(ModifierTemplatesFeatureTrackableProperty.SelectedTemplate)
        }
    }

    /**
     * It is declared after the properties that use it, which works because neither property
     * notifies during initialization.
     */
    private var notifierToken = EventNotifierToken<ModifierTemplatesFeatureTrackableProperty>()
    override var propertyChanged =
        RecurringEvent<ModifierTemplatesFeatureTrackableProperty>(notifierToken)

    constructor(tuningService: TuningService, preset: Preset) : this(tuningService) {
        update(preset)
    }

    override fun update(from: Preset) {
        // This must run before the selection step, because updateSelectedTemplate looks up
        // templates in the list filled here.
        updateAvailableTemplates(from.availableModifierTemplates)
        updateSelectedTemplate(from.selectedModifierTemplate)
    }

    override fun deselect() {
        tuningService.selectModifierTemplateAsync(ModifierTemplateSelection.NONE)
    }

    private fun updateAvailableTemplates(modifierTemplateSet: ModifierTemplateSet?) {
        // A null set gives an empty list. Otherwise the list always has two entries, A then B,
        // each built from the matching id.
        availableTemplates = modifierTemplateSet?.let {
            mutableListOf(
                ModifierTemplateImpl(
                    tuningService,
                    ModifierTemplateIdentifier.A,
                    it.modifierTemplateIdA
                ),
                ModifierTemplateImpl(
                    tuningService,
                    ModifierTemplateIdentifier.B,
                    it.modifierTemplateIdB
                )
            )
        } ?: mutableListOf()
    }

    private fun updateSelectedTemplate(selection: ModifierTemplateSelection) {
        selectedTemplate = when (selection) {
            // first throws NoSuchElementException when no entry has that id. For example,
            // selection A with a null template set leaves the list empty.
            ModifierTemplateSelection.A -> availableTemplates.first { it.id == ModifierTemplateIdentifier.A }
            ModifierTemplateSelection.B -> availableTemplates.first { it.id == ModifierTemplateIdentifier.B }
            ModifierTemplateSelection.NONE -> null
        }
    }

    override fun copy() = ModifierTemplatesFeatureImpl(
        tuningService
    ).also {
        // The copy shares the same list reference rather than copying its elements. This
        // assignment notifies the copy's own fresh token.
        it.availableTemplates = availableTemplates
        it.selectedTemplate = selectedTemplate?.copy()
    }
}
