/*
 * Immutable pairing of a manager's lifecycle state with an optional error; the one-argument
 * constructor stores a null error.
 */
package com.galvemex.remotesupport.common.dto;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

/**
 * State of a manager, with the error that came with it (null when none).
 */
public class GeneralStatus {

    public enum GeneralState {
        STOPPED,
        STARTING,
        STARTED,
        STOPPING
    }

    private final GeneralState state;
    private final RemoteSupportError error;

    public GeneralStatus(GeneralState state) {
        this(state, null);
    }

    public GeneralStatus(GeneralState state, RemoteSupportError error) {
        this.state = state;
        this.error = error;
    }

    public GeneralState getState() {
        return state;
    }

    public RemoteSupportError getError() {
        return error;
    }

    @Override
    public String toString() {
        // String concatenation turns a null error into the text null, so a status without an error
        // prints error='null'.
        return "GeneralStatus{state=" + state + ", error='" + error + "'}";
    }
}
