package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import kotlin.properties.ReadWriteProperty
import com.galvemex.phonak.dsapp.views.remotecontrol.common.notifyOnChange as notifyOnChangeOldNew

/**
 * Like the common notifyOnChange, with a callback that gets only the new value.
 */
internal fun <T> notifyOnChange(
    initialValue: T,
    notifyCallback: (newValue: T) -> Unit
): ReadWriteProperty<Any?, T> = notifyOnChangeOldNew(initialValue) { _, newValue -> notifyCallback(newValue) }
