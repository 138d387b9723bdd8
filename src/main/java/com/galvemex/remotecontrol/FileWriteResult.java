package com.galvemex.remotecontrol;

/** Outcome of a file write to a hearing device; failure is null on success. */
public final class FileWriteResult {
    final CommunicationFailure failure;

    public FileWriteResult(CommunicationFailure failure) {
        this.failure = failure;
    }

    public CommunicationFailure getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        return "FileWriteResult{" +
                "failure=" + failure +
        "}";
    }
}
