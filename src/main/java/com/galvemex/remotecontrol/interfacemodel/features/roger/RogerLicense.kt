/*
 * Pairs one license status with its category; data-class equality and hashing compare both fields.
 */
package com.galvemex.remotecontrol.interfacemodel.features.roger

data class RogerLicense(

    val status: RogerLicenseStatus,

    val category: RogerLicenseCategory
)
