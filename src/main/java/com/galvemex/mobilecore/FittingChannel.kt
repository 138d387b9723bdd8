/*
 * Sends plain or command-tagged packets and tells each registered observer about every packet
 * received, together with its source device.
 */
package com.galvemex.mobilecore

/**
 * Raw packet channel to the device.
 */
interface FittingChannel {
    fun sendPacket(data: ByteArray)
    fun sendHpPacket(commandId: Byte, payload: ByteArray)
    fun registerObserver(observer: PacketReceivedObserver)
    fun unregisterObserver(observer: PacketReceivedObserver)

    interface PacketReceivedObserver {
        fun onPacketReceived(device: Device, data: ByteArray)
    }
}
