/*
 * A one-argument function that reads a single side's value from a modifier feature's level, using
 * defactoLValue for LEFT and defactoRValue for RIGHT.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierFeature
import kotlin.jvm.internal.Lambda

internal class ModifierValueSelector(private val side: Side) : Lambda<Any?>(1), Function1<ModifierFeature<*, *>?, Any?> {
    public override operator fun invoke(feature: ModifierFeature<*, *>?): Any? {
        return when (side) {
            // The safe calls make a null feature or a null level yield null instead of throwing.
            Side.LEFT -> feature?.run { level }?.run { defactoLValue }
            Side.RIGHT -> feature?.run { level }?.run { defactoRValue }
        }
    }
}
