/*
 * Wraps the LevelImpl constructor as a function reference taking one Level, so invoke builds a new
 * LevelImpl from its argument.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

/**
 * FunctionReference arity 1 matches the one parameter of invoke.
 */
internal object VcVolumeLevelImplConstructor: FunctionReference(1), Function1<Level, Any?> {
  override fun invoke(p1: Level) = LevelImpl(p1)

  override val name: String get() = "<init>"

  override fun getSignature() = "<init>(Lcom/galvemex/remotecontrol/Level;)V"

  /**
   * Owner is LevelImpl, the class that declares the referenced constructor.
   */
  override fun getOwner() = Reflection.getOrCreateKotlinClass(LevelImpl::class.java)
}
