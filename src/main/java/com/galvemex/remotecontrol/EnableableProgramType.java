package com.galvemex.remotecontrol;

/** A program type for which persisted modifications can be enabled. */
public final class EnableableProgramType {
    final ProgramType programType;

    public EnableableProgramType(ProgramType programType) {
        this.programType = programType;
    }

    public ProgramType getProgramType() {
        return programType;
    }

    @Override
    public String toString() {
        return "EnableableProgramType{" +
                "programType=" + programType +
        "}";
    }
}
