/*
 * Lists the app's error codes and tags each one with an ErrorCodeCategory whose priority value
 * groups and ranks it, and toErrorCode produces these from remote-control codes.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

enum class ErrorCode(var category: ErrorCodeCategory) {
    FITTING_STATE_INTERPRETATION_FAILED(ErrorCodeCategory.FITTING_STATE_ERROR),
    HEARING_DEVICE_NOT_SUPPORTED(ErrorCodeCategory.INTERNAL_ERROR),
    INTERNAL_ERROR(ErrorCodeCategory.INTERNAL_ERROR),
    WRONG_PERSISTENT_ACCESS_ID_ASSUMPTION(ErrorCodeCategory.INTERNAL_ERROR),
    WRONG_PERSISTENT_AND_VOLATILE_ACCESS_ID_ASSUMPTION(ErrorCodeCategory.INTERNAL_ERROR),
    WRONG_VOLATILE_ACCESS_ID_ASSUMPTION(ErrorCodeCategory.INTERNAL_ERROR),
    UNEXPECTED_ACTIVE_PRESET(ErrorCodeCategory.INTERNAL_ERROR),
    INCOMPATIBLE_HEARING_DEVICES(ErrorCodeCategory.NON_SYMMETRICAL_EADJUST_SUPPORT_ERROR),
    UNKNOWN_FITTING_STATE_NO_INTERNET_CONNECTION(ErrorCodeCategory.NO_INTERNET_ERROR),
    BATTERY_LOW(ErrorCodeCategory.BATTERY_LOW_ERROR),
    /**
     * Communication failures share the NO_ERROR category and its priority of 100 rather than
     * having a category of their own.
     */
    COMMUNICATION_ERROR(ErrorCodeCategory.NO_ERROR),
    NO_ERROR(ErrorCodeCategory.NO_ERROR)
}
