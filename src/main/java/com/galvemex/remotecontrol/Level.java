/*
 * Holds one modifier level as four doubles and an int step count, all final and set once by the
 * constructor.
 */
package com.galvemex.remotecontrol;

/** A modifier level: current value, its range, the number of steps in it and the nominal value. */
public final class Level {
    final double value;
    final double minValue;
    final double maxValue;
    final int numSteps;
    final double nominalValue;

    /**
     * The five arguments are stored as given, with no range checks, in the order value, min, max,
     * steps, nominal; the four doubles share a type, so two swapped arguments still compile.
     */
    public Level(double value, double minValue, double maxValue, int numSteps, double nominalValue) {
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.numSteps = numSteps;
        this.nominalValue = nominalValue;
    }

    public double getValue() {
        return value;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public int getNumSteps() {
        return numSteps;
    }

    public double getNominalValue() {
        return nominalValue;
    }

    @Override
    public String toString() {
        // Each double is printed with Java's default formatting, so a value of 3 shows as 3.0.
        return "Level{" +
                "value=" + value +
                ",minValue=" + minValue +
                ",maxValue=" + maxValue +
                ",numSteps=" + numSteps +
                ",nominalValue=" + nominalValue +
        "}";
    }
}
