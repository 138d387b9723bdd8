/*
 * Tests the preset side of the remote control: PresetFactoryImpl turning core preset records into
 * typed presets, and PresetKitFeatureImpl tracking the active preset and its adjustment session.
 * Core events are faked by calling the observers FakeCore kept, and idle() runs the main-looper
 * work they post so that state is updated before the asserts. Expected numbers follow from
 * FakeCore's helpers: default volume 5.0, and a combination step that returns the left levels.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import android.os.Handler
import android.os.Looper
import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.AdjustmentStoppedReason
import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.FakeCore
import com.galvemex.remotecontrol.FakeCore.Companion.deviceInfo
import com.galvemex.remotecontrol.FakeCore.Companion.levels
import com.galvemex.remotecontrol.FakeCore.Companion.preset
import com.galvemex.remotecontrol.LogData
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.PresetType.CUSTOM_PRESET
import com.galvemex.remotecontrol.PresetType.FACTORY_PRESET
import com.galvemex.remotecontrol.PresetType.FITTED_PRESET
import com.galvemex.remotecontrol.ProgramType
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPresetType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.HiFamily
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.HiPrivateLabel
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.SoundType
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplateIdentifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.ProgramType as PresetProgramType

@RunWith(RobolectricTestRunner::class)
class PresetTest {
    private val core = FakeCore()
    private val factory = PresetFactoryImpl(core, core)
    private val bothSides = listOf(Side.LEFT, Side.RIGHT)

    /**
     * Runs all work posted to the main looper, where the kit applies core events.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun presetsAreCreatedByTypeFromCoreRecords() {
        // A fitted AUTO preset gets an automat whose frozen sound type comes from the record's
        // SPNOISE.
        val fitted = factory.create(preset(1, FITTED_PRESET), deviceInfo, bothSides, PresetBus()) as FittedPresetImpl
        assertEquals(PresetName.Fitted(PresetProgramType.AUTO, HiFamily.MOZART_RIC, HiPrivateLabel.NO, null, null), fitted.displayName)
        assertEquals(SoundType.SpNoise, fitted.automat!!.frozenSoundType)
        val speech = factory.create(preset(2, FITTED_PRESET, ProgramType.SPEECH_IN_NOISE), deviceInfo, bothSides, PresetBus())
        // A fitted SPEECH_IN_NOISE preset gets no automat.
        assertNull((speech as FittedPresetImpl).automat)

        // The display name comes from the record's MUSIC factory type. Templates come from the
        // template set, and selection A maps to identifier A.
        val music = factory.create(preset(3, FACTORY_PRESET), deviceInfo, bothSides, PresetBus()) as FactoryPresetImpl
        assertEquals(PresetName.Factory(FactoryPresetType.MUSIC), music.displayName)
        assertEquals(listOf("templateA", "templateB"), music.modifierTemplates!!.availableTemplates.map { it.symbolicName })
        assertEquals(ModifierTemplateIdentifier.A, music.modifierTemplates!!.selectedTemplate!!.id)

        // Custom presets take their name from the record's name field.
        val custom = factory.create(preset(4, CUSTOM_PRESET, name = "Mine"), deviceInfo, bothSides, PresetBus())
        assertTrue(custom is CustomPresetImpl)
        assertEquals(PresetName.Custom("Mine"), custom.displayName)
    }

    @Test
    fun modifierFeaturesComeFromTheCombinedLevels() {
        val left = levels(volume = 4.0, vcVolume = 2.0)
        val right = levels(volume = 6.0, vcVolume = 3.0)
        // Only the left side applies. The factory combines left and right once, and FakeCore
        // returns the left levels, so volume is left's 4.0.
        val preset = factory.create(preset(1, FITTED_PRESET, left = left, right = right), deviceInfo, listOf(Side.LEFT), PresetBus())

        assertEquals(listOf(left to right), core.combined)
        assertEquals(4.0, preset.volume!!.level.value!!.value, 0.0)
        assertNotNull(preset.tinnitusNoiser)
        // Per-side features hold only the applicable side.
        assertEquals(SideRelated.Individual(2.0, null), preset.vcVolume!!.level.map { it?.value })
        // Mute level 0.0 reads as not muted.
        assertFalse(preset.mute!!.level.lvalue!!.muted)
    }

    @Test
    fun notificationsOfAFeatureAreDelayedUntilTheBlockEnds() {
        val volume = factory.create(preset(1, FITTED_PRESET), deviceInfo, bothSides, PresetBus()).volume!!
        val events = mutableListOf<List<Unit>>()
        volume.propertyChanged!!.addRecurringHandler { events += it }
        // Cleared in case adding the handler reports at once, so that only events from the block
        // count.
        events.clear()
        volume.doWithNotificationsDelayed {
            it.level.value!!.value = 1.0
            it.level.value!!.value = 2.0
            assertTrue(events.isEmpty())
        }
        // Two changes inside the block give exactly one event, sent after the block ends.
        assertEquals(1, events.size)
    }

    @Test
    fun vcVolumeWithoutStepsDropsTinnitusNoiserAmbientBalanceAndVcVolume() {
        val noSteps = levels(vcSteps = 0)
        // Zero VC steps on both sides remove vcVolume, tinnitusNoiser and ambientBalance, while
        // volume stays.
        val preset = factory.create(preset(1, FITTED_PRESET, left = noSteps, right = noSteps), deviceInfo, bothSides, PresetBus())
        assertNull(preset.tinnitusNoiser)
        assertNull(preset.ambientBalance)
        assertNull(preset.vcVolume)
        assertNotNull(preset.volume)
    }

    @Test
    fun activePresetIsAdjustedAndRevertedWhenTheSessionFails() {
        val kit = presetKit()
        val active = kit.active!!
        assertTrue(active.canStartAdjustment)

        // The session stays in ACTIVATING, with no second start allowed, until the core reports
        // through the tuning observer.
        active.startAdjustment()
        assertEquals(AdjustmentState.ACTIVATING, active.adjustmentState)
        assertFalse(active.canStartAdjustment)
        core.tuningObserver!!.adjustmentSessionStarted(preset(1, FITTED_PRESET))
        idle()
        assertEquals(AdjustmentState.STARTED, active.adjustmentState)

        active.volume!!.level.value!!.value = 9.0
        assertTrue(active.hasResettableChanges)
        // Both the tuning and the feedback cancelling values are sent with the new volume 9.0.
        active.applyChanges()
        assertEquals(9.0, core.sentValues.last().second!!.volume, 0.0)
        assertEquals(9.0, core.sentValues.last().third!!.volume, 0.0)

        // A failed session maps to STOPPED_CONNECTION_FAILURE. The volume reverts to the record's
        // 5.0, the reverted values are sent to the core, and a new start is allowed.
        core.tuningObserver!!.adjustmentSessionStopped(AdjustmentStoppedReason.CONNECTION_FAILURE)
        idle()
        assertEquals(AdjustmentState.STOPPED_CONNECTION_FAILURE, active.adjustmentState)
        assertEquals(5.0, active.volume!!.level.value!!.value, 0.0)
        assertEquals(5.0, core.sentValues.last().second!!.volume, 0.0)
        assertTrue(active.canStartAdjustment)
    }

    @Test
    fun activatingAnotherPresetBlocksAdjustmentUntilTheCoreReportsTheSwitch() {
        val kit = presetKit()
        val first = kit.active!!
        val other = kit.presets.first { it.id == 2 }

        // Only the request reaches the core; the kit's active preset does not change, and the
        // first preset cannot start an adjustment while the switch is pending.
        other.activate(false)
        assertEquals("activate 2", core.calls.last())
        assertFalse(first.canStartAdjustment)

        core.presetKitObservers.single().activePresetChanged(preset(2, FACTORY_PRESET))
        idle()
        // The report carries a new record, yet the kit marks the same instance from its list with
        // that id as active.
        assertSame(other, kit.active)
        assertFalse(first.isActive)
        assertTrue(other.canStartAdjustment)

        // The core reports no active preset any more.
        core.presetKitObservers.single().activePresetChanged(null)
        idle()
        // With no active preset reported, active becomes null and the former active preset reports
        // itself inactive.
        assertNull(kit.active)
        assertFalse(other.isActive)
    }

    private fun presetKit(): PresetKitFeatureImpl {
        // Building the kit registers it as the only preset kit observer, which single() below
        // depends on.
        val kit = PresetKitFeatureImpl(logger, core, core, deviceInfo, factory, Handler(Looper.getMainLooper()), bothSides)
        // Presets 1 and 2 are listed, then 1 is reported active. Idling applies both before the
        // kit is returned.
        core.presetKitObservers.single().presetListChanged(arrayListOf(preset(1, FITTED_PRESET), preset(2, FACTORY_PRESET)), arrayListOf(1, 2))
        core.presetKitObservers.single().activePresetChanged(preset(1, FITTED_PRESET))
        idle()
        return kit
    }

    /**
     * Discards all log output. Kotlin sets it up when the test object is built, before any test
     * calls presetKit().
     */
    private val logger = object : AppLogger {
        override fun logMessage(severity: MessageSeverity?, source: String?, function: String?, line: Int, message: String?) {}
        override fun logData(severity: MessageSeverity?, source: String?, function: String?, line: Int, data: ArrayList<LogData>?) {}
    }
}
