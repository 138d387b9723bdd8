/*
 * Pairs a boxed streaming source type with an Integer instance number. Both are references, so
 * either may be null, and each getter hands back its field unchanged.
 */
package com.galvemex.remotecontrol;

/** Streaming source of a preset and its instance number. */
public final class StreamingSourceInfo {
    final StreamingSourceTypeBox streamingSourceType;
    /**
     * This is an Integer rather than an int, so unboxing a null instance number into an int throws
     * NullPointerException.
     */
    final Integer streamingSourceInstanceNr;

    public StreamingSourceInfo(StreamingSourceTypeBox streamingSourceType, Integer streamingSourceInstanceNr) {
        this.streamingSourceType = streamingSourceType;
        this.streamingSourceInstanceNr = streamingSourceInstanceNr;
    }

    public StreamingSourceTypeBox getStreamingSourceType() {
        return streamingSourceType;
    }

    public Integer getStreamingSourceInstanceNr() {
        return streamingSourceInstanceNr;
    }

    @Override
    public String toString() {
        return "StreamingSourceInfo{" +
                "streamingSourceType=" + streamingSourceType +
                ",streamingSourceInstanceNr=" + streamingSourceInstanceNr +
        "}";
    }
}
