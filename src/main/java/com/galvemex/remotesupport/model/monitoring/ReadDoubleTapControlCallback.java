package com.galvemex.remotesupport.model.monitoring;

import com.galvemex.remotesupport.common.dto.DoubleTapControl;

import java.util.Map;

/**
 * Double tap control per hearing device serial number.
 */
public interface ReadDoubleTapControlCallback extends MonitoringCallback {

    void readDoubleTapControlCompleted(Map<String, DoubleTapControl> responses);
}
