/*
 * Checks that the static connection manager, built on the simulated pair, takes both sides from
 * paired to connected and back, reporting each step to a registered observer. The observer records
 * every new state. After connecting, both sides have client handles, and after tear-down both
 * return to paired.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol

import com.galvemex.audiologicalcore.Side
import com.galvemex.mobilecore.OpenOptions
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionStatePair
import com.galvemex.remotesupport.RemoteSupportTestSupport
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteControlConnectionManagerTest {

    @Test
    fun bothSidesOfTheSimulatedPairConnectAndDisconnect() {
        val support = RemoteSupportTestSupport.start()
        RemoteSupportTestSupport.pairBoth()
        // Clearing the static before initialize keeps a manager left by an earlier test from being
        // picked up.
        RemoteControlConnectionManager.rcConnectionManager = null
        RemoteControlConnectionManager.initialize(support.mobileCoreManager)
        val manager = RemoteControlConnectionManager.manager!!
        val seen = mutableListOf<ConnectionStatePair>()
        manager.registerObserver(object : RemoteControlConnectionObserver {
            override fun onConnectionStateChanged(oldState: ConnectionStatePair, newState: ConnectionStatePair) {
                // The observer and the final check both lock on seen, so the list is never read
                // while a callback is adding to it.
                synchronized(seen) { seen += newState }
            }
        })

        manager.establishConnection(OpenOptions.ConnectionMode.Standard)
        val connected = ConnectionStatePair(ConnectionState.BT_CONNECTED, ConnectionState.BT_CONNECTED)
        RemoteSupportTestSupport.await { manager.connectionState == connected }
        assertNotNull(manager.getClientHandle(Side.LEFT))
        assertNotNull(manager.getClientHandle(Side.RIGHT))

        manager.tearDownConnection()
        val paired = ConnectionStatePair(ConnectionState.PAIRED, ConnectionState.PAIRED)
        RemoteSupportTestSupport.await { manager.connectionState == paired }
        // observers hear each change once (the pair compares by its sides)
        synchronized(seen) { assertTrue(seen.zipWithNext().none { it.first == it.second }) }
    }
}
