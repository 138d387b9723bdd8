/*
 * Presents pairing through the remote-control Device type by wrapping each core Device in a
 * DeviceAdapter. A device set given at construction is wrapped once and returned on every call;
 * without one, each call asks MobileCore's pairing service again.
 */
package com.galvemex.remotecontrol.adapters

import com.galvemex.mobilecore.Device
import com.galvemex.mobilecore.MobileCore
import com.galvemex.remotecontrol.PairingService

import java.util.ArrayList

class PairingServiceAdapter(private val adaptee : MobileCore,
                            private val pairedDevices: Set<Device>?)
    : PairingService
{
    override fun getPairedDevices(): ArrayList<com.galvemex.remotecontrol.Device> {
        if (pairedDevicesArray != null)
        {
            // Returns the same list instance each time, so a caller's changes to it show up in
            // later calls.
            return pairedDevicesArray!!
        }
        val devices = arrayListOf<com.galvemex.remotecontrol.Device>()
        for (device in this.adaptee.pairingService.pairedDevices)
        {
            devices.add(DeviceAdapter(device))
        }
        return devices
    }

    override fun removeAllPairings() {
        this.adaptee.pairingService.removeAllPairings()
    }

    // Declared before the init block, so its null initializer runs first; if it came after the
    // block, it would clear the list that init built.
    private var pairedDevicesArray: ArrayList<com.galvemex.remotecontrol.Device>? = null

    init {
        if (this.pairedDevices != null)
        {
            this.pairedDevicesArray = arrayListOf()
            for (device in this.pairedDevices)
            {
                this.pairedDevicesArray!!.add(DeviceAdapter(device))
            }
        }
    }
}
