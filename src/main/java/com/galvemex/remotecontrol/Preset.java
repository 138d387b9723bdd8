package com.galvemex.remotecontrol;

import java.util.ArrayList;

/**
 * All fields are final and set once in the constructor. There is no equals or hashCode, so two
 * Preset objects with the same id are not equal; compare them by getId.
 */
public final class Preset {

    /** Id is used to identify the preset. Factory presets have fixed ids, while custom presets get some random unique id assigned. To ensure uniqueness of ids among all presets the same id-space is used for factory and custom presets. */
    final int id;

    /** Type of the given preset.
     The type defines how changes to the preset are persisted. In particular, factory, read-only and protected presets are not updated when changes to the active levels are triggered.
     A preset can be deleted if the flag CanBeDeleted is set. This applies e.g. to presets saving a frontier condition like a user talker program. */
    final PresetType presetType;

    /** Display name assigned to the preset. */
    final String displayName;

    /** Factory preset type. */
    final FactoryPresetTypeBox factoryPresetType;

    /** Program instance key this preset is associated with. */
    final ProgramInstanceKey programInstanceKey;

    /** Stream sources of the preset, if any. */
    final StreamingSourceInfo streamingSourceInfo;

    /** Dominant sound type of the preset. */
    final SoundTypeBox dominantSoundType;

    /** The levels to be used when loading this preset for the left hearing device. */
    final ModifierLevels leftModifierLevels;

    /** The levels to be used when loading this preset for the right hearing device. */
    final ModifierLevels rightModifierLevels;

    /** List of available modifier templates associated with the preset. */
    final ModifierTemplateSet availableModifierTemplates;

    /** Index of the selected modifier template out of the available modifier templates. Note that same order as in AvailableModifierTemplates has to be used. */
    final ModifierTemplateSelection selectedModifierTemplate;

    /** Flag to signal delta fitting applies to this preset. */
    final boolean supportsDeltaFitting;

    /** The flag is true for deletable presets. */
    final boolean canBeDeleted;

    /**
     * Status of the active state of a preset which needs to be persisted on the primary processor in order to restore it after re-power.
     * The status can be set when active levels are changed or the preset is loaded.
     */
    final PresetSaveStatus saveStatus;

    /** Delete status of the preset. */
    final PresetDeleteStatus deleteStatus;

    /** Program types for which persisted modifications of this preset are enabled. */
    final ArrayList<EnableableProgramType> enablingOfPersistedModifications;

    /**
     * Arguments are stored without checks. The service reserves negative ids such as -1 for active
     * levels, but a negative id is still accepted here.
     */
    public Preset(int id, PresetType presetType, String displayName, FactoryPresetTypeBox factoryPresetType,
            ProgramInstanceKey programInstanceKey, StreamingSourceInfo streamingSourceInfo, SoundTypeBox dominantSoundType,
            ModifierLevels leftModifierLevels, ModifierLevels rightModifierLevels,
            ModifierTemplateSet availableModifierTemplates, ModifierTemplateSelection selectedModifierTemplate,
            boolean supportsDeltaFitting, boolean canBeDeleted, PresetSaveStatus saveStatus,
            PresetDeleteStatus deleteStatus,
            ArrayList<EnableableProgramType> enablingOfPersistedModifications) {
        // Factory and custom presets share one id space, so id alone identifies a preset across
        // both kinds.
        this.id = id;
        this.presetType = presetType;
        this.displayName = displayName;
        this.factoryPresetType = factoryPresetType;
        this.programInstanceKey = programInstanceKey;
        this.streamingSourceInfo = streamingSourceInfo;
        this.dominantSoundType = dominantSoundType;
        this.leftModifierLevels = leftModifierLevels;
        this.rightModifierLevels = rightModifierLevels;
        this.availableModifierTemplates = availableModifierTemplates;
        // The selection indexes into availableModifierTemplates by position. Reordering that set
        // without updating this value makes it point at another template.
        this.selectedModifierTemplate = selectedModifierTemplate;
        this.supportsDeltaFitting = supportsDeltaFitting;
        // canBeDeleted is stored apart from presetType and deleteStatus. Nothing here makes them
        // agree, so read the flag itself before offering deletion.
        this.canBeDeleted = canBeDeleted;
        this.saveStatus = saveStatus;
        this.deleteStatus = deleteStatus;
        // The list is kept by reference, not copied. Later changes made through the caller's
        // reference show up in this preset.
        this.enablingOfPersistedModifications = enablingOfPersistedModifications;
    }

