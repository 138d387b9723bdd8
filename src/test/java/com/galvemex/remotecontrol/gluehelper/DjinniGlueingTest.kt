/*
 * Checks the enum translations between core types and interface-model types. getDeglued turns a
 * core value into its interface value, and getGlued turns it back, so round trips must return the
 * starting value. Some names differ in spelling or meaning across the two sides, and interface
 * states with no core counterpart must throw.
 */
package com.galvemex.remotecontrol.gluehelper

import com.galvemex.remotecontrol.AdjustmentStoppedReason
import com.galvemex.remotecontrol.ProgramType
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplateIdentifier
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.ModifierTemplateSelection
import org.junit.Assert.assertEquals
import org.junit.Test

class DjinniGlueingTest {
    @Test
    fun everyProgramTypeKeepsItsOwnMeaning() {
        val mapped = ProgramType.values().map { it.getDeglued() }
        // Equal counts mean no two program types map to the same interface value.
        assertEquals(ProgramType.values().size, mapped.toSet().size)
        // The core spelling I_COM becomes ICOM on the interface side.
        assertEquals("SPEECH_TV_ICOM_MIC", ProgramType.SPEECH_TV_I_COM_MIC.deglued.name)
        assertEquals("CROS_MUTE", ProgramType.CROS_MUTE.deglued.name)
    }

    @Test
    fun stoppedReasonsTranslateBothWays() {
        for (reason in AdjustmentStoppedReason.values()) {
            // Round trip for every stopped reason.
            assertEquals(reason, reason.getDeglued().getGlued())
        }
        // Names differ here: a VC volume change maps to the active preset volume state.
        assertEquals(AdjustmentState.STOPPED_ACTIVE_PRESET_VOLUME_CHANGED, AdjustmentStoppedReason.VC_VOLUME_CHANGE.deglued)
    }

    /**
     * ACTIVATING is not a stopped state, so converting it must throw IllegalStateException.
     */
    @Test(expected = IllegalStateException::class)
    fun aStartedStateHasNoStoppedReason() {
        AdjustmentState.ACTIVATING.getGlued()
    }

    @Test
    fun templateIdentifiersTranslateToSelections() {
        // Template identifiers map to selections, NONE included.
        assertEquals(ModifierTemplateSelection.B, getGlued(ModifierTemplateIdentifier.B))
        assertEquals(ModifierTemplateSelection.NONE, getGlued(ModifierTemplateIdentifier.NONE))
    }
}
