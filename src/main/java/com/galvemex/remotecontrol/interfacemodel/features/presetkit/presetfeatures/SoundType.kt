package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

// Data type containing information about the type of the preset.
enum class SoundType {
  /**
   * valueOf() matches these mixed-case names exactly, e.g. "SpQuiet", not "SP_QUIET".
   */
  Undefined,
  Measure,
  SpQuiet,
  SpQuietRev,
  SpNoise,
  Noise,
  Music,
  Phone,
  Quiet,
  InCar,
  SpSmGrp,
  SpLrgGrp,
  CrosMute,
  CrosOmni,
  CrosBf,
  CrosBinBf
}
