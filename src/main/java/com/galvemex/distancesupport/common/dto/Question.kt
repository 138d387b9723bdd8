/*
 * One question of a goal task, decoded by Gson, listing its answer options as Rating records.
 */
package com.galvemex.distancesupport.common.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Question(
    @SerializedName("FeedbackType") val feedbackType: FeedbackKind,
    @SerializedName("Id") val id: String,
    @SerializedName("Order") val order: Int,
    @SerializedName("QuestionType") val questionType: QuestionKind,
    @SerializedName("Ratings") val ratings: List<Rating>,
    @SerializedName("Tag") val tag: String,
    @SerializedName("Text") val text: String,
) : Serializable
