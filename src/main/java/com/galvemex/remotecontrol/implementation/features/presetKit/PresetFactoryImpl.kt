/*
 * Builds the PresetImpl subtype matching a preset's type, handing it the factory's preset kit and
 * tuning services plus the caller's device info, sides and bus.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.PresetType
import com.galvemex.remotecontrol.TuningService

class PresetFactoryImpl(
    private var presetKitService: PresetKitService,
    private var tuningService: TuningService
) : PresetFactory {
    /**
     * The !! throws NullPointerException when presetType is null; because this when is used as a
     * value it must cover every PresetType, so each type maps to exactly one subclass.
     */
    override fun create(
        rcPreset: Preset,
        rcDeviceInfo: DeviceInfo,
        applicableSide: List<Side>,
        presetBus: PresetBus
    ): PresetImpl = when (rcPreset.presetType!!) {
        // All three branches pass identical arguments in the same order, so only the chosen
        // subclass differs.
        PresetType.FITTED_PRESET     -> FittedPresetImpl(rcPreset, presetKitService, tuningService, rcDeviceInfo, applicableSide, presetBus)
        PresetType.FACTORY_PRESET    -> FactoryPresetImpl(rcPreset, presetKitService, tuningService, rcDeviceInfo, applicableSide, presetBus)
        PresetType.CUSTOM_PRESET     -> CustomPresetImpl(rcPreset, presetKitService, tuningService, rcDeviceInfo, applicableSide, presetBus)
    }
}
