package com.galvemex.remotecontrol;

/** Status of a Roger licence. */
public enum RogerLicenseStatus {
    NOT_INSTALLED,
    INSTALLED,
    LOCKED,
    BOOKED,
    ;
}
