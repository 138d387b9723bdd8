/*
 * Describes one changed object the device reports: its id, an optional array range and the new
 * bytes, stored in final fields.
 */
package com.galvemex.mobilecore;

/** A changed object reported by the device. */
public final class MCObjectNotification {
    final short objectId;
    final MCArrayContext arrayContext;
    final byte[] content;

    public MCObjectNotification(short objectId, MCArrayContext arrayContext, byte[] content) {
        this.objectId = objectId;
        this.arrayContext = arrayContext;
        // The array reference is stored as is, so edits to it by the sender stay visible to every
        // reader of this notification.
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
        return "MCObjectNotification{" + "objectId=" + objectId + ",arrayContext=" + arrayContext + ",content=" + content + "}";
    }
}
