package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

import androidx.annotation.DrawableRes

/**
 * A program as the program list shows it; [index] is its place in that list.
 */
data class Preset(
    val id: Int,
    val index: Int,
    val type: PresetType,
    val displayName: String,
    val originalName: String,
    var rogerLicenseStatusLeft: String?,
    var rogerLicenseStatusRight: String?,
    val rogerLicenseType: RogerLicenseType?,
    @DrawableRes val image: Int?
)
