/*
 * Checks that the remote-support module, reached through its own Factory, finishes starting its
 * authentication and ends up with the same signaling URL as the app's configuration. That URL
 * points at the fixture's backend.
 */
package com.galvemex.distancesupport.model.remotesupport;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.remotesupport.model.factory.Factory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteSupportTest {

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
    public void remoteSupportGetsTheTokenAndTheConfiguration() {
        // The configuration is read only after all authentication parts report started, because it
        // is not expected to be in place before that.
        await(() -> Factory.getAuthentication().allStarted());
        assertEquals(fixture.configuration.getParameter("ESOL_SIGNALING_URL"),
                Factory.getConfiguration().getParameter("ESOL_SIGNALING_URL"));
        // The signaling URL is the backend base URL with "/signaling" appended.
        assertEquals(fixture.backend.baseUrl() + "/signaling", Factory.getConfiguration().getParameter("ESOL_SIGNALING_URL"));
    }
}
