/*
 * Exposes Volume.value as a mutable property reference; get casts the source to Volume and reads
 * value, while set accepts any Number and stores it as Float.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Volume

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * A reference to the value property of a Volume.
 */
internal object VolumeValueReference : MutablePropertyReference1Impl(
    Volume::class.java,
    "value",
    "getValue()F",
    0
) {
    override fun get(source: Any?): Any? {
        return (source as Volume).value
    }
    override fun set(source: Any?, value: Any?) {
        (source as Volume).value = (value as Number).toFloat()
    }
}
