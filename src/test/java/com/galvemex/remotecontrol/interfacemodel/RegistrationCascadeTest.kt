/*
 * Checks how registrationCascade hooks handlers onto PresetBus notifications and keeps the built
 * cascade in the slot given as ::cascade. Recurring blocks run on every matching notification
 * until unregister, and once blocks run for the first match. Handlers registered inside a handler
 * are replaced each time that handler runs again. A filled slot is re-registered without running
 * the builder again.
 */
package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.implementation.features.presetKit.PresetBus
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetBusTrackableProperty.ACTIVE_PRESET_CHANGED
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetBusTrackableProperty.EXPECT_ACTIVE_PRESET_CHANGE
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetBusTrackableProperty
import org.junit.Assert.assertEquals
import org.junit.Test

class RegistrationCascadeTest {
    private val bus = PresetBus()
    private val received = mutableListOf<List<PresetBusTrackableProperty>>()
    private var cascade: BaseCascade<RegistrationCascadeTest>? = null

    @Test
    fun recurringAnyIsCalledOnRegistrationAndEachEventUntilUnregistered() {
        registrationCascade(::cascade) { recurringAny(bus) { received += it } }
        bus.notifyPrepareForExpectedPresetSwitch()
        cascade!!.unregister()
        bus.notifyActivePresetChanged()
        // Registration itself delivers an empty property list.
        // notifyPrepareForExpectedPresetSwitch then delivers EXPECT_ACTIVE_PRESET_CHANGE, and the
        // event after unregister adds nothing.
        assertEquals(listOf(emptyList(), listOf(EXPECT_ACTIVE_PRESET_CHANGE)), received)
    }

    @Test
    fun specificHandlerRunsOnlyForItsPropertyAndReRegistrationDoesNotDuplicate() {
        var calls = 0
        registrationCascade(::cascade) {
            recurring(bus) { handle(ACTIVE_PRESET_CHANGED, callHandlerOnRegistration = false) { calls++ } }
        }
        // The builder here would throw if run, and a duplicated handler would make calls 2 instead
        // of 1.
        registrationCascade(::cascade) { error("a stored cascade is re-registered, not rebuilt") }
        bus.notifyPrepareForExpectedPresetSwitch()
        // Only this notification counts, because the prepare notification above does not match
        // ACTIVE_PRESET_CHANGED.
        bus.notifyActivePresetChanged()
        assertEquals(1, calls)
    }

    @Test
    fun nestedCascadeFollowsTheOuterTarget() {
        val inner = PresetBus()
        var innerCalls = 0
        registrationCascade(::cascade) {
            recurring(bus) {
                handle(ACTIVE_PRESET_CHANGED, callHandlerOnRegistration = false) {
                    recurring(inner) { handleAny(false) { innerCalls++ } }
                }
            }
        }
        bus.notifyActivePresetChanged()
        bus.notifyActivePresetChanged()
        // Two outer events registered the inner block twice; keeping both registrations would have
        // counted 2 here.
        inner.notifyActivePresetChanged()
        // The inner handler of the first event was replaced by the one of the second.
        assertEquals(1, innerCalls)
        // Unregistering the outer cascade also removes the inner registration on the other bus.
        cascade!!.unregister()
        inner.notifyActivePresetChanged()
        assertEquals(1, innerCalls)
    }

    @Test
    fun onceHandlerRunsOneTime() {
        var calls = 0
        registrationCascade(::cascade) { once(bus) { handleAny { calls++ } } }
        bus.notifyActivePresetChanged()
        bus.notifyActivePresetChanged()
        assertEquals(1, calls)
    }

    @Test
    fun onceHandlerForAPropertyWaitsForThatProperty() {
        var calls = 0
        // Across the prepare notification and two active-preset changes, the once handler counts
        // exactly one call.
        registrationCascade(::cascade) { once(bus) { handle(ACTIVE_PRESET_CHANGED) { calls++ } } }
        bus.notifyPrepareForExpectedPresetSwitch()
        bus.notifyActivePresetChanged()
        bus.notifyActivePresetChanged()
        assertEquals(1, calls)
    }

    @Test
    fun onceHandlerOfASubCascadeIsReplacedWhenItIsRegisteredAgain() {
        val other = PresetBus()
        var otherCalls = 0
        var sameCalls = 0
        registrationCascade(::cascade) {
            recurring(bus) {
                handle(EXPECT_ACTIVE_PRESET_CHANGE, callHandlerOnRegistration = false) {
                    once(other) { handleAny { otherCalls++ } }
                    once(bus) { handle(ACTIVE_PRESET_CHANGED) { sameCalls++ } }
                }
            }
        }
        bus.notifyPrepareForExpectedPresetSwitch()
        // The second prepare rebuilds both once blocks; without replacement, each counter would
        // end at 2.
        bus.notifyPrepareForExpectedPresetSwitch()
        other.notifyActivePresetChanged()
        bus.notifyActivePresetChanged()
        assertEquals(1, otherCalls)
        assertEquals(1, sameCalls)
    }
}
