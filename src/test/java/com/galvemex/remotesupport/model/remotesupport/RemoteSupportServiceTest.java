/*
 * Runs remote support calls against the test support's backend and signaling, with a professional
 * client (Hcp). call() does the shared setup in this order: start with a backend, pair both aids,
 * connect the professional with a token issued for eva, register a Record observer, set the user
 * token, and start the service with rendezvous id rv-left and subscription sub-1. Each test then
 * follows the observer's status. Accepting the call ends on a licence error, the professional
 * leaving stops the call, and a token the backend never issued stops it with an error.
 */
package com.galvemex.remotesupport.model.remotesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.galvemex.remotesupport.Hcp;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.standin.backend.BackendState;
import com.galvemex.standin.backend.SignalingEndpoints;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RemoteSupportServiceTest {

    private RemoteSupportTestSupport support;
    private Hcp hcp;

    /**
     * Keeps the latest status and the latest non-null error. The fields are volatile so that the
     * await polls on the test thread see values written on any other thread.
     */
    private static final class Record implements RemoteSupportObserver {
        volatile RemoteSupportStatus status;
        volatile RemoteSupportError error;

        @Override
        public boolean initializeRemoteSupportStatus(RemoteSupportStatus status) {
            this.status = status;
            return true;
        }

        @Override
        public void didChangeRemoteSupportStatus(RemoteSupportStatus status, RemoteSupportError error) {
            this.status = status;
            // A status change without an error leaves an earlier error in place, so a later update
            // can't undo what a test waiting on error != null has seen.
            if (error != null) {
                this.error = error;
            }
        }

        boolean is(RemoteSupportState state) {
            return status != null && status.getState() == state;
        }
    }

    @After
    public void tearDown() {
        // hcp stays null when call() throws before creating it.
        if (hcp != null) {
            hcp.stop();
        }
        support.stop();
    }

    private Record call(String token) throws Exception {
        support = RemoteSupportTestSupport.start().withBackend();
        RemoteSupportTestSupport.pairBoth();
        hcp = new Hcp(support.signalingUrl(), support.backend.state.issueToken(SignalingEndpoints.HCP, "eva"));
        RemoteSupportService service = Factory.getRemoteSupportService();
        Record record = new Record();
        service.registerObserver(record);
        service.setToken(token != null ? token : support.backend.state.issueToken(BackendState.USER, "anna@example.com"));
        service.startWithIds(Collections.singletonList("rv-left"), Collections.singletonList("sub-1"));
        return record;
    }

    @Test
    public void acceptedCallStopsAtTheConferenceLibrarysLicenceCheck() throws Exception {
        Record record = call(null);
        RemoteSupportTestSupport.await(() -> support.signaling.members("sub-1").containsKey("instance-1"));
        hcp.enter("sub-1");
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.CALLING_HCP));
        assertEquals("Eva", record.status.getHcpInfo().getFirstName());

        // no licence key is valid for the conference library's stand-in: the call can't become a conference
        Factory.getRemoteSupportService().acceptHcpWithView(new FrameLayout(RuntimeEnvironment.getApplication()));
        RemoteSupportTestSupport.await(() -> record.error != null);
        assertTrue(record.error.getErrorMsg().contains("Licence"));
        // The licence failure has to come before any offer, so the professional's client must hold
        // no message of type offer.
        assertNull(hcp.find("type", "offer"));
    }

    @Test
    public void professionalLeavingEndsTheCall() throws Exception {
        Record record = call(null);
        RemoteSupportTestSupport.await(() -> support.signaling.members("sub-1").containsKey("instance-1"));
        hcp.enter("sub-1");
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.CALLING_HCP));

        hcp.leave("sub-1");
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.STOPPED));
        // Once the professional has left, the status carries no professional info.
        assertNull(record.status.getHcpInfo());
    }

    @Test
    public void tokenTheBackendDoesNotHoldStopsWithAnError() throws Exception {
        Record record = call("not-issued");

        RemoteSupportTestSupport.await(() -> record.error != null);

        assertEquals(RemoteSupportState.STOPPED, record.status.getState());
        assertNotNull(record.error.getErrorMsg());
    }
}
