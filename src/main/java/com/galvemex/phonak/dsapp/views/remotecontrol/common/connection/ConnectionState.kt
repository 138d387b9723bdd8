package com.galvemex.phonak.dsapp.views.remotecontrol.common.connection

/**
 * State for the Bluetooth and Remote Control connection
 */
enum class ConnectionState {
    /**
     * Side has not been discovered
     */
    NONE,

    /**
     * Side is not paired
     */
    NO_DEVICE,

    /**
     * Side is paired, but disconnected
     */
    PAIRED,

    /**
     * Side is being connected over Bluetooth
     */
    CONNECTING,

    /**
     * Side is connected over Bluetooth
     */
    BT_CONNECTED,

    /**
     * Side is Remote Control connected
     */
    RC_CONNECTED,

    /**
     * Side is in an error state
     */
    ERROR;

    /**
     * Utility method to quickly create a [ConnectionStatePair] from 2 objects
     *
     * @param other The state used as the right side of the pair
     * @return The pair from the given objects
     */
    infix fun to(other: ConnectionState) = ConnectionStatePair(this, other)
}
