/*
 * Five severity levels in ascending order, from nothing critical to subversion of security
 * mechanisms.
 */
package com.galvemex.mobilecore;

public enum MCIntegrityLevel {
    NOTHING_CRITICAL,
    NON_PERSISTENT_DENIAL_OF_SERVICE,
    PERSISTENT_DENIAL_OF_SERVICE,
    BREACH_OF_MEDICAL_SAFETY,
    SUBVERSION_OF_SECURITY_MECHANISMS;

    private MCIntegrityLevel() {
    }
}
