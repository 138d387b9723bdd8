/*
 * Holds one read result: the object id, the array range if any, and the returned bytes, all final.
 */
package com.galvemex.mobilecore;

/** One object read from the device. */
public final class MCObjectResponse {
    final short objectId;
    final MCArrayContext arrayContext;
    final byte[] content;

    public MCObjectResponse(short objectId, MCArrayContext arrayContext, byte[] content) {
        this.objectId = objectId;
        this.arrayContext = arrayContext;
        // No copy is made, so the response shares its byte array with whoever built it.
        this.content = content;
    }

    public short getObjectId() {
        return objectId;
    }

    public MCArrayContext getArrayContext() {
        return arrayContext;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MCObjectResponse{" + "objectId=" + objectId + ",arrayContext=" + arrayContext + ",content=" + content + "}";
    }
}
