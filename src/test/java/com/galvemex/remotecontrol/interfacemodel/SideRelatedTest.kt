/*
 * Checks the SideRelated helpers on Individual values, which hold an lvalue and an rvalue, and on
 * Combined values, which hold one value for both. The tests cover picking the lower or higher
 * side, mapping, splitting, the any and all tests, and deepCopy.
 */
package com.galvemex.remotecontrol.interfacemodel

import com.galvemex.remotecontrol.FakeCore
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.common.deepCopy
import com.galvemex.remotecontrol.interfacemodel.common.lower
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SideRelatedTest {
    @Test
    fun lowerAndHigherTakeTheSetSideWhenOneIsMissing() {
        assertEquals(3, SideRelated.Individual<Int?>(7, 3).lower)
        assertEquals(7, SideRelated.Individual(7, 3).getHigher { it!! })
        // With one side null, the other side is returned whatever the comparison, here 7.
        assertEquals(7, SideRelated.Individual<Int?>(null, 7).lower)
        // The selector it!! would throw on null, so neither null side is passed to it.
        assertNull(SideRelated.Individual<Int?>(null, null).getHigher { it!! })
        // The choice compares lengths 3 and 2 but returns the value "bb" itself, not its length.
        assertEquals("bb", SideRelated.Individual("aaa", "bb").getLower { it!!.length })
    }

    @Test
    fun individualMapSkipsMissingSidesWhileCombinedMapsItsValue() {
        // The null rvalue stays null without the lambda being called, while 1 becomes 2.
        assertEquals(SideRelated.Individual(2, null), SideRelated.Individual<Int?>(1, null).map { it!! + 1 })
        // Combined does call the lambda on its null value, giving the string "null".
        assertEquals(SideRelated.Combined("null"), SideRelated.Combined<Int?>(null).map { it.toString() })
        assertEquals(SideRelated.Individual(4, 4), SideRelated.Combined(4).split())
    }

    @Test
    fun allAndAnyLookAtBothSides() {
        val state = SideRelated.Individual(RemoteControlModelState.Ready, RemoteControlModelState.NotReady)
        assertTrue(state.any(RemoteControlModelState.Ready))
        assertFalse(state.all(RemoteControlModelState.Ready))
        assertTrue(SideRelated.Combined(RemoteControlModelState.Ready).all(RemoteControlModelState.Ready))
    }

    @Test
    fun deepCopyCopiesTheValues() {
        val original = SideRelated.Individual(LevelImpl(FakeCore.level(1.0)), null)
        val copy = original.deepCopy() as SideRelated.Individual
        assertNotSame(original.lvalue, copy.lvalue)
        copy.lvalue!!.value = 9.0
        assertEquals(1.0, original.lvalue!!.value, 0.0)
        assertNull(copy.rvalue)
    }
}
