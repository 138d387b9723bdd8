/*
 * Lists the properties whose changes RemoteControl reports through recurring events.
 */
package com.galvemex.remotecontrol.interfacemodel

enum class RemoteControlTrackableProperty {
    ROGER,
    PRESET_KIT,
    BATTERY_STATE,
    WIRELESS_STATISTICS,
    MODEL_STATE,
    WEARING_TIME,
    EXCEPTION_LOG,
    LAST_ERROR
}
