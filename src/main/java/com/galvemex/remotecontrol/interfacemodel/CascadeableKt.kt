package com.galvemex.remotecontrol.interfacemodel

/**
 * This extension for all [Cascadeable] ensures that no
 * notifications are raised while changing the values
 * of the [Cascadeable].
 * (Compare to [doWithNotificationsDelayed])
 *
 * This may be useful when only changes between the current
 * values and the expected values after you finished changing
 * will produce events - ignoring intermediate events.
 *
 * Note that this affects the call on this [Cascadeable] only and
 * no nested ones. For nested calls you need to call
 * [doWithoutNotifications] explicitly!
 */
internal inline fun <C : Cascadeable<*, *>> C.doWithoutNotifications(block: C.() -> Unit) {
    // Only this object's own event is paused, and nested Cascadeables keep notifying. If
    // propertyChanged is null, block still runs with no flag set.
    propertyChanged?.pauseChangeNotifications = true
    try {
        block()
    } finally {
        // The flag is set to false rather than restored, so an inner call on the same object turns
        // notifications back on when it returns.
        propertyChanged?.pauseChangeNotifications = false
    }
}

/**
 * This extension for all [Cascadeable] ensures that notifications are
 * NOT raised while changing the values of the [Cascadeable].
 * Only the latest notifications will be raised once the the value-change
 * code is finished.
 * (Compare to [doWithoutNotifications])
 *
 * This may be useful when only changes between the current
 * values and the expected values after you finished changing
 * will produce events - ignoring intermediate events.
 *
 * Note that this affects the call on this [Cascadeable] only and
 * no nested ones. For nested calls you need to call
 * [doWithNotificationsDelayed] explicitly!
 */
internal inline fun <C : Cascadeable<*, *>> C.doWithNotificationsDelayed(block: C.() -> Unit) {
    // Same scope as above: only this object's event is delayed, and the flag is reset to false
    // afterwards.
    propertyChanged?.delayChangeNotifications = true
    try {
        block()
    } finally {
        propertyChanged?.delayChangeNotifications = false
    }
}

/**
 * This extension ensures that notifications are
 * NOT raised while changing the values of the given [Cascadeable]s.
 * Only the latest notifications will be raised once the the value-change
 * code is finished.
 * (Compare to [doWithoutNotifications])
 *
 * This may be useful when only changes between the current
 * values and the expected values after you finished changing
 * will produce events - ignoring intermediate events.
 *
 * Note that this affects all given [Cascadeable]s. For calls on other
 * [Cascadeable]s that are not part of [forThoseCascadables] you need to call
 * [doWithNotificationsDelayed] explicitly!
 */
internal inline fun <C> C.doWithNotificationsDelayed(vararg forThoseCascadables: Cascadeable<*, *>?, block: C.() -> Unit) {
    for (cascadeable in forThoseCascadables) {
        // Null entries and entries without an event are skipped.
        cascadeable?.propertyChanged?.delayChangeNotifications = true
    }
    try {
        block()
    } finally {
        // Flags are cleared in reverse order of setting, so the last listed Cascadeable is released
        // first.
        for (cascadeable in forThoseCascadables.reversed()) {
            cascadeable?.propertyChanged?.delayChangeNotifications = false
        }
    }
}
