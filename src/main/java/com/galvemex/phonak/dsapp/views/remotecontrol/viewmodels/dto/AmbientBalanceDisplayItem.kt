/*
 * Pairs an ambient balance adjustment with an optional streaming source and an optional Float
 * listener that is null by default.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

import com.galvemex.remotecontrol.interfacemodel.features.presetkit.StreamingSourceType

data class AmbientBalanceDisplayItem (
    val value: AdjustmentValue,
    val streamingSourceType: StreamingSourceType?,
    val listener: ((Float) -> Unit)? = null
)
