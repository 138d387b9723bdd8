package com.galvemex.mobilecore

import android.content.Context
import android.os.Handler

/**
 * Entry point to the services. get must run first, because every other method reads impl.
 */
class MobileCore {

    private lateinit var impl: MobileCoreImpl

    companion object {
        /**
         * Returns a MobileCore over the process-wide core. A MobileCore made with the constructor
         * has no core: its other methods throw UninitializedPropertyAccessException on impl.
         */
        @JvmStatic
        fun get(context: Context, handler: Handler, infoAccessPoint: InfoAccessPoint): MobileCore {
            val mobileCore = MobileCore()
            mobileCore.impl = MobileCoreImpl.get(context, handler, infoAccessPoint)
            return mobileCore
        }
    }

    fun getBluetoothAdapterService() : BluetoothAdapterService = BluetoothAdapterServiceImpl.get(impl.bluetoothStackAdapterImpl)

    fun getDiscoveryService() : DeviceDiscoveryService = impl.deviceDiscoveryServiceImpl

    val pairingService : PairingService get() = impl.pairingServiceImpl

    /**
     * The serializer is shared, and the core from the first call is the one it keeps.
     */
    fun getDeviceSerializer() : DeviceSerializer = DeviceSerializerImpl.get(impl)

    fun getAnalyticsLoggerService() : AnalyticsLoggerService = impl.analyticsLoggerServiceImpl

}
