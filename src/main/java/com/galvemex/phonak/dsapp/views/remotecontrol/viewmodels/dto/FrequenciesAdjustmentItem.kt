package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

/**
 * The bass, middle and treble values and the functions that send each moved value down.
 */
data class FrequenciesAdjustmentItem(
    val bass: AdjustmentValue?,
    val middle: AdjustmentValue?,
    val treble: AdjustmentValue?,
    val propagateFunctionBass: (Float) -> Unit,
    val propagateFunctionMiddle: (Float) -> Unit,
    val propagateFunctionTreble: (Float) -> Unit
) {
    val bassLevel get() = bass
    val middleLevel get() = middle
    val trebleLevel get() = treble
    val bassChangeListener get() = propagateFunctionBass
    val middleChangeListener get() = propagateFunctionMiddle
    val trebleChangeListener get() = propagateFunctionTreble
}