    /**
     * Id is used to identify the preset. Factory presets have fixed ids, while custom presets get some random unique id assigned. To ensure uniqueness of ids among all presets the same id-space is used
     * for factory and custom presets.
     */
    public int getId() {
        return id;
    }

    /**
     * Type of the given preset.
     * The type defines how changes to the preset are persisted. In particular, factory, read-only and protected presets are not updated when changes to the active levels are triggered.
     * A preset can be deleted if the flag CanBeDeleted is set. This applies e.g. to presets saving a frontier condition like a user talker program.
     */
    public PresetType getPresetType() {
        return presetType;
    }

    /**
     * Display name assigned to the preset.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Factory preset type.
     */
    public FactoryPresetTypeBox getFactoryPresetType() {
        return factoryPresetType;
    }

    /**
     * Program instance key this preset is associated with.
     */
    public ProgramInstanceKey getProgramInstanceKey() {
        return programInstanceKey;
    }

    /**
     * Stream sources of the preset, if any.
     */
    public StreamingSourceInfo getStreamingSourceInfo() {
        return streamingSourceInfo;
    }

    /**
     * Dominant sound type of the preset.
     */
    public SoundTypeBox getDominantSoundType() {
        return dominantSoundType;
    }

    /**
     * The levels to be used when loading this preset for the left hearing device.
     */
    public ModifierLevels getLeftModifierLevels() {
        // Left and right levels are separate objects. A change applied to one side must be applied
        // to the other side as well.
        return leftModifierLevels;
    }

    /**
     * The levels to be used when loading this preset for the right hearing device.
     */
    public ModifierLevels getRightModifierLevels() {
        return rightModifierLevels;
    }

    /**
     * List of available modifier templates associated with the preset.
     */
    public ModifierTemplateSet getAvailableModifierTemplates() {
        return availableModifierTemplates;
    }

    /**
     * Index of the selected modifier template out of the available modifier templates. Note that same order as in AvailableModifierTemplates has to be used.
     */
    public ModifierTemplateSelection getSelectedModifierTemplate() {
        return selectedModifierTemplate;
    }

    /**
     * Flag to signal delta fitting applies to this preset.
     */
    public boolean getSupportsDeltaFitting() {
        return supportsDeltaFitting;
    }

    /**
     * The flag is true for deletable presets.
     */
    public boolean getCanBeDeleted() {
        return canBeDeleted;
    }

    /**
     * Status of the active state of a preset which needs to be persisted on the primary processor in order to restore it after re-power.
     * The status can be set when active levels are changed or the preset is loaded.
     */
    public PresetSaveStatus getSaveStatus() {
        return saveStatus;
    }

    /**
     * Delete status of the preset.
     */
    public PresetDeleteStatus getDeleteStatus() {
        return deleteStatus;
    }

    /**
     * Program types for which persisted modifications of this preset are enabled.
     */
    public ArrayList<EnableableProgramType> getEnablingOfPersistedModifications() {
        // Returns the stored list itself, so anything added or removed through this reference
        // changes the preset for every holder.
        return enablingOfPersistedModifications;
    }

    @Override
    public String toString() {
        // Nested objects are printed through their own toString. A null displayName or nested
        // value prints as "null".
        return "Preset{" +
                "id=" + id + "," +
                "presetType=" + presetType + "," +
                "displayName=" + displayName + "," +
                "factoryPresetType=" + factoryPresetType + "," +
                "programInstanceKey=" + programInstanceKey + "," +
                "streamingSourceInfo=" + streamingSourceInfo + "," +
                "dominantSoundType=" + dominantSoundType + "," +
                "leftModifierLevels=" + leftModifierLevels + "," +
                "rightModifierLevels=" + rightModifierLevels + "," +
                "availableModifierTemplates=" + availableModifierTemplates + "," +
                "selectedModifierTemplate=" + selectedModifierTemplate + "," +
                "supportsDeltaFitting=" + supportsDeltaFitting + "," +
                "canBeDeleted=" + canBeDeleted + "," +
                "saveStatus=" + saveStatus + "," +
                "deleteStatus=" + deleteStatus + "," +
                "enablingOfPersistedModifications=" + enablingOfPersistedModifications +
                "}";
    }
}
