/*
 * Translates each remote-control error code from the interface model into the app's ErrorCode, and
 * the JvmName annotation fixes the name of the Java class that holds this extension as
 * ErrorCodeKt.
 */
@file:JvmName("ErrorCodeKt")

package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlErrorCode

/**
 * The when has no else branch, so it must cover every RemoteControlErrorCode and never yields
 * null, and a constant added there needs a branch here before this compiles.
 */
fun RemoteControlErrorCode.toErrorCode(): ErrorCode {
    return when (this) {
        RemoteControlErrorCode.BATTERY_LOW -> ErrorCode.BATTERY_LOW
        // All three hearing-device access failures collapse into COMMUNICATION_ERROR, whose
        // category is NO_ERROR, so they rank the same as no error at all.
        RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED -> ErrorCode.COMMUNICATION_ERROR
        RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_READY -> ErrorCode.COMMUNICATION_ERROR
        RemoteControlErrorCode.HEARING_DEVICE_ACCESS_FAILED_NOT_CONNECTED -> ErrorCode.COMMUNICATION_ERROR
        RemoteControlErrorCode.HEARING_DEVICE_NOT_SUPPORTED -> ErrorCode.HEARING_DEVICE_NOT_SUPPORTED
        RemoteControlErrorCode.INCOMPATIBLE_HEARING_DEVICES -> ErrorCode.INCOMPATIBLE_HEARING_DEVICES
        RemoteControlErrorCode.INTERNAL_ERROR -> ErrorCode.INTERNAL_ERROR
        // No internet keeps its own code. Every other unknown-fitting-state result maps to NO_ERROR.
        RemoteControlErrorCode.UNKNOWN_FITTING_STATE_NO_INTERNET_CONNECTION -> ErrorCode.UNKNOWN_FITTING_STATE_NO_INTERNET_CONNECTION
        RemoteControlErrorCode.UNKNOWN_FITTING_STATE_REQUEST_TIMEOUT -> ErrorCode.NO_ERROR
        RemoteControlErrorCode.UNKNOWN_FITTING_STATE_SERVICE_UNAVAILABLE -> ErrorCode.NO_ERROR
        RemoteControlErrorCode.UNKNOWN_FITTING_STATE_UNSPECIFIED_ERROR -> ErrorCode.NO_ERROR
        RemoteControlErrorCode.WRONG_PERSISTENT_ACCES_ID_ASSUMPTION -> ErrorCode.WRONG_PERSISTENT_ACCESS_ID_ASSUMPTION
        RemoteControlErrorCode.WRONG_PERSISTENT_AND_VOLATILE_ACCESS_ID_ASSUMPTION -> ErrorCode.WRONG_PERSISTENT_AND_VOLATILE_ACCESS_ID_ASSUMPTION
        RemoteControlErrorCode.WRONG_VOLATILE_ACCESS_ID_ASSUMPTION -> ErrorCode.WRONG_VOLATILE_ACCESS_ID_ASSUMPTION
        RemoteControlErrorCode.UNEXPECTED_ACTIVE_PRESET -> ErrorCode.UNEXPECTED_ACTIVE_PRESET
        // Interpretation failures keep their own code, which is the only one in the
        // FITTING_STATE_ERROR category at priority 0.
        RemoteControlErrorCode.FITTING_STATE_INTERPRETATION_FAILED -> ErrorCode.FITTING_STATE_INTERPRETATION_FAILED
    }
}
