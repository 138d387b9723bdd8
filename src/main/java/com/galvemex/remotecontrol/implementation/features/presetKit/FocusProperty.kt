/*
 * Provides a mutable property reference bound to one PresetImpl and reaching its focus property.
 * Reads return the current value, and writes replace it after an unchecked generic cast. Any
 * receiver that is not a PresetImpl makes either call throw ClassCastException.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierFeatureImpl
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

internal class FocusProperty(impl: PresetImpl) :
  MutablePropertyReference0(impl) {
  /**
   * Returns whatever focus holds at call time and does not cache it.
   */
  override fun get() = (receiver as PresetImpl).focus

  /**
   * Only the erased CombinedModifierFeatureImpl class is checked here; a null value passes the
   * cast.
   */
  override fun set(value: Any?) {
    (receiver as PresetImpl).focus = value as ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>?
  }

  override val name: String get() = "focus"

  /**
   * JVM getter name plus descriptor of its return type.
   */
  override fun getSignature() = "getFocus()Lcom/galvemex/remotecontrol/implementation/features/presetKit/presetFeatures/ModifierFeatureImpl\$CombinedModifierFeatureImpl;"

  override fun getOwner() = Reflection.getOrCreateKotlinClass(PresetImpl::class.java)
}
