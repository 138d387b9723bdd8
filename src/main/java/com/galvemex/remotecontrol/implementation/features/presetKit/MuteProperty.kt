/*
 * References the mute property of one bound PresetImpl, so code can read and reassign it through
 * the reflection interfaces. Unlike the level-based properties, mute holds an
 * IndividualModifierFeatureImpl over MuteState, and both the getter signature and the set cast
 * reflect that.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierFeatureImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

internal class MuteProperty(impl: PresetImpl) :
  MutablePropertyReference0(impl) {
  override fun get() = (receiver as PresetImpl).mute

  /**
   * The cast verifies only the erased IndividualModifierFeatureImpl class, not MuteState or Level;
   * null passes.
   */
  override fun set(value: Any?) {
    (receiver as PresetImpl).mute = value as ModifierFeatureImpl.IndividualModifierFeatureImpl<MuteState, Level>?
  }

  override val name: String get() = "mute"

  /**
   * Return descriptor refers to IndividualModifierFeatureImpl, matching the cast in set.
   */
  override fun getSignature() = "getMute()Lcom/galvemex/remotecontrol/implementation/features/presetKit/presetFeatures/ModifierFeatureImpl\$IndividualModifierFeatureImpl;"

  override fun getOwner() = Reflection.getOrCreateKotlinClass(PresetImpl::class.java)
}
