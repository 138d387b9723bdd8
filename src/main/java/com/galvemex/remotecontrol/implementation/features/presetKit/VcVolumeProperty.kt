/*
 * References the vcVolume property of one bound PresetImpl. Unlike most level properties here,
 * vcVolume holds an IndividualModifierFeatureImpl over LevelImpl, and both the cast in set and the
 * getter signature follow that type.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierFeatureImpl
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

internal class VcVolumeProperty(impl: PresetImpl) :
  MutablePropertyReference0(impl) {
  /**
   * Reads vcVolume from the receiver; a receiver that is not a PresetImpl makes the cast throw.
   */
  override fun get() = (receiver as PresetImpl).vcVolume

  /**
   * Only the erased IndividualModifierFeatureImpl class is checked, so the LevelImpl and Level
   * type arguments are not verified; null passes.
   */
  override fun set(value: Any?) {
    (receiver as PresetImpl).vcVolume = value as ModifierFeatureImpl.IndividualModifierFeatureImpl<LevelImpl, Level>?
  }

  override val name: String get() = "vcVolume"

  /**
   * The return descriptor names IndividualModifierFeatureImpl, matching the cast in set.
   */
  override fun getSignature() = "getVcVolume()Lcom/galvemex/remotecontrol/implementation/features/presetKit/presetFeatures/ModifierFeatureImpl\$IndividualModifierFeatureImpl;"

  override fun getOwner() = Reflection.getOrCreateKotlinClass(PresetImpl::class.java)
}
