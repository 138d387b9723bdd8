/*
 * Carries an object id, an optional array range and the bytes to write, all final and set once by
 * the constructor.
 */
package com.galvemex.mobilecore;

/** One object to write to the device. */
public final class MCObjectMessage {
    final short objectId;
    final MCArrayContext arrayContext;
    final byte[] content;

    public MCObjectMessage(short objectId, MCArrayContext arrayContext, byte[] content) {
        this.objectId = objectId;
        this.arrayContext = arrayContext;
        // The array is kept, not copied, so later changes by the caller show through getContent.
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
        // String concatenation prints a byte array as its type and identity hash, not its bytes.
        return "MCObjectMessage{" + "objectId=" + objectId + ",arrayContext=" + arrayContext + ",content=" + content + "}";
    }
}
