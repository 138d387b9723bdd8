package com.galvemex.distancesupport.common.dto

/**
 * A subscription (invite of a hearing-care professional) as the backend lists it.
 */
data class SubscriptionInfo @JvmOverloads constructor(
    val subscriptionId: String,
    val hcpName: String? = null,
    val starred: Boolean = false,
)
