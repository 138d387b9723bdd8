/*
 * Ranks error categories by integer priority from 0 up to 4, with NO_ERROR set apart at 100.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

enum class ErrorCodeCategory(var priority: Int) {
    FITTING_STATE_ERROR(0),
    INTERNAL_ERROR(1),
    NON_SYMMETRICAL_EADJUST_SUPPORT_ERROR(2),
    NO_INTERNET_ERROR(3),
    BATTERY_LOW_ERROR(4),
    NO_ERROR(100)
}
