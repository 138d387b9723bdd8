/*
 * A function reference to the LevelImpl constructor that wraps a Level in a LevelImpl. name
 * "<init>", the LevelImpl owner and the constructor signature let the Kotlin runtime describe it
 * as a constructor reference.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object VolumeLevelImplFactory : FunctionReference(1), Function1<Level, Any?> {
    /**
     * Each call builds a new LevelImpl and caches nothing, so two calls with the same Level return
     * distinct objects.
     */
    public override operator fun invoke(p1: Level): LevelImpl {
        return LevelImpl(p1)
    }

    public override val name: String
        get() = "<init>"

    public override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LevelImpl::class.java)
    }

    public override fun getSignature(): String {
        return "<init>(Lcom/galvemex/remotecontrol/Level;)V"
    }
}
