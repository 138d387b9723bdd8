package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** Observer of preset kit changes. */
public interface PresetKitObserver {
    /**
     * Callback called when the given presets became available, i.e. InitialPresetListAvailable change, or if the preset list is changed.
     * The presets IDs of presets which are owned by this preset kit are listed separately.
     * @param presetList List of presets.
     * @param presetKitPresetList Ordered list of preset IDs controlled by this preset kit.
     */
    void presetListChanged(ArrayList<Preset> presetList, ArrayList<Integer> presetKitPresetList);

    /**
     * Callback called when new set of content settings is available for the selected preset.
     * @param behaviour Selected preset content.
     */
    void presetContentChanged(Preset behaviour);

    /**
     * Callback called when active preset is changed by application or user interaction.
     * @param activePreset The new active preset.
     */
    void activePresetChanged(Preset activePreset);
}
