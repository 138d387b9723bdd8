/*
 * Holds a raw battery byte and its range, and percent rescales it using integer division.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

data class BatteryLevelDto(
    val value: Byte,
    val range: Range<Byte> = Range(0, 100, 100)
) {
    val percent: Byte
        get() = (100 * (value - range.min) / (range.max - range.min)).toByte()
}
