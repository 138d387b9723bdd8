package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.Feature

/**
 * The [PresetCustomizationFeature] allows you to customize a custom preset with a new name or delete it.
 */
interface PresetCustomizationFeature : Feature<Unit, RecurringEvent<Unit>> {
  /**
   * [true], if the preset can be deleted, [false] otherwise.
   */
  var canDelete: Boolean

  /**
   * Updates the preset for which this feature was requested to a custom preset with the new [name].
   */
  fun update(name: String)

  /**
   * Deletes the preset for which this feature was requested.
   */
  fun delete()
}
