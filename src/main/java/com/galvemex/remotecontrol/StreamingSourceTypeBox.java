/*
 * Wraps one StreamingSourceType in a final field set by the constructor; StreamingSourceInfo holds
 * its type through this box rather than the bare enum.
 */
package com.galvemex.remotecontrol;

/** Optional streaming source type. */
public final class StreamingSourceTypeBox {
    final StreamingSourceType unboxed;

    public StreamingSourceTypeBox(StreamingSourceType unboxed) {
        this.unboxed = unboxed;
    }

    public StreamingSourceType getUnboxed() {
        return unboxed;
    }

    @Override
    public String toString() {
        return "StreamingSourceTypeBox{" +
                "unboxed=" + unboxed +
        "}";
    }
}
