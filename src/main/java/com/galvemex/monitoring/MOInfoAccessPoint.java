package com.galvemex.monitoring;

/** Looks up product info items (text) for the monitoring core. */
public abstract class MOInfoAccessPoint {
    public abstract MOStringResultOrError getInfoItemString(String productKey, String productVersion, String itemKey);
}
