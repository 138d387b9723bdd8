/*
 * Wraps MuteState's constructor that takes a Level as a function reference, so each invoke returns
 * a new MuteState for the given Level.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

/**
 * One-argument reference, matching invoke's single Level parameter.
 */
internal object MuteStateConstructor: FunctionReference(1), Function1<Level, Any?> {
  override fun invoke(p1: Level) = MuteState(p1)

  override val name: String get() = "<init>"

  override fun getSignature() = "<init>(Lcom/galvemex/remotecontrol/Level;)V"

  /**
   * Owner is MuteState, not LevelImpl, because this reference builds MuteState objects.
   */
  override fun getOwner() = Reflection.getOrCreateKotlinClass(MuteState::class.java)
}
