package com.galvemex.remotesupport.model.monitoring;

import com.galvemex.remotesupport.common.dto.HfpSupportWideBandSpeech;

import java.util.Map;

/**
 * Wide band speech setting per hearing device serial number.
 */
public interface ReadHfpSupportWideBandSpeechCallback extends MonitoringCallback {

    void readHfpSupportWideBandSpeechCompleted(Map<String, HfpSupportWideBandSpeech> responses);
}
