/*
 * Checks that pairing both hearing aids caches their rendezvous ids and registers a pairing for
 * the app with the backend. fetchSubscriptionIds then returns those ids together with an empty
 * subscription list.
 */
package com.galvemex.distancesupport.model.rendezvous;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.setup.SetupInteractor;
import com.galvemex.distancesupport.model.setup.SetupProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RendezvousTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void pairedAidsGiveTheirRendezvousIdsAndThePairingReachesTheBackend() {
        // Pairs the left and right simulated aids through the fixture's static helper.
        DistanceSupportFixture.pairBoth();
        // each paired aid's rendezvous id is cached and sent as the pairing of the app
        await(() -> fixture.backend.state.pairings.containsKey("dsapp"));
        // Once the backend holds the pairing, the setup progress must also report a cached
        // rendezvous id.
        assertTrue(SetupProgress.hasRendezvousId());

        List<String> rendezvousIds = new ArrayList<>();
        List<String> subscriptionIds = new ArrayList<>();
        MyPhonakError[] result = new MyPhonakError[1];
        boolean[] done = new boolean[1];
        // The callback delivers subscription ids, rendezvous ids and an error in that order; the
        // flag is set last so the waiting test reads complete lists.
        SetupInteractor.getInstance().fetchSubscriptionIds(fixture.context, (subscriptions, rendezvous, error) -> {
            subscriptionIds.addAll(subscriptions);
            rendezvousIds.addAll(rendezvous);
            result[0] = error;
            done[0] = true;
        });
        await(() -> done[0]);
        assertNull(result[0]);
        // No invite was added in this test, so the account has no subscriptions.
        assertTrue(subscriptionIds.isEmpty());
        // Sorting by natural order makes the comparison independent of the order in which the
        // aids' ids were collected.
        rendezvousIds.sort(null);
        assertEquals(Arrays.asList("rv-left", "rv-right"), rendezvousIds);
    }
}
