/*
 * Immutable pair of the left and right model state, each wrapped in a box; toString prints both
 * boxes.
 */
package com.galvemex.remotecontrol;

/** Model state per side; null for a side the core knows nothing of. */
public final class BinauralDeviceModelState {
    final DeviceModelStateBox leftState;
    final DeviceModelStateBox rightState;

    public BinauralDeviceModelState(DeviceModelStateBox leftState, DeviceModelStateBox rightState) {
        this.leftState = leftState;
        this.rightState = rightState;
    }

    /**
     * May return null, so check the box before reading its state.
     */
    public DeviceModelStateBox getLeftState() {
        return leftState;
    }

    public DeviceModelStateBox getRightState() {
        return rightState;
    }

    @Override
    public String toString() {
        return "BinauralDeviceModelState{" +
                "leftState=" + leftState +
                ",rightState=" + rightState +
        "}";
    }
}
