package com.galvemex.remotecontrol.interfacemodel.features.presetkit

import com.galvemex.remotecontrol.PresetDeleteStatus
import com.galvemex.remotecontrol.PresetSaveStatus
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState
import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.common.Applicable
import com.galvemex.remotecontrol.interfacemodel.features.common.Resettable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CustomPresetCloneableFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.IndividualModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature

/**
 * A preset configures the parameters of the audio signal processing.
 */
interface Preset : Resettable, Applicable,
    Cascadeable<PresetTrackableProperty, RecurringEvent<PresetTrackableProperty>> {
    /**
     * The unique preset id
     */
    val id: Int

    /**
     * Volume is a combined modifier. The separate vcVolume below is an individual modifier of the
     * same Level type.
     */
    val volume: CombinedModifierFeature<out Level?, Unit>?

    val ambientBalance: CombinedModifierFeature<out Level?, Unit>?

    /**
     * Save and delete progress are exposed as status values, not as callbacks.
     */
    val saveStatus: PresetSaveStatus

    val deleteStatus: PresetDeleteStatus

    /**
     * Original name of the preset.
     *
     * @see displayName
     */
    val originalName: PresetName

    /**
     * Actual display name. If an alias name was given, it will be returned here.
     *
     * @see originalName
     */
    val displayName: PresetName

    /**
     * Returns if the preset is the active preset on connected devices.
     */
    val isActive: Boolean

    /**
     * Returns if the preset could be activated on the connected master device.
     */
    val canActivate: Boolean

    /**
     * Returns if the preset could be started adjustment on the connected master device.
     */
    val canStartAdjustment: Boolean

    /**
     * Reflects the current adjustment state, including the information if there is an ongoing adjustment
     */
    val adjustmentState: AdjustmentState

    /**
     * Start adjustments of preset if the preset supports it.
     */
    fun startAdjustment()

    /**
     * Stop adjustments if an adjustment is started.
     */
    fun stopAdjustment(reason: AdjustmentState = AdjustmentState.STOPPED_USER_REQUEST)

    /**
     * Sets the preset active.
     *
     * @param silent if true, activation will be performed silently
     */
    fun activate(silent: Boolean)

    /**
     * Renames the preset.
     *
     * @param newName The new name of the preset.
     */
    fun rename(newName: String)

    /**
     * Nullable, so callers must handle a preset that has no streaming source type.
     */
    val streamingSourceType: StreamingSourceType?

    val customPresetCloneable: CustomPresetCloneableFeature?
    /**
     * FactoryPreset redeclares this property without changing its type.
     */
    val modifierTemplates: ModifierTemplatesFeature?
    val vcVolume: IndividualModifierFeature<out Level?, Unit>?

    /**
     * Mute is typed by MuteState, unlike the Level-typed modifiers around it. It belongs to the
     * individual modifier family, like vcVolume.
     */
    val mute: IndividualModifierFeature<MuteState?, Unit>?

    /**
     * Sound-shaping settings. Each exposes a Level through the combined modifier interface, like
     * volume and ambientBalance. Changing one of these interfaces affects every setting that
     * shares it.
     */
    val softLoudSounds: CombinedModifierFeature<out Level?, Unit>?
    val focus: CombinedModifierFeature<out Level?, Unit>?
    val noiseReduction: CombinedModifierFeature<out Level?, Unit>?
    val middle: CombinedModifierFeature<out Level?, Unit>?
    val tinnitusNoiser: CombinedModifierFeature<out Level?, Unit>?
    val bass: CombinedModifierFeature<out Level?, Unit>?
    val treble: CombinedModifierFeature<out Level?, Unit>?

}
