/*
 * Maps the two Roger streaming source types to the license type of the same name, and every other
 * source type gives null.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common

import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.RogerLicenseType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.StreamingSourceType

fun StreamingSourceType.toRogerLicenseType(): RogerLicenseType? =
    when (this) {
        StreamingSourceType.ROGER_ADULT_03 -> RogerLicenseType.ROGER_ADULT_03
        StreamingSourceType.ROGER_SCHOOL_02 -> RogerLicenseType.ROGER_SCHOOL_02

        else -> null
    }
