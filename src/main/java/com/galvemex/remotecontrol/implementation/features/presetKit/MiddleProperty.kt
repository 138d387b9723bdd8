/*
 * Gives reflective read and write access to the middle property of a single PresetImpl, which is
 * captured as the receiver. Both get and set cast that receiver to PresetImpl first, and set also
 * casts the incoming value to the declared feature type.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierFeatureImpl
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

internal class MiddleProperty(impl: PresetImpl) :
  MutablePropertyReference0(impl) {
  override fun get() = (receiver as PresetImpl).middle

  /**
   * Generic arguments are erased, so only the CombinedModifierFeatureImpl class is checked at
   * runtime; null is allowed.
   */
  override fun set(value: Any?) {
    (receiver as PresetImpl).middle = value as ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>?
  }

  override val name: String get() = "middle"

  /**
   * Names the JVM getter for middle and its return-type descriptor.
   */
  override fun getSignature() = "getMiddle()Lcom/galvemex/remotecontrol/implementation/features/presetKit/presetFeatures/ModifierFeatureImpl\$CombinedModifierFeatureImpl;"

  override fun getOwner() = Reflection.getOrCreateKotlinClass(PresetImpl::class.java)
}
