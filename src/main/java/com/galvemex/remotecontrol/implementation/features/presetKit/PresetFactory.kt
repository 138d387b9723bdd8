/*
 * Declares how a PresetImpl is built from a service Preset, its device info, applicable sides and
 * a PresetBus.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.Preset

interface PresetFactory {
    fun create(
        rcPreset: Preset,
        rcDeviceInfo: DeviceInfo,
        applicableSide: List<Side>,
        presetBus: PresetBus
    ): PresetImpl
}
