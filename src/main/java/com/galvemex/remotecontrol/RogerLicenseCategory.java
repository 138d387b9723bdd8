package com.galvemex.remotecontrol;

/** Category of a Roger licence. */
public enum RogerLicenseCategory {
    SCHOOL_02,
    ADULT_03,
    ;
}
