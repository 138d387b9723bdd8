/*
 * Why a connection ended: terminated remotely or locally, or overruled.
 */
package com.galvemex.mobilecore

enum class DisconnectReason {
    RemoteTerminated,
    LocalTerminated,
    Overruled
}
