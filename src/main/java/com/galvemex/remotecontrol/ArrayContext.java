/*
 * Immutable pair of a start offset and a count that marks a range of an array object; both are
 * stored as given, with no range checks.
 */
package com.galvemex.remotecontrol;

/** Range of an array object. */
public final class ArrayContext {
    /**
     * Nothing checks the offset against the count or the array size.
     */
    final int startOffset;
    final int count;

    public ArrayContext(int startOffset, int count) {
        this.startOffset = startOffset;
        this.count = count;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "ArrayContext{" +
                "startOffset=" + startOffset +
                ",count=" + count +
        "}";
    }
}
