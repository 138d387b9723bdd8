/*
 * An immutable array range made of a short start offset and a byte element count. count is signed,
 * so values above 127 read as negative.
 */
package com.galvemex.mobilecore;

/** Element range of an array object. */
public final class MCArrayContext {
    final short offset;
    final byte count;

    public MCArrayContext(short offset, byte count) {
        this.offset = offset;
        this.count = count;
    }

    public short getOffset() {
        return offset;
    }

    public byte getCount() {
        return count;
    }

    @Override
    public String toString() {
        // Prints the two fields, for example MCArrayContext{offset=4,count=2}.
        return "MCArrayContext{" + "offset=" + offset + ",count=" + count + "}";
    }
}
