package com.galvemex.remotecontrol;

/** Contents of a file read from a hearing device; failure is null on success. */
public final class FileReadResult {
    final byte[] data;
    final CommunicationFailure failure;

    public FileReadResult(byte[] data, CommunicationFailure failure) {
        this.data = data;
        this.failure = failure;
    }

    public byte[] getData() {
        return data;
    }

    public CommunicationFailure getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        return "FileReadResult{" +
                "data=" + data +
                ",failure=" + failure +
        "}";
    }
}
