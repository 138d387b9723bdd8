/*
 * Tracks the Bluetooth connection state of a left and a right hearing device and connects or
 * disconnects them through the mobile core's Device API. The companion's initialize creates the
 * single instance and starts a HandlerThread. Connection callbacks post their state updates to
 * that thread, and every change of connectionState is passed on to registered observers. Client
 * handles returned by requestConnection are kept in static tables keyed by serial number and by
 * side. initialize must run before any other call, because mobileCoreManager and handler are
 * lateinit.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.galvemex.audiologicalcore.Side
import com.galvemex.mobilecore.ConnectionFailureReason
import com.galvemex.mobilecore.ConnectionManager
import com.galvemex.mobilecore.Device
import com.galvemex.mobilecore.DisconnectReason
import com.galvemex.mobilecore.HDSide
import com.galvemex.mobilecore.OpenOptions
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionStatePair
import com.galvemex.remotesupport.manager.mobilecore.MobileCoreManager
import java.util.Hashtable
import java.util.Timer
import java.util.TimerTask
import kotlin.properties.Delegates
import com.galvemex.mobilecore.ConnectionState as ClientConnectionState

/**
 * The instance passes itself as the observer to requestConnection, so the core reports each
 * device's progress through the overrides below.
 */
class RemoteControlConnectionManager : ConnectionManager.ConnectionObserver {

    private lateinit var mobileCoreManager: MobileCoreManager

    private var disconnectTask: TimerTask? = null
    private val disconnectTimer = Timer()
    /**
     * While this is non-null, register and unregister calls go to it. It then holds the regular
     * observers, which are hidden during the disconnect-then-reconnect cycle in
     * establishConnection.
     */
    private var hiddenObservers: MutableSet<RemoteControlConnectionObserver>? = null
    private var isReconnecting = false

    internal var connectionObservers: MutableSet<RemoteControlConnectionObserver> = mutableSetOf()

