package com.galvemex.remotecontrol.interfacemodel.features.roger

/**
 * Category of a Roger licence.
 */
enum class RogerLicenseCategory {
    School,
    Adult
}
