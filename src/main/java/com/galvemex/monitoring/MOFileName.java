/*
 * Names the files addressed by MOInteractorDelegate's file read and write calls.
 */
package com.galvemex.monitoring;

public enum MOFileName {

    SHAREDCLIENTDATA,

    FITTINGBLOB,

    UNKNOWN;

}
