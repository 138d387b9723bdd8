/*
 * Holds an immutable pair of a Side value and an int client handle. Lists of these are what
 * initializeRemoteControlComponentAsync receives.
 */
package com.galvemex.remotecontrol;

/** Side information with client handle */
final public class SideBox {
    /**
     * Package-private and final; it is set only by the constructor, with no null check.
     */
    final Side unboxed;

    final int clientHandle;

    public SideBox(Side unboxed, int clientHandle) {
        this.unboxed = unboxed;
        this.clientHandle = clientHandle;
    }

    public Side getUnboxed() {
        return this.unboxed;
    }

    public int getClientHandle() {
        return this.clientHandle;
    }

    @Override
    public String toString() {
        return "SideBox{" +
                "unboxed=" + this.unboxed +
                "," + "clientHandle=" + this.clientHandle +
        "}";
    }
}
