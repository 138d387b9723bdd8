/*
 * Pairs both simulated aids through the shared test support and checks the result in the pairing
 * model, in the mobile core's paired list and in the analytics events (da_connect). It then
 * unpairs the left aid and checks that the removal was reported and that only serial 1801000002 is
 * left.
 */
package com.galvemex.remotesupport.model.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.RemoteSupportTestSupport.PairingRecord;
import com.galvemex.remotesupport.model.device.Device;
import com.galvemex.remotesupport.model.factory.Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Test
    public void pairsBothAidsWithTheirRendezvousIdsAndForwardsAnalyticsThenUnpairsOne() {
        RemoteSupportTestSupport support = RemoteSupportTestSupport.start();

        PairingRecord record = RemoteSupportTestSupport.pairBoth();

        assertEquals(2, Factory.getPairing().devicesSize());
        assertTrue(record.rendezvousIds.contains("rv-left"));
        assertTrue(record.rendezvousIds.contains("rv-right"));
        assertEquals(2, support.mobileCoreManager.getPairedDevices().size());
        assertTrue(support.analyticsEvents.toString(), support.analyticsEvents.contains("da_connect"));

        // The code finds the left aid at the index rv-left has in rendezvousIds, so it takes added
        // and rendezvousIds to be in the same order.
        Device left = record.added.get(record.rendezvousIds.indexOf("rv-left"));
        Factory.getPairing().unpair(left);
        // The mobile core's list is polled until it shrinks, and only then counted.
        RemoteSupportTestSupport.await(() -> support.mobileCoreManager.getPairedDevices().size() == 1);

        assertEquals(1, Factory.getPairing().devicesSize());
        assertEquals(left.getSerialNumber(), record.removed.get(0).getSerialNumber());
        assertEquals("1801000002", support.mobileCoreManager.getPairedDevices().get(0).getSerialNumber());
    }
}
