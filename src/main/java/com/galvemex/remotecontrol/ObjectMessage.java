/*
 * Carries one object's int id, an ArrayContext and its serialized bytes. The constructor keeps the
 * array reference it is given, so later writes to that array show through
 * getSerializedObjectPayload.
 */
package com.galvemex.remotecontrol;

/** One serialized object, read from or written to a hearing device. */
public final class ObjectMessage {
    final int objectId;
    final ArrayContext context;
    final byte[] serializedObjectPayload;

    public ObjectMessage(int objectId, ArrayContext context, byte[] serializedObjectPayload) {
        this.objectId = objectId;
        this.context = context;
        this.serializedObjectPayload = serializedObjectPayload;
    }

    public int getObjectId() {
        return objectId;
    }

    public ArrayContext getContext() {
        return context;
    }

    public byte[] getSerializedObjectPayload() {
        return serializedObjectPayload;
    }

    @Override
    public String toString() {
        // The payload is concatenated as an array, so toString shows the array's type and identity
        // hash, not its bytes.
        return "ObjectMessage{" +
                "objectId=" + objectId +
                ",context=" + context +
                ",serializedObjectPayload=" + serializedObjectPayload +
        "}";
    }
}
