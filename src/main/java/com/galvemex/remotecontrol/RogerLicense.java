/*
 * Pairs a licence category with its status, both enum values stored as given. The class rules out
 * no combination, so, for example, SCHOOL_02 may appear with NOT_INSTALLED or LOCKED.
 */
package com.galvemex.remotecontrol;

/** A Roger licence installed on a hearing device. */
public final class RogerLicense {
    final RogerLicenseCategory category;
    final RogerLicenseStatus status;

    public RogerLicense(RogerLicenseCategory category, RogerLicenseStatus status) {
        this.category = category;
        this.status = status;
    }

    public RogerLicenseCategory getCategory() {
        return category;
    }

    public RogerLicenseStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "RogerLicense{" +
                "category=" + category +
                ",status=" + status +
        "}";
    }
}
