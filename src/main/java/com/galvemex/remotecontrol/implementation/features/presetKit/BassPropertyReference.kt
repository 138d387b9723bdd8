/*
 * A mutable property reference to the bass property of the PresetImpl passed to the constructor.
 * get and set cast the stored receiver and delegate to that property. name, owner and signature
 * describe the getter so the Kotlin runtime can report and compare this reference like any other
 * property reference.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierFeatureImpl
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class BassPropertyReference(impl: PresetImpl) : MutablePropertyReference0(impl) {
    public override fun get(): Any? {
        return (receiver as PresetImpl).bass
    }

    /**
     * The untyped value is cast to a nullable combined level feature, so null is accepted but a
     * value of another class throws ClassCastException.
     */
    public override fun set(`value`: Any?) {
        (receiver as PresetImpl).bass = (`value` as ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>?)
    }

    public override val name: String
        get() = "bass"

    public override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PresetImpl::class.java)
    }

    /**
     * This is the JVM descriptor of PresetImpl's bass getter and must match its return type for
     * reflective lookup to succeed.
     */
    public override fun getSignature(): String {
        return "getBass()Lcom/galvemex/remotecontrol/implementation/features/presetKit/presetFeatures/ModifierFeatureImpl\$CombinedModifierFeatureImpl;"
    }
}
