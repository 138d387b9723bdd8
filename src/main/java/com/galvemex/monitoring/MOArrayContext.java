/*
 * Names a slice of an array object by a start offset and an element count, both ints stored
 * without range checks, so negative values pass through.
 */
package com.galvemex.monitoring;

/** Element range of an array object. */
public final class MOArrayContext {

    final int startOffset;
    final int count;

    public MOArrayContext(int startOffset, int count) {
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
        return "MOArrayContext{" + "startOffset=" + startOffset + ",count=" + count + "}";
    }
}
