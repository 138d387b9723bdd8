/*
 * Wraps one SoundType in a final field, set once by the constructor, so the wrapper can be passed
 * where the type is optional.
 */
package com.galvemex.remotecontrol;

/** Optional sound type. */
public final class SoundTypeBox {
    final SoundType unboxed;

    public SoundTypeBox(SoundType unboxed) {
        this.unboxed = unboxed;
    }

    public SoundType getUnboxed() {
        return unboxed;
    }

    @Override
    public String toString() {
        return "SoundTypeBox{" +
                "unboxed=" + unboxed +
        "}";
    }
}
