package com.galvemex.mobilecore;

/** One object to read; the context is null for a whole object. */
public final class MCObjectRequest {
    final short objectId;
    final MCArrayContext arrayContext;

    public MCObjectRequest(short objectId, MCArrayContext arrayContext) {
        this.objectId = objectId;
        this.arrayContext = arrayContext;
    }

    public short getObjectId() {
        return objectId;
    }

    public MCArrayContext getArrayContext() {
        return arrayContext;
    }

    @Override
    public String toString() {
        return "MCObjectRequest{" + "objectId=" + objectId + ",arrayContext=" + arrayContext + "}";
    }
}
