/*
 * Broadcasts preset-switch signals to subscribers through a single RecurringEvent.
 * notifyPrepareForExpectedPresetSwitch sends EXPECT_ACTIVE_PRESET_CHANGE ahead of a switch, and
 * notifyActivePresetChanged sends ACTIVE_PRESET_CHANGED once the switch has happened.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent

class PresetBus :
    Cascadeable<
            PresetBusTrackableProperty,
            RecurringEvent<PresetBusTrackableProperty>> {
    private var notifierToken: EventNotifierToken<PresetBusTrackableProperty> =
        EventNotifierToken()
    override var propertyChanged = RecurringEvent(notifierToken)

    fun notifyPrepareForExpectedPresetSwitch() {
        notifierToken.notify(PresetBusTrackableProperty.EXPECT_ACTIVE_PRESET_CHANGE)
    }

    fun notifyActivePresetChanged() {
        notifierToken.notify(PresetBusTrackableProperty.ACTIVE_PRESET_CHANGED)
    }
}
