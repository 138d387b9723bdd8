package com.galvemex.mobilecore;

/** Looks up product info items (text) for the core. */
public interface InfoAccessPoint {
    StringResultOrError getInfoItemString(String productKey, String productVersion, String itemKey);
}
