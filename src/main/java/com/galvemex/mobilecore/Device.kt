package com.galvemex.mobilecore

/**
 * A hearing system device.
 *
 * Implements ConnectionManager to manage the client connection.
 */
interface Device : ConnectionManager, ObjectReader, ObjectWriter, ObjectNotifier, FittingChannel, FileReader,
    FileWriter {

    /**
     * Descriptor of the Device
     */
    val descriptor: DeviceDescriptor

    /**
     * Reboot the device
     */
    fun reboot()

    /**
     * The bluetooth device name
     */
    val bluetoothName: String?


    /**
     * The paired device handle used to identify the device
     */
    val pairedDeviceHandle: String?
}
