package com.galvemex.distancesupport.common.dto

/**
 * The subscription accepted before sign-in, and the account it belongs to if known.
 */
data class SubscriptionAccountInfo(
    val subscriptionId: String,
    val email: String? = null,
)
