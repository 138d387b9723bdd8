package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

/**
 * For example, min 0.0, max 10.0 and numSteps 5 give stepSize 2.0; numSteps 0 gives Infinity or
 * NaN.
 */
data class Range(var minValue: Double, var maxValue: Double, var numSteps: Int) {
  /**
   * The size of the interval between two possible values in linear scale
   */
  val stepSize: Double
    get() = (maxValue - minValue) / numSteps
}
