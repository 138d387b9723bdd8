/*
 * Builds the remote-control model directly with RemoteControlInitializer on a booted mobile core
 * whose two simulated aids are paired and connected before each test. It then drives the model
 * through its interface. initializeBoth starts both sides with the connection handles and settles.
 * Tests change presets, volumes, adjustments, templates and custom presets, then read the results
 * both from the model and from the objects each simulated aid stores. settle alternates between
 * the simulated core and the main looper, while awaitPoll lets real time pass for values the aids
 * report by polling; fitting states come from the fixture's backend, and failures are reported per
 * side.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol

import android.os.Looper
import com.galvemex.audiologicalcore.Side
import com.galvemex.distancesupport.DistanceSupportFixture
import com.galvemex.mobilecore.DeviceTestSupport
import com.galvemex.mobilecore.MobileCore
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FittedPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.simdevice.SimHearingAids
import com.galvemex.simdevice.SimRemoteControlCore
import com.galvemex.remotecontrol.TuningDeviceSyncReadError
import com.galvemex.remotecontrol.TuningDeviceSyncWriteError
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplateIdentifier
import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlError
import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlErrorCode
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryCharge
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.HiFamily
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.SoundType
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicense
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseCategory
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseStatus
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlue
import org.json.JSONArray
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.ProgramType as PresetProgramType

@RunWith(RobolectricTestRunner::class)
class RemoteControlInitializerTest {
    // the settings of the fitting-state client, pointed at the backend stand-in
    private val fixture = DistanceSupportFixture()
    private lateinit var mobileCore: MobileCore
    /**
     * Connection handles are kept in pairing order; initialize pairs them with LEFT then RIGHT, so
     * index 1 is the right aid, as the failing-side test relies on.
     */
    private val handles = mutableListOf<Int>()
    private lateinit var remoteControl: RemoteControl

    @Before
    fun pairAndConnect() {
        mobileCore = DeviceTestSupport.boot()
        // Each device is connected and its onConnected awaited before the next is requested, so
        // both are connected before the model is built.
        for (device in DeviceTestSupport.pairBoth(mobileCore)) {
            val events = DeviceTestSupport.Events()
            handles += device.requestConnection(DeviceTestSupport.options(), events)
            events.await("onConnected")
        }
        remoteControl = RemoteControlInitializer(InfoDbGlue(RuntimeEnvironment.getApplication()), mobileCore,
            RuntimeEnvironment.getApplication()).initialize()
    }

    @After
    fun tearDown() = fixture.close()

    /** Lets the core run what was asked of it and the app handle the answers. */
    private fun settle() {
        // The core and the main looper can each queue work for the other, so both are idled in
        // turn, four times; work needing more rounds than that is not waited for.
        repeat(4) {
            SimRemoteControlCore.latest().waitUntilIdle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun initializeBoth(): PresetKitFeature {
        remoteControl.initialize(listOf(Side.LEFT, Side.RIGHT), handles)
        settle()
        // The !! fails if either the preset kit or its value is still unset after settling.
        return remoteControl.presetKit!!.value!!
    }

    @Test
    fun bothSidesReachReadyAndInSyncWithTheirPresets() {
        val kit = initializeBoth()

        assertEquals(SideRelated.Individual(RemoteControlModelState.ReadyAndInSynchWithHd, RemoteControlModelState.ReadyAndInSynchWithHd),
            remoteControl.modelState)
        // There are three fitted and three factory presets and no custom ones; the failing-side
        // test counts the same six.
        assertEquals(3, kit.getFittedPresets().size)
        assertEquals(3, kit.getFactoryPresets().size)
        assertEquals(0, kit.getCustomPresets().size)
        assertEquals(PresetProgramType.AUTO, ((kit.active as FittedPreset).displayName as PresetName.Fitted).type)
        // After initialization the first fitted preset is active, and it is the automatic program.
        assertEquals(kit.getFittedPresets()[0], kit.active)
    }

    @Test
    fun theAidsNameAndFamilyAreTheInfoDatabaseRowsOfTheirProduct() {
        val fitted = (initializeBoth().active as FittedPreset).displayName as PresetName.Fitted

        // the row of SimHI;1.0 in MobileInfoData.sqlite3: ProductName, and a DeviceInfo whose family SimHI is no HiFamily
        assertEquals(listOf("Simulated hearing aid", "Simulated hearing aid"),
            mobileCore.pairingService.pairedDevices.map { it.descriptor.deviceLabel })
        assertEquals(HiFamily.NONE, fitted.hiFamily)
    }

    @Test
    fun eachSideGetsTheFittingStateOfItsAidFromTheService() {
        initializeBoth()

        // The backend stored one fitting state per aid; sorting makes the check independent of
        // which side was served first.
        assertEquals(listOf("fitting of 1801000001", "fitting of 1801000002"),
            fixture.backend.state.fittingStates.values.map { String(it.fittingBlob) }.sorted())
        val left = String(SimRemoteControlCore.latest().fittingState(com.galvemex.remotecontrol.Side.LEFT))
        // The core's left state starts with a header naming the product and ends with that aid's
        // blob, so each side received its own aid's state.
        assertTrue(left, left.startsWith("fitting state of SimHI;1.0 ") && left.endsWith("\nfitting of 1801000001"))
        assertNull(remoteControl.lastError)
    }

    @Test
    fun aRefusedFittingStateIsReportedPerSideWhileBothSidesStayReady() {
        // A different API key makes the backend refuse both requests; both sides then report the
        // unspecified fitting-state error, yet still reach ReadyAndInSynchWithHd.
        fixture.backend.state.apiKey = "another key"
        initializeBoth()

        val error = remoteControl.lastError as SideRelated.Individual<RemoteControlError>
        assertEquals(RemoteControlErrorCode.UNKNOWN_FITTING_STATE_UNSPECIFIED_ERROR, error.lvalue!!.code)
        assertEquals(RemoteControlErrorCode.UNKNOWN_FITTING_STATE_UNSPECIFIED_ERROR, error.rvalue!!.code)
        assertEquals(SideRelated.Individual(RemoteControlModelState.ReadyAndInSynchWithHd, RemoteControlModelState.ReadyAndInSynchWithHd),
            remoteControl.modelState)
    }

    private fun aidLevels(aid: SimHearingAids.Aid) = JSONArray(String(aid.getObject(SimHearingAids.OBJ_RC_LEVELS)))

    /**
     * The active preset id is stored as a four-byte big-endian int.
     */
    private fun aidActive(aid: SimHearingAids.Aid) = ByteBuffer.wrap(aid.getObject(SimHearingAids.OBJ_RC_ACTIVE_PRESET)).int

    @Test
    fun anotherPresetIsActivatedOnBothAids() {
        val kit = initializeBoth()
        val speech = kit.getFittedPresets()[1]

        // This only requests activation; settle lets it reach both aids before the checks.
        speech.activate(false)
        settle()

        assertEquals(speech, kit.active)
        assertTrue(speech.isActive)
        assertEquals(speech.id, aidActive(SimHearingAids.left()))
        assertEquals(speech.id, aidActive(SimHearingAids.right()))
    }

    @Test
    fun volumeChangesPerSideAndCombinedAndMutes() {
        val kit = initializeBoth()
        val active = kit.active!!

        active.vcVolume!!.level.lvalue!!.value = 3.0
        active.applyChanges()
        settle()
        assertEquals(3.0, aidLevels(SimHearingAids.left()).getDouble(7), 0.0)
        // Changing only the left vcVolume leaves the right at 0, so changes apply per side; index
        // 7 holds vcVolume.
        assertEquals(0.0, aidLevels(SimHearingAids.right()).getDouble(7), 0.0)

        active.vcVolume!!.level.lvalue!!.value = -2.0
        active.vcVolume!!.level.rvalue!!.value = -2.0
        active.mute!!.level.rvalue!!.muted = true
        active.applyChanges()
        settle()
        assertEquals(-2.0, aidLevels(SimHearingAids.left()).getDouble(7), 0.0)
        assertEquals(-2.0, aidLevels(SimHearingAids.right()).getDouble(7), 0.0)
        // Muting the right aid sets its index 8 to 1.0, while the left stays at 0.0.
        assertEquals(1.0, aidLevels(SimHearingAids.right()).getDouble(8), 0.0)
        assertEquals(0.0, aidLevels(SimHearingAids.left()).getDouble(8), 0.0)
        assertTrue(kit.active!!.mute!!.level.rvalue!!.muted)
        assertEquals(-2.0, kit.active!!.vcVolume!!.level.lvalue!!.value, 0.0)
    }

    @Test
    fun adjustmentChangesTheSoundAndKeepsItOnSuccess() {
        val kit = initializeBoth()
        val active = kit.active!!
        assertTrue(active.canStartAdjustment)

        active.startAdjustment()
        settle()
        assertEquals(AdjustmentState.STARTED, active.adjustmentState)
        // The list is in levels-array order, so each feature's position is also its slot on the
        // aids. The two nulls hold places 7 and 8, the vcVolume and mute slots that the volume
        // test covers.
        val features = listOf(active.volume, active.bass, active.middle, active.treble, active.noiseReduction, active.focus,
            active.softLoudSounds, null, null, active.ambientBalance, active.tinnitusNoiser)
        // Each feature gets index % 4 + 1. For example, volume at 0 gets 1, bass at 1 gets 2,
        // focus at 5 gets 2 and tinnitusNoiser at 10 gets 3, so neighbouring slots always differ.
        features.forEachIndexed { index, feature -> feature?.level?.value?.value = index % 4 + 1.0 }
        active.applyChanges()
        // The values are applied and the adjustment is stopped with success before settling;
        // success keeps them both on the model and on both aids.
        active.stopAdjustment(AdjustmentState.STOPPED_USER_REQUEST_SUCCESS)
        settle()

        assertEquals(AdjustmentState.STOPPED_USER_REQUEST_SUCCESS, active.adjustmentState)
        features.forEachIndexed { index, feature ->
            if (feature != null) {
                assertEquals(index % 4 + 1.0, feature.level.value!!.value, 0.0)
                assertEquals(index % 4 + 1.0, aidLevels(SimHearingAids.left()).getDouble(index), 0.0)
                assertEquals(index % 4 + 1.0, aidLevels(SimHearingAids.right()).getDouble(index), 0.0)
            }
        }
    }

    @Test
    fun modifierTemplateIsSelected() {
        val templates = initializeBoth().active!!.modifierTemplates!!
        // No template is selected at first.
        assertNull(templates.selectedTemplate)

        templates.availableTemplates.first { it.id == ModifierTemplateIdentifier.B }.select()
        settle()

        assertEquals(ModifierTemplateIdentifier.B, templates.selectedTemplate!!.id)
    }

    @Test
    fun customPresetIsClonedUpdatedAndDeleted() {
        val kit = initializeBoth()
        kit.active!!.vcVolume!!.level.lvalue!!.value = 4.0
        kit.active!!.applyChanges()
        // The clone is taken after the left vcVolume of 4 is applied, so the custom preset starts
        // with that value and becomes active.
        kit.active!!.customPresetCloneable!!.cloneAsCustomPreset("Mine")
        settle()
        val custom = kit.getCustomPresets().single()
        assertEquals(PresetName.Custom("Mine"), custom.displayName)
        assertEquals(custom, kit.active)
        assertEquals(4.0, custom.vcVolume!!.level.lvalue!!.value, 0.0)

        kit.getFittedPresets()[1].activate(false)
        settle()
        // After the second fitted preset is activated, updating the custom preset renames it and
        // makes it active again, with noise reduction at 6.0.
        custom.presetCustomization!!.update("Speech copy")
        settle()
        assertEquals(PresetName.Custom("Speech copy"), custom.displayName)
        assertEquals(custom, kit.active)
        assertEquals(6.0, custom.noiseReduction!!.level.value!!.value, 0.0)

        // Deleting the custom preset makes the first fitted preset active again.
        custom.presetCustomization!!.delete()
        settle()
        assertTrue(kit.getCustomPresets().isEmpty())
        assertEquals(kit.getFittedPresets()[0], kit.active)
    }

    @Test
    fun presetKitIsSyncedWithTheAidsAndReset() {
        val kit = initializeBoth()
        kit.active!!.customPresetCloneable!!.cloneAsCustomPreset("Mine")
        settle()
        val results = mutableListOf<Any?>()
        // Each callback result is appended; null means success, so two nulls mean both syncs
        // succeeded.
        kit.synchronizeToConnectedDevices { results += it }
        // Deleting locally between the two syncs shows the read-back: the custom preset comes back
        // from the aids.
        kit.getCustomPresets().single().presetCustomization!!.delete()
        kit.synchronizeFromConnectedDevices { results += it }
        settle()
        assertEquals(listOf(null, null), results)
        assertEquals(PresetName.Custom("Mine"), kit.getCustomPresets().single().displayName)

        kit.resetAllPresetsFromConnectedDevices { results += it }
        settle()
        assertEquals(listOf(null, null, null), results)
        assertTrue(kit.getCustomPresets().isEmpty())
        // After the reset the left aid's kit object is an empty JSON array.
        assertEquals("[]", String(SimHearingAids.left().getObject(SimHearingAids.OBJ_RC_KIT)))
    }

    private fun awaitPoll() {
        // POLL_SECONDS times 2500 gives milliseconds for two and a half poll periods of real time;
        // for example, a 2-second period gives a 5000 ms sleep before settling.
        Thread.sleep((SimRemoteControlCore.POLL_SECONDS * 2500).toLong())
        settle()
    }

    @Test
    fun automaticProgramShowsTheSoundTypeTheAidsClassify() {
        val automat = (initializeBoth().active as FittedPreset).automat!!
        // The automatic program first shows SpQuiet; both aids must report MUSIC, and a poll must
        // pass, before it shows Music.
        assertEquals(SoundType.SpQuiet, automat.frozenSoundType)

        SimHearingAids.left().putObject(SimHearingAids.OBJ_RC_SOUND_TYPE, SimHearingAids.utf8("MUSIC"))
        SimHearingAids.right().putObject(SimHearingAids.OBJ_RC_SOUND_TYPE, SimHearingAids.utf8("MUSIC"))
        awaitPoll()

        assertEquals(SoundType.Music, automat.frozenSoundType)
    }

    @Test
    fun batteryChargeIsShownPerSide() {
        initializeBoth()
        val battery = remoteControl.batteryState!!
        // A no-op recurring handler is registered on the left before settling. The first read
        // gives 80 and 75, and the 40 written to the right aid shows only after a poll.
        battery.lvalue!!.propertyChanged!!.addRecurringHandler { }
        settle()
        assertEquals(BatteryCharge(80), battery.lvalue!!.batteryCharge)
        assertEquals(BatteryCharge(75), battery.rvalue!!.batteryCharge)

        SimHearingAids.right().putObject(SimHearingAids.OBJ_BATTERY, byteArrayOf(40))
        awaitPoll()
        assertEquals(BatteryCharge(40), battery.rvalue!!.batteryCharge)
    }

    @Test
    fun rogerLicencesAreShownPerSide() {
        initializeBoth()
        val roger = remoteControl.roger as SideRelated.Individual
        roger.lvalue!!.propertyChanged!!.addOneTimeHandler { }
        settle()

        // The left aid reports an installed adult licence and the right one an uninstalled one, so
        // each side is read from its own aid.
        assertEquals(listOf(RogerLicense(RogerLicenseStatus.Installed, RogerLicenseCategory.Adult)), roger.lvalue!!.licenses)
        assertEquals(listOf(RogerLicense(RogerLicenseStatus.NotInstalled, RogerLicenseCategory.Adult)), roger.rvalue!!.licenses)
    }

    @Test
    fun tearDownAndClearingDeviceDataDropTheModelAndTheCustomPresets() {
        initializeBoth().active!!.customPresetCloneable!!.cloneAsCustomPreset("Mine")
        settle()

        // tearDown drops the preset kit and returns both sides to NotReady.
        remoteControl.tearDown()
        settle()
        assertNull(remoteControl.presetKit)
        assertEquals(SideRelated.Individual(RemoteControlModelState.NotReady, RemoteControlModelState.NotReady), remoteControl.modelState)

        remoteControl.clearDeviceRelatedData()
        settle()
        // After device data is cleared, a fresh initialization has no custom presets, so the clone
        // made earlier is gone.
        assertTrue(initializeBoth().getCustomPresets().isEmpty())
    }

    @Test
    fun aSideThatFailsStaysNotReadyWithItsError() {
        // Offsetting only the right handle makes only that side fail: it stays NotReady with the
        // not-connected error, while the left becomes ready.
        remoteControl.initialize(listOf(Side.LEFT, Side.RIGHT), listOf(handles[0], handles[1] + 100))
        settle()

        assertEquals(SideRelated.Individual(RemoteControlModelState.ReadyAndInSynchWithHd, RemoteControlModelState.NotReady),
            remoteControl.modelState)
        assertEquals(RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_CONNECTED,
            (remoteControl.lastError as SideRelated.Individual<RemoteControlError>).rvalue!!.code)
        // The kit is still built, with the same six presets as when both sides are ready.
        assertEquals(6, remoteControl.presetKit!!.value!!.presets.size)
    }

    @Test
    fun aCommunicationErrorIsReportedAndAnAdjustmentCannotStartWithoutTheAids() {
        val kit = initializeBoth()
        // With the right aid disconnected, both syncs fail with their communication errors, in
        // call order.
        SimHearingAids.right().connected = false
        val results = mutableListOf<Any?>()
        kit.synchronizeToConnectedDevices { results += it }
        kit.synchronizeFromConnectedDevices { results += it }
        settle()
        assertEquals(listOf(TuningDeviceSyncWriteError.COMMUNICATION_ERROR, TuningDeviceSyncReadError.COMMUNICATION_ERROR), results)

        SimHearingAids.left().connected = false
        // With both aids disconnected, starting an adjustment ends in STOPPED_CONNECTION_FAILURE,
        // which does not count as started.
        kit.active!!.startAdjustment()
        settle()
        assertEquals(AdjustmentState.STOPPED_CONNECTION_FAILURE, kit.active!!.adjustmentState)
        assertFalse(kit.active!!.adjustmentState.isStarted)
    }
}
