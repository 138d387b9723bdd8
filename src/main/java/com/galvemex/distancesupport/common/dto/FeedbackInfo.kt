package com.galvemex.distancesupport.common.dto

/**
 * One hearing-diary feedback as the e-monitor backend keeps it; the id is given by the backend.
 */
data class FeedbackInfo(
    val id: String? = null,
    val relationshipId: String? = null,
    val topic: String? = null,
    val situation: String? = null,
    val rating: String? = null,
    val createdAt: String? = null,
)
