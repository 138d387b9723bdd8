package com.galvemex.remotecontrol;

/**
 * Program instance returned by remote control,
 * which is identified by the unique type used by the HD, and a reference key being unique within the fitting.
 */
public final class ProgramInstanceKey {

    /** Program type, which is unique also across several connected hearing devices. */
    final ProgramType programType;

    /** Unique id of the given program instance. */
    final short instanceKey;

    /**
     * instanceKey is a short, limited to -32768..32767. There is no equals or hashCode, so compare
     * programType and instanceKey field by field.
     */
    public ProgramInstanceKey(ProgramType programType, short instanceKey) {
        this.programType = programType;
        this.instanceKey = instanceKey;
    }

    /** Program type, which is unique also across several connected hearing devices. */
    public ProgramType getProgramType() {
        return programType;
    }

    /** Unique id of the given program instance. */
    public short getInstanceKey() {
        return instanceKey;
    }

    @Override
    public String toString() {
        return "ProgramInstanceKey{" +
                "programType=" + programType + "," +
                "instanceKey=" + instanceKey +
                "}";
    }
}
