/*
 * Drives AdjustmentViewModel against the simulated pair of hearing aids. The test starts the
 * remote-support stack, pairs both aids and builds a connection manager and a remote-control
 * model. It then connects and initializes the model with both sides' client handles. Once the
 * preset kit reports an active preset, the view model is started, and the test checks two things:
 * that it holds that same preset, and that the preset's adjustment reaches STARTED with adding
 * presets enabled.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.audiologicalcore.Side
import com.galvemex.distancesupport.DistanceSupportFixture
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlInitializer
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotesupport.RemoteSupportTestSupport
import com.galvemex.remotesupport.RemoteSupportTestSupport.awaitOnTheAids
import com.galvemex.remotesupport.model.hiinfo.HiInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

/** The adjustment view model on the simulated pair: its registrations take the active preset and start its adjustment. */
@RunWith(RobolectricTestRunner::class)
class AdjustmentViewModelOnTheAidsTest {
    /**
     * Supplies the context passed to the initializer and the view model, and is closed after each
     * test.
     */
    private val fixture = DistanceSupportFixture()

    @After
    fun tearDown() = fixture.close()

    @Test
    fun theActivePresetIsTakenAndItsAdjustmentStarts() {
        val support = RemoteSupportTestSupport.start()
        RemoteSupportTestSupport.pairBoth()
        // The static manager is cleared before initialize, so the manager read below is built on
        // this test's mobile core.
        RemoteControlConnectionManager.rcConnectionManager = null
        RemoteControlConnectionManager.initialize(support.mobileCoreManager)
        val manager = RemoteControlConnectionManager.manager!!
        val remoteControl: RemoteControl = RemoteControlInitializer(support.mobileCoreManager.infoDbGlue,
            support.mobileCoreManager.mobileCore, fixture.context).initialize()
        manager.establishConnection(com.galvemex.mobilecore.OpenOptions.ConnectionMode.Standard)
        // Client handles exist only once each side is connected, and the model initialize below
        // dereferences both with !!.
        awaitOnTheAids { manager.getClientHandle(Side.LEFT) != null && manager.getClientHandle(Side.RIGHT) != null }
        remoteControl.initialize(listOf(Side.LEFT, Side.RIGHT),
            listOf(manager.getClientHandle(Side.LEFT)!!, manager.getClientHandle(Side.RIGHT)!!))
        // The view model takes the active preset when it starts, so the test waits until the kit
        // has one.
        awaitOnTheAids { remoteControl.presetKit?.value?.active != null }

        val vm = AdjustmentViewModel(remoteControl, manager, HiInfo(fixture.context, "HiInfo.json"), WeakReference(fixture.context))
        vm.start()
        // This is read after start, so the assertion compares the view model's preset with the
        // model's current one.
        val active = remoteControl.presetKit?.value?.active
        assertEquals(active, vm.activePreset)
        // The adjustment start reaches the aids asynchronously, so state and flag are polled
        // rather than asserted at once.
        awaitOnTheAids { active?.adjustmentState == AdjustmentState.STARTED && vm.presetAddEnabled == true }
    }
}
