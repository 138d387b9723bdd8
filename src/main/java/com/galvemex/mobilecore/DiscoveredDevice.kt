/*
 * Pairs a found device's Bluetooth name with its descriptor as an immutable value.
 */
package com.galvemex.mobilecore

data class DiscoveredDevice(
    val bluetoothName: String,
    val descriptor: DeviceDescriptor
)
