/*
 * Names one object to read by its int id, together with an ArrayContext. Both are final and stored
 * as given, and toString prints the context through its own toString.
 */
package com.galvemex.remotecontrol;

/** Request to read one object, optionally a range of it. */
public final class ReadObjectRequest {
    final int objectId;
    final ArrayContext context;

    public ReadObjectRequest(int objectId, ArrayContext context) {
        this.objectId = objectId;
        this.context = context;
    }

    public int getObjectId() {
        return objectId;
    }

    public ArrayContext getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "ReadObjectRequest{" +
                "objectId=" + objectId +
                ",context=" + context +
        "}";
    }
}
