/*
 * Enumerates the preset properties that can be tracked, with one constant for each property.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit

/**
 * Trackable properties of a preset.
 */
enum class PresetTrackableProperty {
  /**
   * Declaration order here fixes each constant's ordinal.
   */
  ID,
  ORIGINAL_NAME,
  STREAMING_SOURCE_TYPE,
  CAN_ACTIVATE,
  DISPLAY_NAME,
  HAS_RESETTABLE_CHANGES,
  CAN_START_ADJUSTMENT,
  CAN_MODIFY_AMBIENT_BALANCE,
  CAN_MODIFY_TINNITUS,
  ADJUSTMENT_STATE,
  SAVE_STATUS,
  DELETE_STATUS
}
