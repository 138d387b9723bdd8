/*
 * One answer option of a question, decoded by Gson; isSelected holds the selection state as
 * received in the JSON.
 */
package com.galvemex.distancesupport.common.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Rating(
    @SerializedName("Id") val id: String,
    @SerializedName("Tag") val tag: String,
    @SerializedName("Text") val text: String,
    @SerializedName("Type") val type: RatingKind,
    @SerializedName("IsSelected") val isSelected: Boolean,
) : Serializable
