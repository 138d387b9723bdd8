/*
 * Two connection modes a caller passes to MCBridge.changeConnectionMode.
 */
package com.galvemex.mobilecore;

public enum MCConnectionMode {
    STANDARD,
    HIGH_THROUGHPUT;

    private MCConnectionMode() {
    }
}
