package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

/**
 * The [CustomPresetCloneableFeature] allows you to create a new custom preset based on a preset.
 */
interface CustomPresetCloneableFeature : Feature<Unit, OneTimeEvent<Unit>> {
  /**
   * Enters the custom preset change mode for the preset.
   */
  fun enterCustomPresetChange()

  /**
   * Cancels the custom preset change mode for the preset.
   */
  fun cancelCustomPresetChange()

  /**
   * Clones the preset for which this feature was requested as a new custom preset with [name].
   */
  fun cloneAsCustomPreset(name: String)
}
