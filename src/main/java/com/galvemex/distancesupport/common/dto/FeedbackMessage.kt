package com.galvemex.distancesupport.common.dto

/**
 * One message of the conversation about a feedback.
 */
data class FeedbackMessage(
    val id: String? = null,
    val text: String? = null,
    val sender: String? = null,
    val createdAt: String? = null,
)
