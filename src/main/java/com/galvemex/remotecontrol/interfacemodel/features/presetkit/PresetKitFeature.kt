package com.galvemex.remotecontrol.interfacemodel.features.presetkit

import com.galvemex.remotecontrol.TuningDeviceSyncReadError
import com.galvemex.remotecontrol.TuningDeviceSyncWriteError
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

/**
 * Changes are reported per PresetKitFeatureTrackableProperty, so listeners can tell a change to
 * the preset list from a change of the active preset.
 */
interface PresetKitFeature :
    Feature<PresetKitFeatureTrackableProperty, RecurringEvent<PresetKitFeatureTrackableProperty>> {
    /**
     * The typed getters below return presets by kind. getActive is nullable, so callers must
     * handle the case where no preset is active.
     */
    val presets: List<Preset>
    fun getFittedPresets(): List<FittedPreset>
    fun getFactoryPresets(): List<FactoryPreset>
    fun getCustomPresets(): List<CustomPreset>

    /**
     * Return the currently active preset.
     */
    val active: Preset?


    /**
     * Start writing the preset kit to the connected devices.
     *
     * @param onCompleteListener Callback method that will be called when sync completes.
     */
    fun synchronizeToConnectedDevices(onCompleteListener: (TuningDeviceSyncWriteError?) -> Unit)

    /**
     * Start synchronizing the preset kit from the connected devices.
     *
     * @param onCompleteListener Callback method that will be called when sync completes.
     */
    fun synchronizeFromConnectedDevices(onCompleteListener: (TuningDeviceSyncReadError?) -> Unit)

    /***
     * Reset all presets on the connected devices to default.
     *
     * @param onCompleteListener Callback method that will be called when the reset completes.
     */
    fun resetAllPresetsFromConnectedDevices(onCompleteListener: (TuningDeviceSyncWriteError?) -> Unit)

}
