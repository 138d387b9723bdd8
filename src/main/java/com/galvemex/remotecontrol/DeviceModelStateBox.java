/*
 * Wraps one DeviceModelState so it can travel as an optional value: a null box means there is no
 * state.
 */
package com.galvemex.remotecontrol;

/** Optional device model state. */
public final class DeviceModelStateBox {
    final DeviceModelState unboxed;

    public DeviceModelStateBox(DeviceModelState unboxed) {
        this.unboxed = unboxed;
    }

    public DeviceModelState getUnboxed() {
        return unboxed;
    }

    @Override
    public String toString() {
        return "DeviceModelStateBox{" +
                "unboxed=" + unboxed +
        "}";
    }
}
