/*
 * Shares one physical connection to a single device side among many clients, each identified by an
 * integer handle returned from requestConnection. Every client call and every bridge callback is
 * posted to one private handler thread, so the client map, the merged OpenOptions and the link
 * state change in one order. Client options are unioned into currentOpenOptions and passed to the
 * bridge by doConnect. A request that needs options the link lacks forces a disconnect and a
 * reconnect. Each client's interest decides who gets observer callbacks, who keeps the link alive
 * and who is dropped by cleanupAndReconnect, which also retries with growing delays or disconnects
 * once no clients remain.
 */
package com.galvemex.mobilecore

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.galvemex.mobilecore.ConnectionManager.ConnectionObserver
import com.galvemex.mobilecore.OpenOptions.ConnectionMode
import java.util.UUID

internal class ConnectionManagerImpl(var mobileCoreImpl: MobileCoreImpl,
                            val pairedDeviceHandle: String,
                            var descriptor: DeviceDescriptor,
                            var device: DeviceImpl,
                            internal var analyticsLogger: AnalyticsLoggerImpl) :
    ConnectionManager, MCConnectionObserver {

    /**
     * Active clients receive link callbacks. Released ones are removed by the next
     * cleanupAndReconnect. Overruled ones wait until no exclusive client remains. KeptAlive ones
     * hold the link open without callbacks until their delayed release fires.
     */
    private enum class Interest { Active, Released, Overruled, KeptAlive }

    /**
     * clientConnectionState is the state last reported to this client's observer and can differ
     * from the physical link state; an overruled client is told Disconnected while the link stays
     * up.
     */
    private data class ClientInfo(val openOptions: OpenOptions,
                                  val observer: ConnectionObserver,
                                  var interest: Interest,
                                  var clientConnectionState: ConnectionState)

    private val tag = "ConnMan"
    /**
     * Started at construction; its looper runs every posted block, so the state below is changed
     * only on this thread.
     */
    private val handlerThread : HandlerThread = HandlerThread(tag).also { it.start() }
    private val handler = Handler(handlerThread.looper)

    /**
     * Union of the options of all clients since the map was last empty; null means no clients.
     */
    private var currentOpenOptions: OpenOptions? = null
    private var currentConnectionState: ConnectionState = ConnectionState.Disconnected
    /**
     * Mode to push to the link; HighThroughput wins if any Active or KeptAlive client asks for it.
     */
    private var nextConnectionMode: ConnectionMode? = null
    /**
     * A fresh UUID per doConnect; onDisconnected reads it for the closed event, so it names the
     * attempt last started.
     */
    lateinit var connectionId: String

    /**
     * Handles start at 1 and are never reused; a denied request still consumes one.
     */
    private var nextClientHandle = 1
    /**
     * Also the backoff multiplier: onConnectSuccess resets it to 1 and each scheduled retry
     * increments it.
     */
    private var reconnectCount = 1L // 0 forces a reconnect with the merged options, see requestConnection
    private var clientInfoList = mutableMapOf<Int, ClientInfo>()

    internal val isConnected: Boolean
        get() = currentConnectionState == ConnectionState.Connected

    internal val isConnecting: Boolean
        get() = currentConnectionState == ConnectionState.Connecting

    /**
     * Disconnecting counts as down, so a request arriving during teardown starts a new connect
     * instead of waiting.
     */
    internal val isDisconnected: Boolean
        get() = currentConnectionState == ConnectionState.Disconnected ||
                currentConnectionState == ConnectionState.Disconnecting

    /////////////////////////////////////////////////////
    // ConnectionManager
    /////////////////////////////////////////////////////

    override fun requestConnection(options: OpenOptions, observer: ConnectionObserver) : Int {
        // The handle is returned at once while the work runs later on the handler thread, so only
        // the observer learns whether the request was denied.
        val clientHandle = nextClientHandle++
        handler.post {

            // always deny connection if there is an exclusive client
            if (clientInfoList.filter { e -> e.value.openOptions.exclusiveClient }.isNotEmpty()) {
                Log.i(tag, "requestConnection failed (exclusive connection)")
                // The denied client is never added to the map, so getClientConnectionState reports
                // Disconnected for its handle.
                observer.onConnectionFailed(device, ConnectionFailureReason.ExclusiveConnection)
                return@post
            }

            // add client info to list
            clientInfoList[clientHandle] = ClientInfo(options, observer, Interest.Active,
                clientConnectionState = ConnectionState.Disconnected)
            Log.i(tag, "requestConnection (Handle $clientHandle)")

            // merge client`s openOptions into our local openOptions
            if (currentOpenOptions == null) {
                currentOpenOptions = options.copy()
            }

            // possibly disconnect currently active non-exclusive clients
            if (options.exclusiveClient) {
                // The requesting client is exclusive, so the filter in overruleClients leaves it
                // Active while every other Active client is disconnected from its observer's point
                // of view.
                overruleClients()
            }

            // re-connect, including the changed openOptions, if needed
            if (!currentOpenOptions!!.includes(options)) {
                // Example: connected with options A, a client asks for B, which A does not
                // include. The options become A∪B, the link is dropped, and cleanupAndReconnect
                // reconnects once onDisconnected arrives.
                currentOpenOptions = currentOpenOptions!!.union(options)
                // if we are currently connected we need to disconnect
                // and then reconnect with the merged openOptions
                if (currentConnectionState !== ConnectionState.Disconnected) {

                    // Only the other clients are told. The new client stays Disconnected and,
                    // being Active, hears of the reconnect through onConnecting and
                    // onConnectSuccess.
                    currentConnectionState = ConnectionState.Disconnecting
                    clientInfoList.filter { e -> e.key != clientHandle &&
                            e.value.clientConnectionState != ConnectionState.Disconnected }.forEach { e ->
                        e.value.clientConnectionState = ConnectionState.Disconnecting
                        e.value.observer.onDisconnecting(device)
                    }
                    Log.i(tag, "requestConnection disconnectDevice needed b/o OpenOptions")
                    mobileCoreImpl.bridge.disconnectDevice(pairedDeviceHandle, descriptor.fittingSide.ordinal.toByte(), false)
                    // Zero makes cleanupAndReconnect reconnect even without autoReconnect, after
                    // 1000 ms. Returning below skips the autoReconnect merge and the mode change
                    // for this request.
                    reconnectCount = 0L // reconnect with the new options once disconnected
                    return@post
                }
            }
            // The flag is sticky: once any client asks for autoReconnect it stays on until the
            // merged options are reset to null.
            currentOpenOptions!!.autoReconnect = options.autoReconnect || currentOpenOptions?.autoReconnect == true

            // apply new connectionMode, if needed
            nextConnectionMode =
                if (options.connectionMode === ConnectionMode.HighThroughput)
                    // One HighThroughput request raises the mode. A Standard request leaves the
                    // current mode alone, so lowering happens only through
                    // updateNextConnectionMode.
                    ConnectionMode.HighThroughput
                else currentOpenOptions?.connectionMode
            applyNextConnectionMode()

            // connect, if needed
            if (isDisconnected) {
                currentConnectionState = ConnectionState.Connecting
                // The state is set before the bridge call, so a request posted before the bridge
                // reports back joins this attempt instead of starting another.
                doConnect(currentOpenOptions!!)
            } else {
                Log.d(tag, "requestConnection: already connected/connecting")
                // While Connecting, the new client only gets onConnecting here; onConnectSuccess
                // later reports Connected because the client is Active.
                clientInfoList[clientHandle]?.let { client ->
                    client.clientConnectionState = ConnectionState.Connecting
                    client.observer.onConnecting(device)
                    if (isConnected) {
                        client.clientConnectionState = ConnectionState.Connected
                        client.observer.onConnected(device)
                    }
                }
            }
        }
        return clientHandle
    }

    override fun releaseConnection(clientHandle: Int, releaseDelayMs: Long) {
        Log.i(tag, "releaseConnection (Handle $clientHandle) in $releaseDelayMs ms")
        handler.post {
            // update state of client
            clientInfoList[clientHandle]?.let { client ->
                client.openOptions.exclusiveClient = false
                // A nonzero delay keeps the client in the map so the link stays up; the client
                // stops receiving callbacks, which go only to Active clients.
                client.interest = if (releaseDelayMs == 0L) Interest.Released else Interest.KeptAlive
                // These steps walk the client to Disconnected. A pending connect is reported as
                // Cancelled; an established one gets onDisconnecting, then onDisconnected with
                // LocalTerminated.
                if (client.clientConnectionState === ConnectionState.Connecting) {
                    client.clientConnectionState = ConnectionState.Disconnected
                    client.observer.onConnectionFailed(device, ConnectionFailureReason.Cancelled)
                }
                if (client.clientConnectionState !== ConnectionState.Disconnecting &&
                    client.clientConnectionState !== ConnectionState.Disconnected) {
                    client.clientConnectionState = ConnectionState.Disconnecting
                    client.observer.onDisconnecting(device)
                }
                if (client.clientConnectionState !== ConnectionState.Disconnected) {
                    client.clientConnectionState = ConnectionState.Disconnected
                    client.observer.onDisconnected(device, DisconnectReason.LocalTerminated)
                }
            }
            cleanupAndReconnect()
        }

        if (releaseDelayMs != 0L) {
            // execute delayed release
            handler.postDelayed( {
                clientInfoList[clientHandle]?.let { client ->
                    client.interest = Interest.Released
                }
                cleanupAndReconnect()
            }, releaseDelayMs)
        }
    }

    override fun changeConnectionMode(clientHandle: Int, connectionMode: ConnectionMode) {
        Log.i(tag, "changeConnectionMode (Handle $clientHandle): ${connectionMode.name}")
        handler.post {
            // An unknown handle changes nothing, but the mode is still recomputed from all
            // clients.
            clientInfoList[clientHandle]?.let { client ->
                client.openOptions.connectionMode = connectionMode
            }
            updateNextConnectionMode()
            applyNextConnectionMode()
        }
    }

    override fun getClientConnectionState(clientHandle: Int?): ConnectionState {
        // Reads the map directly on the caller's thread; null and unknown handles give
        // Disconnected.
        return if (clientHandle == null) ConnectionState.Disconnected else {
            val state = clientInfoList[clientHandle]?.clientConnectionState ?: ConnectionState.Disconnected
            Log.d(tag, "getClientConnectionState (Handle $clientHandle): ${state.name}")
            state
        }
    }

    override val currentlyAppliedOpenOptions: OpenOptions?
        get() = currentOpenOptions

    /////////////////////////////////////////////////////
    // private methods
    /////////////////////////////////////////////////////

    private fun overruleClients() {
        // The filter builds a new map, so changing interests inside the loop does not alter the
        // collection being walked.
        for (client in clientInfoList.filter { e -> e.value.interest == Interest.Active &&
                !e.value.openOptions.exclusiveClient }) {

            // disconnect non-exclusive clients
            Log.d(tag, "disconnect non-exclusive clients (Handle ${client.key})")
            // Overruled clients come back when the exclusive client leaves. Clients without
            // autoReconnect are marked Released and dropped at the next cleanup.
            client.value.interest = if (client.value.openOptions.autoReconnect)
                Interest.Overruled else Interest.Released
            // Both callbacks are sent back to back with Overruled as the reason; the physical link
            // is not touched here.
            if (client.value.clientConnectionState !== ConnectionState.Disconnected) {
                client.value.clientConnectionState = ConnectionState.Disconnecting
                client.value.observer.onDisconnecting(device)
                client.value.clientConnectionState = ConnectionState.Disconnected
                client.value.observer.onDisconnected(device, DisconnectReason.Overruled)
            }
        }
    }

    private fun cleanupAndReconnect() {

        // remove released clients from list
        for (client in clientInfoList.filter { e -> e.value.interest == Interest.Released }) {
            clientInfoList.remove(client.key)
        }

        if (clientInfoList.isNotEmpty()) {
            Log.d(tag, "cleanupAndReconnect, client count: ${clientInfoList.size}")

            // if exclusive connection was dropped, re-activate waiting clients
            activateOverruledClients()
            // possibly start reconnecting
            if (isDisconnected) {
                // Retries only when a forced reconnect is pending or autoReconnect is set;
                // otherwise the remaining clients stay Disconnected until a new request arrives.
                if (reconnectCount != 0L  // 0 means a reconnect with the merged options is pending
                    && currentOpenOptions?.autoReconnect != true) {
                    // don't do reconnect logic
                    Log.i(tag, "do not reconnect")
                    return
                }

                Log.i(tag, "reconnect, Nbr: $reconnectCount")
                // The delay is 1000 + reconnectCount × 1000 ms: 1000 ms after a forced reconnect
                // (count 0), 2000 ms for the first automatic retry after a success (count 1), then
                // 3000, 4000 and so on while attempts keep failing.
                handler.postDelayed({
                    // Rechecked because requests, releases or callbacks may have run during the
                    // delay.
                    if (clientInfoList.isNotEmpty() && isDisconnected) {
                        // perhaps some clients have been removed and we must update OpenOptions from new set of clients
                        if (currentOpenOptions == null) {
                            for (client in clientInfoList.filter { e -> e.value.interest==Interest.Active }) {
                                currentOpenOptions = currentOpenOptions?.union(client.value.openOptions)
                                    ?: client.value.openOptions
                            }
                        }
                        // The link state is not set to Connecting here; it changes when the bridge
                        // calls onConnecting.
                        doConnect(currentOpenOptions!!)
                    }
                }, 1000 + reconnectCount * 1000)
                reconnectCount++
            }
            else {
                // some clients did disconnect and perhaps we need to update connectionMode
                updateNextConnectionMode()
                // The link is up or connecting, so a departing HighThroughput client may let the
                // mode drop back to Standard.
                applyNextConnectionMode()
            }
        }
        else {
            // last client disconnected and we need to disconnect physically
            Log.d(tag, "cleanupAndReconnect: no more clients")
            // The next first request seeds the merged options from its own options again;
            // nextConnectionMode is left as it is.
            currentOpenOptions = null
            if (!isDisconnected) {
                Log.i(tag, "cleanupAndReconnect: Disconnect")
                val sideValue = descriptor.fittingSide.ordinal.toByte()
                // Set before the bridge call so a request posted meanwhile treats the link as down
                // and starts a fresh connect.
                currentConnectionState = ConnectionState.Disconnecting
                mobileCoreImpl.bridge.disconnectDevice(pairedDeviceHandle, sideValue, false)
            }
        }
    }

    private fun activateOverruledClients() {
        // if exclusive connection was dropped, re-activate waiting clients
        if (clientInfoList.filter { e -> e.value.openOptions.exclusiveClient }.isEmpty()) {
            // Only the exclusive flag is cleared; other settings merged from the exclusive client
            // stay in the merged options.
            currentOpenOptions!!.exclusiveClient = false

            for (client in clientInfoList.filter { e -> e.value.interest==Interest.Overruled }) {
                client.value.interest = ConnectionManagerImpl.Interest.Active
                // If the link is down nothing is sent now; as Active clients they receive the next
                // onConnecting and onConnectSuccess.
                if (!isDisconnected) {
                    // activate clients immediately
                    client.value.clientConnectionState = ConnectionState.Connecting
                    client.value.observer.onConnecting(device)
                    if (isConnected) {
                        client.value.clientConnectionState = ConnectionState.Connected
                        client.value.observer.onConnected(device)
                    }
                }
            }
        }
    }

    private fun doConnect(options: OpenOptions) {

        Log.d(tag, "doConnect")
        // All connection-object fields come from the merged options; DeviceImpl helpers convert
        // the two levels before the bridge object is built.
        val clientId = options.connectionObject.clientId
        val serverLockTimeOut = options.connectionObject.serverLockTimeOut
        val atomicAccessTimeOut = options.connectionObject.atomicAccessTimeOut
        val confidentialityLevel = DeviceImpl.getConfidentialityLevel(options.connectionObject.confidentialityLevel)
        val integrityLevel = DeviceImpl.getIntegrityLevel(options.connectionObject.integrityLevel)

        val connectionObject = MCConnectionObject(
            clientId,
            serverLockTimeOut,
            atomicAccessTimeOut,
            confidentialityLevel,
            integrityLevel
        )
        // A new id for each attempt ties the Started event here to the da_closed event in
        // onDisconnected.
        connectionId = UUID.randomUUID().toString()
        analyticsLogger.logEvent(
            "da_connect", hashMapOf(
                Pair("Status", "Started"),
                Pair("ConnectionId", connectionId),
                Pair("Side", descriptor.fittingSide.name),
                Pair("ProductId", descriptor.productId)
            )
        )

        val sideValue = descriptor.fittingSide.ordinal.toByte()
        // A null mode stays null for the bridge; any mode other than HighThroughput maps to
        // STANDARD.
        val connectionMode = options.connectionMode?.let {
            if (it == ConnectionMode.HighThroughput)
                MCConnectionMode.HIGH_THROUGHPUT else MCConnectionMode.STANDARD }
        val totalTimeout = options.totalTimeout
        val perConnectTimeout = options.perConnectTimeout
        val forceEncryption = options.forceEncryption
        val exclusiveConnection = options.exclusiveConnection

        val openOptions = MCOpenOptions(
            connectionMode,
            totalTimeout,
            perConnectTimeout,
            forceEncryption,
            true,
            exclusiveConnection,
            connectionObject,
            connectionId )
        // Passing this as the observer routes bridge results back into onConnecting,
        // onConnectSuccess, onConnectFailed and onDisconnected below.
        mobileCoreImpl.bridge.connectDevice(pairedDeviceHandle, sideValue, openOptions, this)
    }

    private fun updateNextConnectionMode() {

        // Starts from Standard so the mode falls back once no Active or KeptAlive client wants
        // HighThroughput; Overruled and Released clients do not count.
        nextConnectionMode = ConnectionMode.Standard
        for (client in clientInfoList.filter { e ->
            e.value.interest == Interest.Active || e.value.interest == Interest.KeptAlive }) {
            if (client.value.openOptions.connectionMode == ConnectionMode.HighThroughput) {
                nextConnectionMode = ConnectionMode.HighThroughput
            }
        }
    }

    private fun applyNextConnectionMode() {
        // Skipped while Connecting. onConnectSuccess calls this again, so a mode chosen during the
        // connect is applied once the link is up.
        if (nextConnectionMode != currentOpenOptions?.connectionMode && !isConnecting) {
            // When the link is down or Disconnecting, only the options change, and doConnect uses
            // the new mode on the next connect.
            if (isDisconnected) {
                // start with the new connection mode, if we need to connect later
                Log.i(tag, "applyNextConnectionMode in disconnected state: ${nextConnectionMode?.name}")
            }
            else if (isConnected) {
                Log.i(tag, "applyNextConnectionMode: ${nextConnectionMode?.name}")
                mobileCoreImpl.bridge.changeConnectionMode(pairedDeviceHandle,
                    if (nextConnectionMode===ConnectionMode.HighThroughput)
                        MCConnectionMode.HIGH_THROUGHPUT else MCConnectionMode.STANDARD)
            }
            // Example: the link is Connected in Standard and a client switches to HighThroughput.
            // The bridge is told, the merged options now say HighThroughput, and each Active
            // client gets onOpenOptionsChanged.
            currentOpenOptions?.connectionMode = nextConnectionMode

            // inform active clients on the change of the currently applied settings
            for (client in clientInfoList.filter { e -> e.value.interest == Interest.Active }) {
                client.value.observer.onOpenOptionsChanged(device, currentOpenOptions!!)
            }
        }
    }

    ///////////////////////////////
    /// MCConnectionObserver
    ///////////////////////////////

    override fun onConnectFailed(deviceHandle: String, reason: MCConnectionFailedReason?) {
        // Each bridge callback is posted so it runs in order with client calls and touches state
        // only on the handler thread.
        handler.post {
            Log.i(tag, "onConnectFailed, reason: ${getConnectionFailedReason(reason ?: MCConnectionFailedReason.FAILED).name}")
            currentConnectionState = ConnectionState.Disconnected
            // Only Active clients are told; KeptAlive and Overruled ones keep their last reported
            // state.
            for (client in clientInfoList.filter { e -> e.value.interest == Interest.Active }) {
                client.value.clientConnectionState = ConnectionState.Disconnected
                client.value.observer.onConnectionFailed(device,
                    getConnectionFailedReason(reason ?: MCConnectionFailedReason.FAILED))
            }
            // The cleanup schedules a retry only if autoReconnect is on or a forced reconnect is
            // pending.
            cleanupAndReconnect()
        }
    }

    override fun onConnecting(deviceHandle: String) {
        handler.post {
            Log.d(tag, "onConnecting")
            currentConnectionState = ConnectionState.Connecting
            for (client in clientInfoList.filter { e -> e.value.interest == Interest.Active }) {
                client.value.clientConnectionState = ConnectionState.Connecting
                client.value.observer.onConnecting(device)
            }
        }
    }

    override fun onConnectSuccess(deviceHandle: String, mcDiscoveredDevice: MCDiscoveredDevice?) {
        handler.post {
            currentConnectionState = ConnectionState.Connected
            // Resets the backoff so the next automatic retry waits 2000 ms.
            reconnectCount = 1L
            mcDiscoveredDevice?.let {
                device.descriptor = DeviceDescriptorImpl(it)
            }
            for (client in clientInfoList.filter { e -> e.value.interest == Interest.Active }) {
                Log.i(tag, "onConnectSuccess (Handle ${client.key})")
                client.value.clientConnectionState = ConnectionState.Connected
                client.value.observer.onConnected(device)
            }
            // Applies any mode change deferred while Connecting.
            applyNextConnectionMode()
        }
    }

    override fun onDisconnected(deviceHandle: String, reason: MCDisconnectReason?) {
        handler.post {
            currentConnectionState = ConnectionState.Disconnected
            Log.i(tag, "onDisconnected")
            // Lost is "1" only for a remote termination. A null reason is logged as "0", while
            // clients are told RemoteTerminated.
            analyticsLogger.logEvent("da_closed", hashMapOf(
                Pair("ConnectionId", connectionId),
                Pair("Lost", if (reason === MCDisconnectReason.REMOTE_TERMINATED) "1" else "0"),
                Pair("TotalSend_i", device.totalSend.toString()),
                Pair("TotalRecv_i", device.totalRecv.toString())
            ))
            // Clients already told Disconnected, for example by release or overrule, are not
            // notified twice.
            for (client in clientInfoList.filter { e -> e.value.interest == Interest.Active
                    && e.value.clientConnectionState != ConnectionState.Disconnected }) {
                client.value.observer.onDisconnected(device,
                    getDisconnectReason(reason))
                client.value.clientConnectionState = ConnectionState.Disconnected
            }
            // Reconnects when a forced reconnect is pending (reconnectCount 0) or autoReconnect is
            // on; otherwise the link stays down.
            cleanupAndReconnect()
        }
    }

    private fun getConnectionFailedReason(reason: MCConnectionFailedReason?): ConnectionFailureReason {
        // A null reason maps to Failed; the other values map one to one.
        return if (reason==null) ConnectionFailureReason.Failed
        else when (reason) {
            MCConnectionFailedReason.FAILED -> ConnectionFailureReason.Failed
            MCConnectionFailedReason.CANCELLED -> ConnectionFailureReason.Cancelled
            MCConnectionFailedReason.INVALID_STATE -> ConnectionFailureReason.InvalidState
            MCConnectionFailedReason.INCOMPATIBLE_PROTOCOL -> ConnectionFailureReason.IncompatibleProtocol
            MCConnectionFailedReason.PAIRING_LOST -> ConnectionFailureReason.PairingLost
            MCConnectionFailedReason.REMOTE_PAIRING_LOST -> ConnectionFailureReason.RemotePairingLost
            MCConnectionFailedReason.BLUETOOTH_ADAPTER_TURNED_OFF -> ConnectionFailureReason.BluetoothAdapterTurnedOff
            MCConnectionFailedReason.INSUFFICIENT_APP_PERMISSIONS -> ConnectionFailureReason.InsufficientAppPermissions
            MCConnectionFailedReason.DEVICE_HEARING_SYSTEM_TYPE_CI_BIMODAL_HI -> ConnectionFailureReason.DeviceHearingSystemTypeCiBimodalHi
        }
    }

    private fun getDisconnectReason(reason: MCDisconnectReason?): DisconnectReason {
        // A null reason is reported to clients as RemoteTerminated.
        return if (reason==null) DisconnectReason.RemoteTerminated
        else when (reason) {
            MCDisconnectReason.REMOTE_TERMINATED -> DisconnectReason.RemoteTerminated
            MCDisconnectReason.LOCAL_TERMINATED -> DisconnectReason.LocalTerminated
            MCDisconnectReason.OVERRULED -> DisconnectReason.Overruled
        }
    }
}
