/*
 * Immutable pair of boxed integers for left and right, where null means that side has no value.
 */
package com.galvemex.remotecontrol;

/** An optional integer per side. */
public final class BinauralOptionalInteger {
    final Integer leftValue;
    final Integer rightValue;

    public BinauralOptionalInteger(Integer leftValue, Integer rightValue) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;
    }

    /**
     * Unboxing the result to int throws NullPointerException when this side has no value.
     */
    public Integer getLeftValue() {
        return leftValue;
    }

    public Integer getRightValue() {
        return rightValue;
    }

    @Override
    public String toString() {
        return "BinauralOptionalInteger{" +
                "leftValue=" + leftValue +
                ",rightValue=" + rightValue +
        "}";
    }
}
