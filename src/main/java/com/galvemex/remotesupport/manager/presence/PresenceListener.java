package com.galvemex.remotesupport.manager.presence;

import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.dto.PresenceRoomStatus;

/**
 * Asynchronous results of a PresenceManager: its own state and the state of the rooms entered.
 */
public interface PresenceListener {

    void didChangeState(GeneralStatus generalStatus);

    void didChangeRoomState(PresenceRoomStatus presenceRoomStatus);
}
