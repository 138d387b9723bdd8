package com.galvemex.remotecontrol.interfacemodel.features.batterystate

/**
 * Battery charge of a hearing device in percent; null while unknown.
 */
data class BatteryCharge(val percentValue: Byte?)
