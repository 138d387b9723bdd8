/*
 * The two license kinds; each has a string in StringResources.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

enum class RogerLicenseType { ROGER_ADULT_03, ROGER_SCHOOL_02 }
