/*
 * Connection states: two stable ones and the two transitions between them.
 */
package com.galvemex.mobilecore

enum class ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
