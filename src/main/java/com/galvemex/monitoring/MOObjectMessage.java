/*
 * Carries one object for the monitoring core: an int id, an optional MOArrayContext and the
 * serialized payload bytes. The id is an int, wider than the short ids of the mobilecore object
 * types.
 */
package com.galvemex.monitoring;

/** One object read from or written to a device. */
public final class MOObjectMessage {

    final int objectId;
    final MOArrayContext context;
    final byte[] serializedObjectPayload;

    public MOObjectMessage(int objectId, MOArrayContext context, byte[] serializedObjectPayload) {
        this.objectId = objectId;
        this.context = context;
        // The payload array is stored without copying, so later caller changes show through the
        // getter.
        this.serializedObjectPayload = serializedObjectPayload;
    }

    public int getObjectId() {
        return objectId;
    }

    public MOArrayContext getContext() {
        return context;
    }

    public byte[] getSerializedObjectPayload() {
        return serializedObjectPayload;
    }

    @Override
    public String toString() {
        return "MOObjectMessage{" + "objectId=" + objectId + ",context=" + context + ",serializedObjectPayload=" + serializedObjectPayload + "}";
    }
}
