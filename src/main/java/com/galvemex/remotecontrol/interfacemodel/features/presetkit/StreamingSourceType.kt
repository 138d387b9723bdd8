package com.galvemex.remotecontrol.interfacemodel.features.presetkit

/**
 * Kind of the streaming source a preset is for.
 */
enum class StreamingSourceType {
    TV_CONNECTOR,
    A_2_DP,
    MEDIA_STREAMER,
    ROGER_ADULT_03,
    ROGER_SCHOOL_02,
    AIR_STREAM_MIC
}
