/*
 * Wraps one FactoryPresetType in a final field that the constructor sets once.
 */
package com.galvemex.remotecontrol;

/** Optional factory preset type. */
public final class FactoryPresetTypeBox {
    /**
     * The constructor stores its argument unchecked, so this may itself be null, and toString then
     * prints unboxed=null.
     */
    final FactoryPresetType unboxed;

    public FactoryPresetTypeBox(FactoryPresetType unboxed) {
        this.unboxed = unboxed;
    }

    public FactoryPresetType getUnboxed() {
        return unboxed;
    }

    @Override
    public String toString() {
        return "FactoryPresetTypeBox{" +
                "unboxed=" + unboxed +
        "}";
    }
}
