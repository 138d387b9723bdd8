package com.galvemex.mobilecore

/**
 * Manages connection to device and changes between connection mode.
 */
interface ConnectionManager {

    /**
     * Request connection to device.
     *
     * State changes are propagated to the client through [ConnectionObserver].
     *
     * @param options Connection options used to establish the connection
     * @param observer Observer notified about connection state changes
     * @return Client handle on successful request
     */
    fun requestConnection(options: OpenOptions, observer: ConnectionObserver): Int

    /**
     * Change connection mode.
     *
     * @param clientHandle Handle received from [requestConnection]
     * @param connectionMode New connection mode
     */
    fun changeConnectionMode(clientHandle: Int, connectionMode: OpenOptions.ConnectionMode)

    /**
     * Release previously requested connection.
     *
     * @param clientHandle Handle received from [requestConnection]
     * @param releaseDelayMs Time to wait before terminating the connection. In ms.
     */
    fun releaseConnection(clientHandle: Int, releaseDelayMs: Long)

    /**
     * Get current open options applied to device
     *
     * @return The latest applied options.
     */
    val currentlyAppliedOpenOptions: OpenOptions?

    /**
     * Get connection state for client
     *
     * @param clientHandle Handle received from [requestConnection]
     *
     * @return connection state of client
     */
    fun getClientConnectionState(clientHandle: Int?): ConnectionState

    /**
     * Handle connection state changes
     *
     */
    interface ConnectionObserver {

        /**
         * Called when a [device] is connecting
         *
         * @param device that is now connecting
         */
        abstract fun onConnecting(device: Device)

        /**
         * Called when a [device] has connected
         *
         * @param device that got connected
         */
        abstract fun onConnected(device: Device)

        /**
         * Called when a disconnection will happen.
         *
         * @param device that now disconnecting
         */
        abstract fun onDisconnecting(device: Device)

        /**
         * Called when a [device] was disconnected
         *
         * @param device that got disconnected
         * @param reason why the device has disconnected
         */
        abstract fun onDisconnected(device: Device, reason: DisconnectReason)

        /**
         * Called if a connection attempt failed.
         *
         * @param device that could not be connected
         * @param reason why the connection failed
         */
        abstract fun onConnectionFailed(device: Device, reason: ConnectionFailureReason)

        /**
         * Called if the open options are changed for a client.
         *
         * @param device that has changed settings
         * @param openOptions New settings for the connection
         */
        fun onOpenOptionsChanged(device: Device, openOptions: OpenOptions)
    }
}
