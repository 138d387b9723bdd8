/*
 * Converts a Device to and from a string handle; deserialize may give null.
 */
package com.galvemex.mobilecore

interface DeviceSerializer {
    data class SerializedDevice(val data: String)

    fun deserialize(handle: SerializedDevice): Device?
    fun serialize(device: Device): SerializedDevice
}
