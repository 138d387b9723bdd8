package com.galvemex.remotesupport.model.remotesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
    public void acceptedCallReachesTheConferenceAndTheFittingGetsTheDevices() throws Exception {
        Record record = call(null);
        RemoteSupportTestSupport.await(() -> support.signaling.members("sub-1").containsKey("instance-1"));
        hcp.enter("sub-1");
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.CALLING_HCP));
        assertEquals("Eva", record.status.getHcpInfo().getFirstName());

        Factory.getRemoteSupportService().acceptHcpWithView(new FrameLayout(RuntimeEnvironment.getApplication()));
        RemoteSupportTestSupport.await(() -> hcp.find("type", "offer") != null);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "answer");
        answer.addProperty("sdp", "v=0\r\nm=audio 48000/2\r\n");
        hcp.send(answer);
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.CONFERENCE));

        RemoteSupportTestSupport.await(() -> hcp.find("event", "devices") != null);
        assertEquals(2, hcp.find("event", "devices").getAsJsonArray("devices").size());
        Factory.getRemoteSupportService().setBatteryStatus(0.5);
        RemoteSupportTestSupport.await(() -> hcp.find("type", "connectionInfo") != null);
        assertEquals(0.5, hcp.find("type", "connectionInfo").get("batteryStatus").getAsDouble(), 0);
    }

    @Test
    public void professionalLeavingEndsTheCallAndANewCallCanStart() throws Exception {
        Record record = call(null);
        RemoteSupportTestSupport.await(() -> support.signaling.members("sub-1").containsKey("instance-1"));
        hcp.enter("sub-1");
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.CALLING_HCP));

        hcp.leave("sub-1");
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.STOPPED));
        assertNull(record.status.getHcpInfo());

        // a new call with new ids (the ids of the first call are fixed-size lists)
        Factory.getRemoteSupportService().stop();
        Factory.getRemoteSupportService().startWithIds(Collections.singletonList("rv-left"), Collections.singletonList("sub-1"));
        hcp.enter("sub-1");
        RemoteSupportTestSupport.await(() -> record.is(RemoteSupportState.CALLING_HCP));
    }

    @Test
    public void tokenTheBackendDoesNotHoldStopsWithAnError() throws Exception {
        Record record = call("not-issued");

        RemoteSupportTestSupport.await(() -> record.error != null);

        assertEquals(RemoteSupportState.STOPPED, record.status.getState());
        assertNotNull(record.error.getErrorMsg());
    }
}
