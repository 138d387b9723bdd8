/*
 * Defines an exception carrying a kind of web access failure, with helpers that classify an HTTP
 * status code as a kind and translate a kind to its FittingStateErrorType.
 */
package com.galvemex.remotecontrol.fittingstateclient.clientlibrary

import com.galvemex.remotecontrol.FittingStateErrorType

data class WebResourceAccessError(val kind: ErrorKind, override val message: String?): Exception() {
    enum class ErrorKind {
        NO_INTERNET_CONNECTION,
        UNAUTHORIZED,
        REQUEST_TIMEOUT,
        BAD_REQUEST,
        INTERNAL_ERROR,
        GENERAL_SERVER_ERROR
    }

    companion object {
        /**
         * Branches are checked in order, so 400 gives BAD_REQUEST before the 4xx range applies;
         * 429 gives INTERNAL_ERROR, while 503 or any other non-4xx code gives
         * GENERAL_SERVER_ERROR.
         */
        fun codeToKind(code: Int) = when (code) {
            400 -> ErrorKind.BAD_REQUEST
            401, 403 -> ErrorKind.UNAUTHORIZED
            404, in 400..499 ->  ErrorKind.INTERNAL_ERROR
            else -> ErrorKind.GENERAL_SERVER_ERROR
        }

        /**
         * Maps each kind one-to-one to the FittingStateErrorType value of the same name.
         */
        fun toFittingStateErrorType(kind: ErrorKind): FittingStateErrorType = when(kind) {
            ErrorKind.NO_INTERNET_CONNECTION -> FittingStateErrorType.NO_INTERNET_CONNECTION
            ErrorKind.UNAUTHORIZED -> FittingStateErrorType.UNAUTHORIZED
            ErrorKind.REQUEST_TIMEOUT -> FittingStateErrorType.REQUEST_TIMEOUT
            ErrorKind.BAD_REQUEST -> FittingStateErrorType.BAD_REQUEST
            ErrorKind.INTERNAL_ERROR -> FittingStateErrorType.INTERNAL_ERROR
            ErrorKind.GENERAL_SERVER_ERROR -> FittingStateErrorType.GENERAL_SERVER_ERROR
        }
    }
}
