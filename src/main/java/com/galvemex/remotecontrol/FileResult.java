package com.galvemex.remotecontrol;

/** Contents of an embedded file, with the error that occurred while reading it. */
public final class FileResult {
    final byte[] contents;
    final ErrorCode error;

    public FileResult(byte[] contents, ErrorCode error) {
        this.contents = contents;
        this.error = error;
    }

    public byte[] getContents() {
        return contents;
    }

    public ErrorCode getError() {
        return error;
    }

    @Override
    public String toString() {
        return "FileResult{" +
                "contents=" + contents +
                ",error=" + error +
        "}";
    }
}