    /**
     * Observers run on whichever thread assigns the value. Callbacks assign on the handler thread,
     * but establishConnection assigns on the caller's thread. Assigning an equal pair notifies no
     * one.
     */
    var connectionState: ConnectionStatePair by Delegates.observable(ConnectionStatePair(ConnectionState.NO_DEVICE, ConnectionState.NO_DEVICE)) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            connectionObservers.forEach { it.onConnectionStateChanged(oldValue, newValue) }
        }
    }
        private set

    /**
     * Each read copies the core's paired list into a new ArrayList, so every use works on a
     * snapshot.
     */
    private val pairedDevices: ArrayList<Device>
        get() {
            val mobileCoreDevices = mobileCoreManager.pairedMobileCoreDevices
            return ArrayList(mobileCoreDevices)
        }

    /**
     * During a reconnect cycle the observer lands in hiddenObservers. That is the same set object
     * that is later restored, so the registration is kept.
     */
    fun registerObserver(observer: RemoteControlConnectionObserver) {
        (hiddenObservers ?: connectionObservers).add(observer)
    }

    fun unregisterObserver(observer: RemoteControlConnectionObserver) {
        (hiddenObservers ?: connectionObservers).remove(observer)
    }

    /**
     * Uses the handle recorded by connect. Disconnecting and Disconnected both map to PAIRED, so a
     * device on its way out already counts as merely paired.
     */
    private fun Device.toConnectionState(): ConnectionState = when (getClientConnectionState(clientHandle[descriptor.serialNumber])) {
        ClientConnectionState.Connecting -> ConnectionState.CONNECTING
        ClientConnectionState.Connected -> ConnectionState.BT_CONNECTED
        ClientConnectionState.Disconnecting -> ConnectionState.PAIRED
        ClientConnectionState.Disconnected -> ConnectionState.PAIRED
    }

    /**
     * The first paired device found for each side decides that side. A side with no paired device
     * becomes NO_DEVICE.
     */
    private fun refreshConnectionState() {
        connectionState = ConnectionStatePair(
                left = pairedDevices.find { it.descriptor.fittingSide == HDSide.Left }?.toConnectionState() ?: ConnectionState.NO_DEVICE,
                right = pairedDevices.find { it.descriptor.fittingSide == HDSide.Right }?.toConnectionState() ?: ConnectionState.NO_DEVICE
        )
    }

    /**
     * Any pending task is cancelled first, so only the most recent call's delay counts.
     */
    fun scheduleDisconnect(seconds: Int) {
        cancelScheduledDisconnect()
        Log.i(TAG, "scheduleDisconnect()")
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                Log.i(TAG, "do scheduled disconnect")
                disconnectAllDevices()
                disconnectTask = null
            }
        }
        // Every call shares one Timer and the task runs on that timer's thread, not the handler
        // thread. seconds * 1000L is done in Long, so 30 becomes 30000 ms without Int overflow.
        disconnectTimer.schedule(task, seconds * 1000L)
        disconnectTask = task
    }

    /**
     * Does nothing when no disconnect is pending.
     */
    fun cancelScheduledDisconnect() {
        disconnectTask?.let {
            Log.i(TAG, "cancelScheduledDisconnect()")
            it.cancel()
            disconnectTask = null
        }
    }

    /**
     * The state is refreshed first so the branch choice reflects the core's current view. For
     * example, with (BT_CONNECTED, PAIRED) the second branch applies and only the right side is
     * handled. A pair matching neither check goes through a full disconnect before reconnecting.
     */
    fun establishConnection(connectionMode: OpenOptions.ConnectionMode) {
        refreshConnectionState()
        when {
            connectionState.areBothPairedOrNoDeviceOrError() -> connectAllDevices(connectionMode)
            connectionState.isOneBtConnectedAndOnePaired() -> when (connectionState.left) {
                ConnectionState.BT_CONNECTED -> establishConnectionRight(connectionMode)
                else -> establishConnectionLeft(connectionMode)
            }
            else -> {
                // Hide the regular observers until all devices are disconnected, then reconnect them all
                val tempObservers = connectionObservers
                // tempObservers and hiddenObservers are the same set, so observers registered
                // while waiting are restored too.
                hiddenObservers = tempObservers
                connectionObservers = mutableSetOf()
                // While waiting, this temporary observer is the only one notified. Once the new
                // pair passes the check, it puts the original set back, clears hiddenObservers and
                // connects every paired device.
                connectionObservers.add(object : RemoteControlConnectionObserver {
                    override fun onConnectionStateChanged(oldState: ConnectionStatePair, newState: ConnectionStatePair) {
                        if (newState.areBothPairedOrNoDeviceOrError()) {
                            connectionObservers.remove(this)
                            connectionObservers = tempObservers
                            hiddenObservers = null
                            connectAllDevices(connectionMode)
                        }
                    }
                })
                // Releasing the handles leads to onDisconnected callbacks. These set each side to
                // PAIRED, which eventually triggers the temporary observer.
                disconnectAllDevices()
            }
        }
    }

    private fun establishConnectionLeft(connectionMode: OpenOptions.ConnectionMode) {
        // Acts on every paired left device. It connects when the left state is PAIRED, ERROR or
        // NO_DEVICE, and otherwise releases the connection.
        leftDevice { device ->
            when (connectionState.left) {
                ConnectionState.PAIRED, ConnectionState.ERROR, ConnectionState.NO_DEVICE -> connect(device, connectionMode)
                else -> disconnect(device)
            }
        }
    }

    private fun establishConnectionRight(connectionMode: OpenOptions.ConnectionMode) {
        // Same as the left variant, applied to paired right devices and the right state.
        rightDevice { device ->
            when (connectionState.right) {
                ConnectionState.PAIRED, ConnectionState.ERROR, ConnectionState.NO_DEVICE -> connect(device, connectionMode)
                else -> disconnect(device)
            }
        }
    }

    fun tearDownConnection() {
        isReconnecting = false
        // Releases every recorded handle of the currently paired devices, each with the release
        // delay.
        disconnectAllDevices()
    }

    fun tearDownLeftConnection() {
        leftDevice { device -> disconnect(device) }
    }

    fun tearDownRightConnection() {
        rightDevice { device -> disconnect(device) }
    }

    /**
     * Only connect writes this table, so the value is the handle from the latest connect for that
     * side.
     */
    fun getClientHandle(side: Side): Int? = clientHandlePerSide[side]

    /**
     * Returns true when the condition holds for every paired device. With no paired devices the
     * list is empty and the result is true.
     */
    fun pairedDevices(condition: Device.() -> Boolean): Boolean {
        val deviceConditions = pairedDevices.map(condition)
        return !deviceConditions.contains(false)
    }

    private fun leftDevice(action: (Device) -> Unit) {
        val leftDevices = pairedDevices.filter { it.descriptor.fittingSide == HDSide.Left }
        leftDevices.forEach { action(it) }
    }

    private fun rightDevice(action: (Device) -> Unit) {
        val rightDevices = pairedDevices.filter { it.descriptor.fittingSide == HDSide.Right }
        rightDevices.forEach { action(it) }
    }

    private fun initializeConnectionState() {
        // The pair is filled in inside also, before the assignment. Observers therefore see a
        // single change from (NO_DEVICE, NO_DEVICE), or none when no device is paired.
        connectionState = ConnectionStatePair(ConnectionState.NO_DEVICE, ConnectionState.NO_DEVICE).also {
            pairedDevices.forEach { device ->
                device.doIfFittedLeft { it.left = ConnectionState.PAIRED }
                device.doIfFittedRight { it.right = ConnectionState.PAIRED }
            }
        }
    }

    private fun connectAllDevices(connectionMode: OpenOptions.ConnectionMode) {
        pairedDevices.forEach { connect(it, connectionMode) }
    }

    private fun disconnectAllDevices() {
        pairedDevices.forEach { disconnect(it) }
    }

    private fun connect(device: Device, connectionMode: OpenOptions.ConnectionMode) {
        // Any handle already stored for this serial number is overwritten without being released.
        val handle = device.requestConnection(openOptions(connectionMode), this)
        clientHandle[device.descriptor.serialNumber] = handle
        // Every fitting side other than Left is stored under Side.RIGHT.
        clientHandlePerSide[if (device.descriptor.fittingSide == HDSide.Left) Side.LEFT else Side.RIGHT] = handle
    }

    private fun disconnect(device: Device) {
        Log.d(TAG, "disconnect device " + device.descriptor.serialNumber)
        // Devices without a recorded handle are only logged. Otherwise the release is delayed by
        // releaseDelayMs, 2000 ms.
        clientHandle[device.descriptor.serialNumber]?.let {
            device.releaseConnection(it, releaseDelayMs)
            clientHandle.remove(device.descriptor.serialNumber)
        }
    }

    private fun openOptions(connectionMode: OpenOptions.ConnectionMode): OpenOptions {
        return OpenOptions(
                connectionMode,
                20,
                11,
                false,
                OpenOptions.ConnectionObject(
                        0,
                        10,
                        10,
                        OpenOptions.ConfidentialityLevel.HealthData,
                        OpenOptions.IntegrityLevel.PersistentDenialOfService),
                false,
                false,
                false)
    }

    internal fun updateLeftState(state: ConnectionState) {
        // Replaces only the left side. Observers are notified only if the resulting pair differs.
        connectionState = ConnectionStatePair(state, connectionState.right)
    }

    internal fun updateRightState(state: ConnectionState) {
        connectionState = ConnectionStatePair(connectionState.left, state)
    }

    override fun onOpenOptionsChanged(device: Device, openOptions: OpenOptions) {
    }

    override fun onConnected(device: Device) {
        Log.i(TAG, "onConnected() " + "device " + device)
        // Posting to the handler thread keeps state changes and the observer calls they trigger in
        // callback order on one thread.
        handler.post {
            device.doIfFittedLeft { updateLeftState(ConnectionState.BT_CONNECTED) }
            device.doIfFittedRight { updateRightState(ConnectionState.BT_CONNECTED) }
        }
    }

    override fun onDisconnected(device: Device, reason: DisconnectReason) {
        Log.i(TAG, "onDisconnected() device: ${device} reason: $reason")
        handler.post {
            // For any reason other than LocalTerminated, a still-recorded handle is released at
            // once with zero delay. After a local release, disconnect has already removed the
            // entry.
            if (reason != DisconnectReason.LocalTerminated) {
                clientHandle[device.descriptor.serialNumber]?.let {
                    device.releaseConnection(it, 0)
                    clientHandle.remove(device.descriptor.serialNumber)
                }
            }
            // Both sides return to PAIRED regardless of the reason. This is what lets the
            // reconnect observer in establishConnection proceed.
            device.doIfFittedLeft { updateLeftState(ConnectionState.PAIRED) }
            device.doIfFittedRight { updateRightState(ConnectionState.PAIRED) }
        }
    }

    override fun onDisconnecting(device: Device) {
        Log.i(TAG, "onDisconnecting() device: " + device)
    }

    override fun onConnecting(device: Device) {
        Log.i(TAG, "onConnecting() device: " + device)
        handler.post {
            device.doIfFittedLeft { updateLeftState(ConnectionState.CONNECTING) }
            device.doIfFittedRight { updateRightState(ConnectionState.CONNECTING) }
        }
    }

    override fun onConnectionFailed(device: Device, reason: ConnectionFailureReason) {
        Log.i(TAG, "onConnectionFailed() device: " + device + " reason: " + reason)
        // The handle is released immediately and the side is marked ERROR. The establishConnection
        // paths treat ERROR as a state they may connect from.
        handler.post {
            clientHandle[device.descriptor.serialNumber]?.let {
                device.releaseConnection(it, 0)
                clientHandle.remove(device.descriptor.serialNumber)
            }

            device.doIfFittedLeft { updateLeftState(ConnectionState.ERROR) }
            device.doIfFittedRight { updateRightState(ConnectionState.ERROR) }
        }
    }

    companion object {
        /**
         * Assigned once in initialize, on the thread that calls it, before any callback can post
         * to it.
         */
        private lateinit var handler : Handler
        private val TAG = RemoteControlConnectionManager::class.java.simpleName
        private const val releaseDelayMs = 2000L

        var rcConnectionManager: RemoteControlConnectionManager? = null

        val manager: RemoteControlConnectionManager? get() = rcConnectionManager
        /**
         * Shared statically. It is filled by connect, cleared by disconnect and the failure paths,
         * and read by toConnectionState.
         */
        internal val clientHandle = Hashtable<String, Int>()
        private val clientHandlePerSide = Hashtable<Side, Int>()

        fun initialize(mobileCoreManager: MobileCoreManager) {
            // Later calls do nothing, so the handler thread is started only once.
            if (rcConnectionManager == null) {
                HandlerThread(TAG).apply { start(); handler = Handler(looper) }
                rcConnectionManager = RemoteControlConnectionManager().apply {
                    this.mobileCoreManager = mobileCoreManager
                    initializeConnectionState()
                }
            }
        }

        /**
         * A device whose fitting side is neither Left nor Right runs neither this nor
         * doIfFittedLeft.
         */
        internal fun Device.doIfFittedRight(then: () -> Unit) {
            if (descriptor.fittingSide == HDSide.Right)
                then()
        }

        internal fun Device.doIfFittedLeft(then: () -> Unit) {
            if (descriptor.fittingSide == HDSide.Left)
                then()
        }
    }

}
