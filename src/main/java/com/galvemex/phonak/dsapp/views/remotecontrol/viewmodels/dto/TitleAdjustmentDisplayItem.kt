/*
 * Carries only a subtitle string and no other fields.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

data class TitleAdjustmentDisplayItem(val subtitle: String)
