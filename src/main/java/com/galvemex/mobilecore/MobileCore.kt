package com.galvemex.mobilecore

import android.content.Context
import android.os.Handler

/**
 * Entry point to the services. get must run first, because every other method reads impl.
 */
class MobileCore {

    private lateinit var impl: MobileCoreImpl

    /**
     * Until this is called, the other methods throw UninitializedPropertyAccessException on impl.
     * Returns this so calls can be chained.
     */
    fun get(context: Context, handler: Handler, infoAccessPoint: InfoAccessPoint): MobileCore {
        impl = MobileCoreImpl.get(context, handler, infoAccessPoint)
        return this
    }

    fun getBluetoothAdapterService() : BluetoothAdapterService = BluetoothAdapterServiceImpl.get((impl.getBluetoothStackAdapterImpl() as BluetoothStackAdapter)) as BluetoothAdapterService

    fun getDiscoveryService() : DeviceDiscoveryService = impl.getDeviceDiscoveryServiceImpl() as DeviceDiscoveryService

    fun getPairingService() : PairingService = impl.getPairingServiceImpl() as PairingService

    /**
     * The serializer is shared, and the core from the first call is the one it keeps.
     */
    fun getDeviceSerializer() : DeviceSerializer = DeviceSerializerImpl.get(impl)

    fun getAnalyticsLoggerService() : AnalyticsLoggerService = impl.getAnalyticsLoggerServiceImpl() as AnalyticsLoggerService

}
