package com.galvemex.monitoring;

/** Result of an info lookup for the monitoring core: the text, or the error message. */
public final class MOStringResultOrError {

    final String result;
    final String error;

    public MOStringResultOrError(String result, String error) {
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
        return "MOStringResultOrError{" + "result=" + result + ",error=" + error + "}";
    }
}
