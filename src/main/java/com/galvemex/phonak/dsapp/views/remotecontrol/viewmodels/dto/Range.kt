package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto

/**
 * A closed value range of a slider, split into [steps] steps.
 */
data class Range<T>(val min: T, val max: T, val steps: Int)
