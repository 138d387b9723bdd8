/*
 * Holds the settings for requesting an OAuth2 client-credentials token: token server URL, client
 * identifier and secret, requested scopes and a timeout.
 */
package com.galvemex.remotecontrol.fittingstateclient.clientlibrary

data class OAuth2ClientCredentialsTokenConfiguration(val timeout: Double,
                                                     val tokenServerUrl: String,
                                                     val clientId: String,
                                                     val clientSecret: String,
                                                     val scopes: String)
