/*
 * Runs RemoteControlViewModel end to end against the simulated pair, with the model built as the
 * app builds it. The view model's connection listener stands in for the Home screen. On a
 * Bluetooth connect it initializes the model with both sides' client handles, and on a disconnect
 * or failure it tears the model down. After connecting both sides, the test waits for RC_CONNECTED
 * on each side and for a valid list with more than one program. It then picks the second program
 * and sets the combined volume, and reads the objects each simulated aid stores to confirm that
 * both sides got both writes.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.audiologicalcore.Side
import com.galvemex.distancesupport.DistanceSupportFixture
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlInitializer
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.remotecontrol.interfacemodel.ConnectionMode
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated.Individual
import com.galvemex.remotesupport.RemoteSupportTestSupport
import com.galvemex.remotesupport.RemoteSupportTestSupport.awaitOnTheAids
import com.galvemex.simdevice.SimHearingAids
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

/** The remote-control view model on the simulated pair, with the model built as ModelManager builds it. */
@RunWith(RobolectricTestRunner::class)
class RemoteControlViewModelOnTheAidsTest {
    private val fixture = DistanceSupportFixture()

    @After
    fun tearDown() = fixture.close()

    /**
     * Reads the stored active-preset object as an int from its first four bytes, in ByteBuffer's
     * default big-endian order.
     */
    private fun activeOn(aid: SimHearingAids.Aid) = ByteBuffer.wrap(aid.objects[SimHearingAids.OBJ_RC_ACTIVE_PRESET]).int

    /**
     * The levels object is stored as JSON array text, and this takes the element at index 7.
     * optDouble gives NaN when that element is missing or not numeric, so the await below keeps
     * polling instead of failing.
     */
    private fun vcVolumeOn(aid: SimHearingAids.Aid) = JSONArray(String(aid.objects[SimHearingAids.OBJ_RC_LEVELS]!!)).optDouble(7)

    @Test
    fun bothAidsConnectAndTakeTheChosenProgramAndTheVolume() {
        val support = RemoteSupportTestSupport.start()
        RemoteSupportTestSupport.pairBoth()
        RemoteControlConnectionManager.rcConnectionManager = null
        RemoteControlConnectionManager.initialize(support.mobileCoreManager)
        val manager = RemoteControlConnectionManager.manager!!
        val remoteControl: RemoteControl = RemoteControlInitializer(support.mobileCoreManager.infoDbGlue,
            support.mobileCoreManager.mobileCore, fixture.context).initialize()
        val vm = RemoteControlViewModel(EventNotifierToken(), remoteControl, manager, fixture.context)
        // what the Home screen does on a Bluetooth connection: initialize the model for both sides
        vm.connectionListener = object : ViewModelConnectionListener {
            override fun onRcConnect() {}
            // A disconnect or failure tears the model down, undoing the initialize done on a
            // Bluetooth connect.
            override fun onDisconnect() = remoteControl.tearDown()
            override fun onBtConnecting() {}
            // Both handles are dereferenced with !!, so this relies on the manager having a client
            // for each side when it reports the connect.
            override fun onBtConnect(connectionMode: ConnectionMode) =
                remoteControl.initialize(listOf(Side.LEFT, Side.RIGHT),
                    listOf(manager.getClientHandle(Side.LEFT)!!, manager.getClientHandle(Side.RIGHT)!!))
            override fun onPartiallyConnect(connectedSide: Side) {}
            override fun onPartiallyDisconnect(connectionMode: ConnectionMode) {}
            override fun onFailure() = remoteControl.tearDown()
        }
        vm.start()

        vm.establishConnectionBoth()
        // Each side is compared separately: both must reach RC_CONNECTED, not just one.
        awaitOnTheAids { vm.hiConnectionState == Individual(ConnectionState.RC_CONNECTED, ConnectionState.RC_CONNECTED) }
        // At least two programs are needed because index 1 is selected next, and the active preset
        // must be valid before it can change.
        awaitOnTheAids { vm.presets.size > 1 && vm.activePresetValid }

        vm.setActivePresetFromView(1)
        // The id at list position 1 is the value both aids must end up storing as their active
        // preset.
        val chosen = vm.presets[1].id
        // The aids are read only after the view model reports index 1, so the activation has gone
        // through.
        awaitOnTheAids { vm.activePresetIndex == 1 }
        assertEquals(chosen, activeOn(SimHearingAids.left()))
        assertEquals(chosen, activeOn(SimHearingAids.right()))

        // A combined value of 3f must land as 3.0 in each aid's levels, the same number on both
        // sides.
        vm.setCombinedVcVolumeFromView(3f)
        awaitOnTheAids { vcVolumeOn(SimHearingAids.left()) == 3.0 && vcVolumeOn(SimHearingAids.right()) == 3.0 }
    }
}
