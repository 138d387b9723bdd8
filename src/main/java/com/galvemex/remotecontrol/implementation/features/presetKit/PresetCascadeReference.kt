/*
 * A mutable property reference to the cascade property of the PresetImpl passed to the
 * constructor. Reads and writes cast the stored receiver, and name, owner and signature describe
 * the getter for Kotlin reflection.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.interfacemodel.BaseCascade
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PresetCascadeReference(impl: PresetImpl) : MutablePropertyReference0(impl) {
    public override fun get(): Any? {
        return (receiver as PresetImpl).cascade
    }

    /**
     * This is a non-null cast, so null throws. Only the BaseCascade class is checked at runtime,
     * because the PresetImpl type argument is erased.
     */
    public override fun set(`value`: Any?) {
        (receiver as PresetImpl).cascade = (`value` as BaseCascade<PresetImpl>)
    }

    public override val name: String
        get() = "cascade"

    public override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PresetImpl::class.java)
    }

    public override fun getSignature(): String {
        return "getCascade()Lcom/galvemex/remotecontrol/interfacemodel/BaseCascade;"
    }
}
