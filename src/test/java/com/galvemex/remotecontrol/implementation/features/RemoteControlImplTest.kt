/*
 * Tests how RemoteControlImpl creates and drops its features in response to the core's device
 * model state reports. FakeCore serves as all three core services, and a handler on the main
 * looper carries updates. modelState pushes a report to every registered observer and then idles
 * the looper so that posted work is applied before the asserts. Features appear on a ready report,
 * are kept on a repeated one, and are dropped when neither side is ready. The preset kit also
 * waits for device info.
 */
package com.galvemex.remotecontrol.implementation.features

import android.os.Handler
import android.os.Looper
import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.BinauralDeviceModelState
import com.galvemex.remotecontrol.BinauralOptionalInteger
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.DeviceModelState
import com.galvemex.remotecontrol.DeviceModelState.NOT_READY
import com.galvemex.remotecontrol.DeviceModelState.READY
import com.galvemex.remotecontrol.DeviceModelStateBox
import com.galvemex.remotecontrol.FakeCore
import com.galvemex.remotecontrol.LogData
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.SupportedFeatures
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetFactoryImpl
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState
import com.galvemex.remotecontrol.interfacemodel.RemoteControlTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryCharge
import com.galvemex.remotecontrol.requiredinterface.HandlerAccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteControlImplTest {
    private val core = FakeCore()
    /**
     * The same FakeCore instance is passed for every core service and to the preset factory, so
     * all observers end up in its lists.
     */
    private val remoteControl = RemoteControlImpl(core, core, core, PresetFactoryImpl(core, core),
        object : HandlerAccess { override fun getHandler() = Handler(Looper.getMainLooper()) },
        object : AppLogger {
            override fun logMessage(severity: MessageSeverity?, source: String?, function: String?, line: Int, message: String?) {}
            override fun logData(severity: MessageSeverity?, source: String?, function: String?, line: Int, data: ArrayList<LogData>?) {}
        })

    private fun modelState(left: DeviceModelState, right: DeviceModelState, deviceInfo: DeviceInfo? = FakeCore.deviceInfo) {
        core.modelStateObservers.forEach {
            it.onDeviceModelStateChanged(BinauralDeviceModelState(DeviceModelStateBox(left), DeviceModelStateBox(right)),
                SupportedFeatures(true, false, false, true), deviceInfo)
        }
        // Runs everything posted to the main looper, so the results of the report can be checked
        // right after.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun modelStateEventsCreateTheFeaturesOnceAndDropThemWhenNothingIsReady() {
        val events = mutableListOf<RemoteControlTrackableProperty>()
        remoteControl.propertyChanged.addRecurringHandler { events += it }

        modelState(READY, READY)
        val battery = remoteControl.batteryState!!
        val presetKit = remoteControl.presetKit!!.value
        // A second ready report must keep the same feature instances and fire BATTERY_STATE only
        // once.
        modelState(READY, READY)
        assertSame(battery, remoteControl.batteryState)
        assertSame(presetKit, remoteControl.presetKit!!.value)
        assertEquals(1, events.count { it == RemoteControlTrackableProperty.BATTERY_STATE })
        assertEquals(SideRelated.Individual(RemoteControlModelState.Ready, RemoteControlModelState.Ready), remoteControl.modelState)

        // Left charge 80, right none: the left side gets BatteryCharge(80) and the right stays
        // null. The battery instance taken earlier receives the update.
        core.deviceStateObservers.forEach { it.batteryStateOfChargeChanged(BinauralOptionalInteger(80, null)) }
        assertEquals(BatteryCharge(80), battery.lvalue!!.batteryCharge)
        assertNull(battery.rvalue!!.batteryCharge)

        modelState(NOT_READY, NOT_READY)
        assertNull(remoteControl.presetKit)
        assertNull(remoteControl.batteryState)
        // The model state itself stays set even after the features are dropped.
        assertNotNull(remoteControl.modelState.lvalue)
    }

    @Test
    fun presetKitWaitsForTheDeviceInfo() {
        // Without device info the battery state is built but the preset kit is not; a later report
        // with device info creates it.
        modelState(READY, READY, deviceInfo = null)
        assertNull(remoteControl.presetKit)
        assertNotNull(remoteControl.batteryState)

        modelState(READY, READY)
        assertNotNull(remoteControl.presetKit)
    }
}
