package com.galvemex.distancesupport.manager.uploader;

import android.os.Bundle;

import com.galvemex.remotesupport.common.dto.PairedDevice;

import java.util.List;
import java.util.Map;

/**
 * Queues event reports and sends them to the uploader backend.
 */
public interface UploadManager {

    enum UploadType {
        HiState,
        WearingTime,
        ActivityLog
    }

    /**
     * Which id, if any, is added to the identification of an uploaded hearing-aid state.
     */
    enum HiStateId {
        NONE,
        HEARING_DIARY_FEEDBACK_ID,
        EXPLORATION_PERIOD_TASK_ID
    }

    void addListener(UploadManagerListener listener);

    void enqueue(UploadType uploadType, String id, HiStateId hiStateId,
                 Map<String, PairedDevice> pairedDevices, Map<String, String> objectsRead);

    void enqueueRemoteControlEvent(Map<String, PairedDevice> pairedDevices, List<Bundle> remoteControlBundles);

    /**
     * Sends the queued reports with the given settings and token.
     */
    void update(Map<String, Object> settings, String authenticationToken);

    void reset();
}
