package com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures

/**
 * The level of a modifier: its value, its range and nominal value, and the value counted in steps.
 */
interface Level {
    var range: Range
    var nominalValue: Double
    var value: Double
    var valueInSteps: Double
}
