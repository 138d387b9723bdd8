/*
 * Acts as a mutable reference to the tinnitusNoiser property of a single bound PresetImpl. get
 * reads the property's current value, and set assigns a new one after casting. Both calls cast the
 * stored receiver to PresetImpl, so a receiver of any other type throws ClassCastException.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierFeatureImpl
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

internal class TinnitusNoiserProperty(impl: PresetImpl) :
  MutablePropertyReference0(impl) {
  override fun get() = (receiver as PresetImpl).tinnitusNoiser

  /**
   * Only the erased class CombinedModifierFeatureImpl is checked here, not its type arguments;
   * null is accepted.
   */
  override fun set(value: Any?) {
    (receiver as PresetImpl).tinnitusNoiser = value as ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>?
  }

  override val name: String get() = "tinnitusNoiser"

  /**
   * Getter name and return-type descriptor for tinnitusNoiser on the JVM.
   */
  override fun getSignature() = "getTinnitusNoiser()Lcom/galvemex/remotecontrol/implementation/features/presetKit/presetFeatures/ModifierFeatureImpl\$CombinedModifierFeatureImpl;"

  override fun getOwner() = Reflection.getOrCreateKotlinClass(PresetImpl::class.java)
}
