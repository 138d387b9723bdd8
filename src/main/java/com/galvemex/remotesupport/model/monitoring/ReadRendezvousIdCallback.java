package com.galvemex.remotesupport.model.monitoring;

import com.galvemex.remotesupport.common.dto.RendezvousIdRead;

import java.util.Map;

/**
 * Rendezvous id per hearing device serial number.
 */
public interface ReadRendezvousIdCallback extends MonitoringCallback {

    void readRendezvousIdCompleted(Map<String, RendezvousIdRead> responses);
}
