package com.galvemex.remotecontrol.fittingstateclient.fittingstateclient

import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.OAuth2ClientCredentialsTokenConfiguration

/**
 * FittingStateClient passes the timeout and interval values unchanged to
 * PollingAwaitedResourceConfiguration.
 */
data class FittingStateClientConfiguration (
    val tokenConfiguration: OAuth2ClientCredentialsTokenConfiguration,
       // Timeout of the complete getFittingState service call
    val totalTimeout: Double,
       // Timeout of a single getFittingState service call
    val singleTimeout: Double,
       // Polling interval
    val pollingInterval: Double,
       // Url of getFittingState service
    val fittingStateUrl: String,
       // Url of event service
    val eventUrl: String,
        // Value of x api key
    val apiKey: String
    )
