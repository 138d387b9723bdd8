/*
 * Holds a mute flag set from a Level, where exactly 1.0 means muted and any other value means
 * unmuted. A flip of the flag fires propertyChanged through the private notifier token. Equality,
 * hash and copy consider only the flag.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes

import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable
import com.galvemex.remotecontrol.interfacemodel.features.common.Updatable
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class MuteState(
    muted: Boolean
) : Updatable<Level>, Cascadeable<Unit, RecurringEvent<Unit>>, Copyable<MuteState> {

    /**
     * Only an exact 1.0 mutes, so a level of 0.99 gives unmuted.
     */
    constructor(level: Level) : this(muted = level.value == 1.0)

    //region PropertyChanged
    private val notifierToken = EventNotifierToken<Unit>()
    override val propertyChanged = RecurringEvent<Unit>(notifierToken)
    //endregion PropertyChanged

    //region Muted
    // Notifies listeners only when the value actually changes
    var muted: Boolean by object : ObservableProperty<Boolean>(muted) {
        // Returning false skips both the assignment and afterChange, so setting the same value
        // fires no event.
        override fun beforeChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean): Boolean =
            oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            notifierToken.notify()
        }
    }
    //endregion Muted


    override fun update(from: Level) {
        muted = from.value == 1.0
    }

    override fun equals(other: Any?): Boolean =
        other is MuteState && other.muted == muted

    override fun hashCode(): Int = muted.hashCode()

    override fun copy() = MuteState(muted)

    /**
     * Maps back to the level scale: muted gives 1.0 and unmuted gives 0.0, which update turns back
     * into the same flag.
     */
    fun getDjinniLevelValue() = if (muted) 1.0 else 0.0
}
