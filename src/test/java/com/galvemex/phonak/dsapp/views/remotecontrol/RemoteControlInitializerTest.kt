package com.galvemex.phonak.dsapp.views.remotecontrol

import android.os.Looper
import com.galvemex.audiologicalcore.Side
import com.galvemex.mobilecore.DeviceTestSupport
import com.galvemex.mobilecore.InfoAccessPoint
import com.galvemex.mobilecore.MobileCore
import com.galvemex.mobilecore.StringResultOrError
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FittedPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.simdevice.SimHearingAids
import com.galvemex.simdevice.SimRemoteControlCore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.ProgramType as PresetProgramType

@RunWith(RobolectricTestRunner::class)
class RemoteControlInitializerTest {
    private lateinit var mobileCore: MobileCore
    private val handles = mutableListOf<Int>()
    private lateinit var remoteControl: RemoteControl

    private val infoAccess = object : InfoAccessPoint {
        override fun getInfoItemString(productKey: String, productVersion: String, itemKey: String) =
            StringResultOrError(null, "no info")
    }

    @Before
    fun pairAndConnect() {
        mobileCore = DeviceTestSupport.boot()
        for (device in DeviceTestSupport.pairBoth(mobileCore)) {
            val events = DeviceTestSupport.Events()
            handles += device.requestConnection(DeviceTestSupport.options(), events)
            events.await("onConnected")
        }
        remoteControl = RemoteControlInitializer(infoAccess, mobileCore, RuntimeEnvironment.getApplication()).initialize()
    }

    /** Lets the core run what was asked of it and the app handle the answers. */
    private fun settle() {
        repeat(4) {
            SimRemoteControlCore.latest().waitUntilIdle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun initializeBoth(): PresetKitFeature {
        remoteControl.initialize(listOf(Side.LEFT, Side.RIGHT), handles)
        settle()
        return remoteControl.presetKit!!.value!!
    }

    @Test
    fun bothSidesReachReadyAndInSyncWithTheirPresets() {
        val kit = initializeBoth()

        assertEquals(SideRelated.Individual(RemoteControlModelState.ReadyAndInSynchWithHd, RemoteControlModelState.ReadyAndInSynchWithHd),
            remoteControl.modelState)
        assertEquals(2, kit.getFittedPresets().size)
        assertEquals(3, kit.getFactoryPresets().size)
        assertEquals(0, kit.getCustomPresets().size)
        assertEquals(PresetProgramType.AUTO, ((kit.active as FittedPreset).displayName as com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName.Fitted).type)
    }
}
