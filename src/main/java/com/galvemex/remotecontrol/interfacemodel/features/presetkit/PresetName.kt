/*
 * Names a preset as one of three sealed cases, so a `when` over them can be exhaustive.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit

sealed class PresetName {
  /**
   * Equality compares all five fields, including the nullable streaming ones.
   */
  data class Fitted(
   val type: ProgramType,
   val hiFamily: HiFamily,
   val hiPrivateLabel: HiPrivateLabel,
   val streamingSourceType: StreamingSourceType?,
   val streamingSourceInstanceNr: Int?
  ) : PresetName()
  data class Factory(val type: FactoryPresetType) : PresetName()
  data class Custom(val name: String) : PresetName()
}
