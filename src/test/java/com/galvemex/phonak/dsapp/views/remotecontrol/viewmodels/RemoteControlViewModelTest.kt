/*
 * Unit tests for RemoteControlViewModel, AdjustmentViewModel and CustomPresetEditViewModel. They
 * run over a real RemoteControlImpl wired to a FakeCore, which records calls and exposes the
 * observers the model registers. Through those observers the tests push model state, preset lists,
 * preset content and device errors as the aids would. The model's callbacks are posted to the main
 * looper through the HandlerAccess, so each push is followed by idle() before anything is
 * asserted. startInSync brings the model to a ready, in-sync binaural state with a given preset
 * list. connection() feeds connection-state changes through the connection manager's observers, so
 * no real connection is made.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import android.os.Handler
import android.os.Looper
import com.galvemex.audiologicalcore.Side
import com.galvemex.distancesupport.DistanceSupportFixture
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionStatePair
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.InlineError
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PresetType
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.SliderViewMode
import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.BinauralDeviceModelState
import com.galvemex.remotecontrol.BinauralError
import com.galvemex.remotecontrol.DeviceModelState
import com.galvemex.remotecontrol.DeviceModelStateBox
import com.galvemex.remotecontrol.FakeCore
import com.galvemex.remotecontrol.FakeCore.Companion.levels
import com.galvemex.remotecontrol.FakeCore.Companion.preset
import com.galvemex.remotecontrol.LogData
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.RemoteControlError
import com.galvemex.remotecontrol.RemoteControlErrorCode
import com.galvemex.remotecontrol.SupportedFeatures
import com.galvemex.remotecontrol.implementation.features.RemoteControlImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetFactoryImpl
import com.galvemex.remotecontrol.interfacemodel.ConnectionMode
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated.Combined
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated.Individual
import com.galvemex.remotecontrol.PresetType.CUSTOM_PRESET
import com.galvemex.remotecontrol.PresetType.FACTORY_PRESET
import com.galvemex.remotecontrol.PresetType.FITTED_PRESET
import com.galvemex.remotecontrol.requiredinterface.HandlerAccess
import com.galvemex.remotesupport.model.hiinfo.HiInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteControlViewModelTest {
    private val fixture = DistanceSupportFixture()
    /**
     * One fake serves every core role the model and the preset factory take, and collects their
     * calls and observers.
     */
    private val core = FakeCore()
    /**
     * The handler is bound to the main looper, so nothing the model posts is delivered until
     * idle() drains it; the logger drops every message.
     */
    private val remoteControl = RemoteControlImpl(core, core, core, PresetFactoryImpl(core, core),
        object : HandlerAccess { override fun getHandler() = Handler(Looper.getMainLooper()) },
        object : AppLogger {
            override fun logMessage(severity: MessageSeverity?, source: String?, function: String?, line: Int, message: String?) {}
            override fun logData(severity: MessageSeverity?, source: String?, function: String?, line: Int, data: ArrayList<LogData>?) {}
        })
    /**
     * A fresh connection manager whose registered observers connection() calls directly.
     */
    private val connectionManager = RemoteControlConnectionManager()
    private val vm = RemoteControlViewModel(EventNotifierToken(), remoteControl, connectionManager, fixture.context)
    /**
     * Listener callbacks in arrival order, checked by the connection assertions.
     */
    private val heard = mutableListOf<String>()

    @After
    fun tearDown() = fixture.close()

    /**
     * Runs all tasks queued on the paused main looper, delivering the model's posted updates.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Both aids in sync with two programs, the fitted one active; the view model started and listening. */
    private fun startInSync(vararg presets: com.galvemex.remotecontrol.Preset = arrayOf(preset(1, FITTED_PRESET), preset(2, FACTORY_PRESET))) {
        vm.connectionListener = object : ViewModelConnectionListener {
            override fun onRcConnect() { heard += "rc" }
            override fun onDisconnect() { heard += "disconnect" }
            override fun onBtConnecting() { heard += "connecting" }
            override fun onBtConnect(connectionMode: ConnectionMode) { heard += "bt" }
            override fun onPartiallyConnect(connectedSide: Side) { heard += "partial $connectedSide" }
            override fun onPartiallyDisconnect(connectionMode: ConnectionMode) { heard += "partially disconnected" }
            override fun onFailure() { heard += "failure" }
        }
        vm.start()
        // as the screen does once both sides are connected
        remoteControl.initialize(listOf(Side.LEFT, Side.RIGHT), listOf(1, 2))
        // Each registered model-state observer hears that both sides are ready and in sync,
        // together with a feature set and the fake's device info. idle() then runs before the
        // preset pushes, so the model's posted reaction comes first.
        core.modelStateObservers.forEach {
            it.onDeviceModelStateChanged(BinauralDeviceModelState(DeviceModelStateBox(DeviceModelState.READY_AND_IN_SYNCH_WITH_HD),
                DeviceModelStateBox(DeviceModelState.READY_AND_IN_SYNCH_WITH_HD)),
                SupportedFeatures(true, false, false, true), FakeCore.deviceInfo)
        }
        idle()
        // single() fails the test unless exactly one preset-kit observer is registered; the second
        // list gives the ids in the order passed.
        core.presetKitObservers.single().presetListChanged(arrayListOf(*presets), ArrayList(presets.map { it.id }))
        core.presetKitObservers.single().activePresetChanged(preset(1, FITTED_PRESET))
        idle()
    }

    /**
     * Every connection observer gets the manager's current state as the old value and the given
     * pair as the new one, then the looper is drained.
     */
    private fun connection(left: ConnectionState, right: ConnectionState) {
        val old = connectionManager.connectionState
        connectionManager.connectionObservers.forEach { it.onConnectionStateChanged(old, ConnectionStatePair(left, right)) }
        idle()
    }

    @Test
    fun programsAreListedAndFollowTheActivePresetAndTheConnection() {
        startInSync()
        // The remote-control types map to the view's types: FITTED_PRESET becomes FITTED and
        // FACTORY_PRESET becomes FACTORY, in list order.
        assertEquals(listOf(PresetType.FITTED, PresetType.FACTORY), vm.presets.map { it.type })
        assertEquals(0, vm.activePresetIndex)
        assertTrue(vm.presetActivationEnabled)
        assertTrue(vm.activePresetVolumeControlEnabled)

        // Selecting position 1 sends an activate for id 2 to the core. The index is checked only
        // after the core reports preset 2 active.
        vm.setActivePresetFromView(1)
        assertEquals("activate 2", core.calls.last())
        core.presetKitObservers.single().activePresetChanged(preset(2, FACTORY_PRESET))
        idle()
        assertEquals(1, vm.activePresetIndex)

        // the view model hears the connection manager: both sides connect, the model is in sync
        connection(ConnectionState.BT_CONNECTED, ConnectionState.BT_CONNECTED)
        // With the model already in sync, both sides at BT_CONNECTED give a Bluetooth connect
        // followed by an RC connect, and each side then reports RC_CONNECTED.
        assertEquals(listOf("bt", "rc"), heard)
        assertEquals(Individual(ConnectionState.RC_CONNECTED, ConnectionState.RC_CONNECTED), vm.hiConnectionState)
        assertTrue(vm.activePresetAdjustmentEnabled)

        // ERROR on both sides reports a failure, sets the connection-failed inline error and gives
        // that error's string resource.
        connection(ConnectionState.ERROR, ConnectionState.ERROR)
        assertEquals("failure", heard.last())
        assertEquals(InlineError.CONNECTION_FAILED, vm.inlineError)
        assertEquals(R.string.rc_errorstatus_connection_failed, vm.inlineErrorMessageId)
    }

    @Test
    fun theVolumeSliderWritesStepsAndMuteBothSides() {
        startInSync()
        // The active preset object is kept so later writes can be checked on its own levels.
        val active = remoteControl.presetKit!!.value!!.active!!
        vm.setCombinedVcVolumeFromView(6f)
        // A value of 6f on the combined slider becomes 6.0 steps on each side's level, and the
        // view reads it back as a Combined 6f.
        assertEquals(Individual(6.0, 6.0), active.vcVolume!!.level.map { it?.valueInSteps })
        assertEquals(6f, (vm.activePresetVolume as Combined).value!!.value)

        // Muting from the view mutes both sides' mute levels.
        vm.setMuteFromView(true)
        assertEquals(Individual(true, true), active.mute!!.level.map { it?.muted })
        assertEquals(Individual(true, true), vm.activePresetMute)
        // moving one side unmutes that side only
        vm.setVolumeSliderModeFromView(SliderViewMode.INDIVIDUAL)
        // In individual mode a left-only write of 2f sets the left volume to 2.0 and unmutes the
        // left. The right keeps 6.0 and stays muted.
        vm.setLeftVcVolumeFromView(2f)
        assertEquals(Individual(false, true), active.mute!!.level.map { it?.muted })
        assertEquals(Individual(2.0, 6.0), active.vcVolume!!.level.map { it?.valueInSteps })
    }

    @Test
    fun oneSideChangedOnTheAidsSplitsTheCombinedSliderAfterAWhile() {
        startInSync()
        assertEquals(SliderViewMode.COMBINED, vm.activePresetMode)
        val vcVolume = remoteControl.presetKit!!.value!!.active!!.vcVolume!!
        // Only the left level changes, to 5 steps, and the still-combined slider shows 5 at once.
        // After a delay the mode turns INDIVIDUAL, which await polls for, and 5 then shows on the
        // left value.
        vcVolume.level.lvalue!!.valueInSteps = 5.0
        assertEquals(5f, (vm.activePresetVolume as Combined).value!!.value)
        DistanceSupportFixture.await { vm.activePresetMode == SliderViewMode.INDIVIDUAL }
        assertEquals(5f, (vm.activePresetVolume as Individual).lvalue!!.value)
    }

    @Test
    fun theHigherPriorityErrorOfBothSidesIsShownAndClearedWithTheError() {
        startInSync()
        // There is no error for both sides, INTERNAL_ERROR on the left and BATTERY_LOW on the
        // right; the popup shows the battery title, so BATTERY_LOW takes priority over
        // INTERNAL_ERROR.
        remoteControl.deviceErrorChanged(BinauralError(null, RemoteControlError(RemoteControlErrorCode.INTERNAL_ERROR, "left"),
            RemoteControlError(RemoteControlErrorCode.BATTERY_LOW, "right")))
        idle()
        assertEquals(R.string.rc_popuperror_hi_battery_low_title, vm.popupErrorMessage!!.titleId)

        // Each later error for both sides replaces the popup's title with its own.
        remoteControl.deviceErrorChanged(BinauralError(RemoteControlError(RemoteControlErrorCode.INCOMPATIBLE_HEARING_DEVICES, "both"), null, null))
        idle()
        assertEquals(R.string.rc_popuperror_incompatible_his_title, vm.popupErrorMessage!!.titleId)

        remoteControl.deviceErrorChanged(BinauralError(RemoteControlError(RemoteControlErrorCode.UNKNOWN_FITTING_STATE_NO_INTERNET_CONNECTION, "both"), null, null))
        idle()
        assertEquals(R.string.rc_popuperror_no_internet_connection_title, vm.popupErrorMessage!!.titleId)

        // A null error clears the popup.
        remoteControl.deviceErrorChanged(null)
        idle()
        assertEquals(null, vm.popupErrorMessage)
    }

    @Test
    fun theAdjustmentShowsTheTinnitusNoiserOnceTheActivePresetGainsIt() {
        // Preset 1 starts with zero volume-control steps on both sides, and with that the
        // adjustment exposes no tinnitus noiser.
        val noSteps = levels(vcSteps = 0)
        startInSync(preset(1, FITTED_PRESET, left = noSteps, right = noSteps), preset(2, FACTORY_PRESET))
        val adjustment = AdjustmentViewModel(remoteControl, connectionManager, HiInfo(fixture.context, "HiInfo.json"),
            java.lang.ref.WeakReference(fixture.context))
        adjustment.start()
        assertEquals(null, adjustment.tinnitusNoiserDI)

        // only the volume control's steps change, which brings the tinnitus noiser
        core.presetKitObservers.single().presetContentChanged(preset(1, FITTED_PRESET))
        idle()
        assertNotNull(adjustment.tinnitusNoiserDI)
    }

    @Test
    fun aCustomPresetNeedsANameThatNoProgramHasIgnoringSpacesAndCase() {
        // An existing custom program named My program 1 makes the proposed name My program 2.
        startInSync(preset(1, FITTED_PRESET), preset(2, FACTORY_PRESET), preset(3, CUSTOM_PRESET, name = "My program 1"))
        val edit = CustomPresetEditViewModel(EventNotifierToken(), CustomPresetEditMode.ADD, remoteControl, connectionManager,
            java.lang.ref.WeakReference(fixture.context))
        assertEquals("My program 2", edit.handleEditNameText())
        var enabled: Boolean? = null
        edit.handleSaveButtonEnabled = { enabled = it }
        // Per the test's rule, this is refused because it equals an existing program's name once
        // spaces and case are ignored.
        edit.evaluateName(" mu SIC")
        assertEquals(false, enabled)
        // A name made only of spaces is refused.
        edit.evaluateName("  ")
        assertEquals(false, enabled)
        // A name that no program has, under the same comparison, enables saving.
        edit.evaluateName("Music 2")
        assertEquals(true, enabled)
    }

    @Test
    fun withoutAModelStateNoCustomPresetNameIsAcceptedAndTheFirstIsProposed() {
        // startInSync is not run here, so the model has no state or presets. The first default
        // name is proposed, and Music 2, which is accepted when in sync, still leaves saving
        // disabled.
        val edit = CustomPresetEditViewModel(EventNotifierToken(), CustomPresetEditMode.ADD, remoteControl, connectionManager,
            java.lang.ref.WeakReference(fixture.context))
        assertEquals("My program 1", edit.handleEditNameText())
        var enabled: Boolean? = null
        edit.handleSaveButtonEnabled = { enabled = it }
        edit.evaluateName("Music 2")
        assertEquals(false, enabled)
    }
}
