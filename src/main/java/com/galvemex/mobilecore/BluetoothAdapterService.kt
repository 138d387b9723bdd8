package com.galvemex.mobilecore

/**
 * On/off state of the phone's Bluetooth adapter.
 */
interface BluetoothAdapterService {
    fun isEnabled(): Boolean
    fun registerObserver(observer: Observer)
    fun unregisterObserver(observer: Observer)

    interface Observer {
        fun onBluetoothAdapterStateChanged(powerOn: Boolean)
    }
}
