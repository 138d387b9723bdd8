/*
 * Holds a framework error as a mutable, nullable code and message, compared by value through the
 * companion.
 */
package com.galvemex.remotecontrol.interfacemodel.common

// -----------------------------------------------------------------------------------------------------------------
// region error
// -----------------------------------------------------------------------------------------------------------------

/**
 * An error that occurs in the remote control framework.
 */
class RemoteControlError constructor(var code: RemoteControlErrorCode?, var message: String?) {

    companion object {
        /**
         * Both fields must match; null equals null, and the class's own equals stays
         * reference-based.
         */
        fun equals(lhs: RemoteControlError, rhs: RemoteControlError): Boolean {
            return lhs.code == rhs.code && lhs.message == rhs.message
        }
    }

}
