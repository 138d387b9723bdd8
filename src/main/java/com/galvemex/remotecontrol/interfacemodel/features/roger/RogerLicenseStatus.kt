/*
 * Lists five license states; declaration order fixes each constant's ordinal and compareTo
 * ordering.
 */
package com.galvemex.remotecontrol.interfacemodel.features.roger

enum class RogerLicenseStatus {
    NotInstalled,
    Installed,
    Locked,
    Booked,
    Pending
}
