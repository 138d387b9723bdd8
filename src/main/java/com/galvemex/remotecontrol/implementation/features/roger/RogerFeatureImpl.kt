/*
 * Keeps the Roger licenses for one side of a binaural device in step with device info pushed by
 * the remote control service. Building the object registers it as a device model state observer. A
 * listener registering on propertyChanged triggers a request for the current states. Each callback
 * is posted to the handler, which converts that side's raw license list into RogerLicense values
 * and assigns licenses. That assignment fires propertyChanged only when the list differs.
 */
package com.galvemex.remotecontrol.implementation.features.roger

import android.os.Handler
import com.galvemex.remotecontrol.BinauralDeviceModelState
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.DeviceModelStateObserver
import com.galvemex.remotecontrol.RemoteControlService
import com.galvemex.remotecontrol.Side
import com.galvemex.remotecontrol.SupportedFeatures
import com.galvemex.remotecontrol.gluehelper.getDeglued
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.OneTimeEvent
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerFeature
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicense
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class RogerFeatureImpl(
    var handler: Handler,
    private val remoteControlService: RemoteControlService,
    var side: Side
) : RogerFeature, DeviceModelStateObserver {

    /**
     * Registers with the service as the object is built, so state changes can arrive before any
     * listener subscribes.
     */
    init {
        registerObservers()
    }

    //region PropertyChanged
    private val notifierToken = EventNotifierToken<Unit>()
    // Requests the current device model states once a listener registers
    override val propertyChanged =
        OneTimeEvent<Unit>(notifierToken) { onRegistredHandler() }
    //endregion PropertyChanged

    //region Licenses
    // Notifies listeners only when the list actually changes
    override var licenses: List<RogerLicense> by object : ObservableProperty<List<RogerLicense>>(emptyList()) {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: List<RogerLicense>,
            newValue: List<RogerLicense>
        ): Boolean = oldValue != newValue

        override fun afterChange(
            property: KProperty<*>,
            oldValue: List<RogerLicense>,
            newValue: List<RogerLicense>
        ) {
            notifierToken.notify()
        }
    }
    //endregion Licenses

    override fun onDeviceModelStateChanged(
        binauralResult: BinauralDeviceModelState?,
        supportedFeatures: SupportedFeatures?,
        deviceInfo: DeviceInfo?
    ) {
        // Runs the update on the handler's thread instead of the caller's, and a null deviceInfo
        // leaves the current licenses as they are.
        handler.post {
            deviceInfo?.let(::updateLicenses)
        }
    }

    private fun registerObservers() {
        remoteControlService.registerDeviceModelStateObserverAsync(this)
    }

    private fun updateLicenses(deviceInfo: DeviceInfo) {
        // Only LEFT and RIGHT select a list; any other side leaves licenses untouched. A null list
        // becomes empty, so previously held licenses are cleared and listeners are notified.
        when (side) {
            Side.LEFT -> licenses = deviceInfo.rogerLicensesLeft?.map {
                RogerLicense(
                    status = it.status.getDeglued(),
                    category = it.category.getDeglued()
                )
            } ?: listOf()

            Side.RIGHT -> licenses = deviceInfo.rogerLicensesRight?.map {
                RogerLicense(
                    status = it.status.getDeglued(),
                    category = it.category.getDeglued()
                )
            } ?: listOf()

            else -> {}
        }
    }

    /**
     * Runs when a listener registers; the requested states come back later through
     * onDeviceModelStateChanged.
     */
    private fun onRegistredHandler() {
        remoteControlService.getDeviceModelStatesAsync()
    }

}
