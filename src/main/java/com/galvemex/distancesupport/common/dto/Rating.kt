package com.galvemex.distancesupport.common.dto

import java.io.Serializable

/**
 * Kept Serializable because each Question serializes its Ratings; Type must serialize too.
 */
data class Rating(
    val Id: String,
    val Tag: String,
    val Text: String,
    val Type: RatingKind,
    val IsSelected: Boolean,
) : Serializable
