/*
 * Drives the Room presence flow against the test backend and signaling. A user token is set on the
 * authentication model, a professional client is created, and the room gets subscription sub-1
 * with an empty rendezvous list. Binding the Record observer makes instance-1 join sub-1 while the
 * room reports STARTING. The professional entering moves the room to STARTED with roomId sub-1 and
 * the professional's presence info, and leaving moves it to STOPPED.
 */
package com.galvemex.remotesupport.model.room;

import static org.junit.Assert.assertEquals;

import com.galvemex.remotesupport.Hcp;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.dto.RoomType;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.standin.backend.BackendState;
import com.galvemex.standin.backend.SignalingEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    private RemoteSupportTestSupport support;

    /**
     * initializeRoomState stores only the state and returns true. The change callback also keeps
     * the room id and info, which the assertions after STARTED read. The fields are volatile so
     * the await polls see writes made on other threads.
     */
    private static final class Record implements RoomObserver {
        volatile GeneralState state;
        volatile String roomId;
        volatile HashMap<String, String> info;

        @Override
        public boolean initializeRoomState(GeneralState generalState, String authToken, String roomId, RoomType roomType, Object payload, HashMap<String, String> info) {
            state = generalState;
            return true;
        }

        @Override
        public void didChangeRoomState(GeneralState roomState, String authenticationToken, String roomId, RoomType roomType, Object payload, HashMap<String, String> info, RemoteSupportError remoteSupportError) {
            this.state = roomState;
            this.roomId = roomId;
            this.info = info;
        }
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void presenceEntersTheRoomAndSeesTheProfessionalEnterAndLeave() throws Exception {
        support = RemoteSupportTestSupport.start().withBackend();
        Factory.getAuthentication().setToken(support.backend.state.issueToken(BackendState.USER, "anna@example.com"));
        Hcp hcp = new Hcp(support.signalingUrl(), support.backend.state.issueToken(SignalingEndpoints.HCP, "eva"));
        Room room = Factory.getRoom();
        room.setSubscriptionIds(Collections.singletonList("sub-1"));
        room.setRendezvousIds(new ArrayList<>());
        Record record = new Record();

        room.bindObserver(record);
        RemoteSupportTestSupport.await(() -> support.signaling.members("sub-1").containsKey("instance-1"));
        // Joining sub-1 alone doesn't give STARTED: until the professional enters, the state stays
        // STARTING.
        assertEquals(GeneralState.STARTING, record.state);
        hcp.enter("sub-1");
        RemoteSupportTestSupport.await(() -> record.state == GeneralState.STARTED);

        assertEquals("sub-1", record.roomId);
        // The professional's first name arrives in the info map under PRESENCE_INFO_FIRST_NAME.
        assertEquals("Eva", record.info.get("PRESENCE_INFO_FIRST_NAME"));

        hcp.leave("sub-1");
        RemoteSupportTestSupport.await(() -> record.state == GeneralState.STOPPED);
        hcp.stop();
    }
}
