package com.galvemex.mobilecore;

/** Result of an info lookup: the text, or the error message. */
public final class StringResultOrError {
    final String result;
    final String error;

    public StringResultOrError(String result, String error) {
        this.result = result;
        this.error = error;
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "StringResultOrError{" + "result=" + result + ",error=" + error + "}";
    }
}
