package com.galvemex.distancesupport.common.dto

import java.io.Serializable

/**
 * Kept Serializable because serializing a HearingGoalTask also serializes its Questions.
 */
data class Question(
    val FeedbackType: FeedbackKind,
    val Id: String,
    val Order: Int,
    val QuestionType: QuestionKind,
    val Ratings: List<Rating>,
    val Tag: String,
    val Text: String,
) : Serializable
