/*
 * Builds fitting-state clients from the configuration held by the wrapped WebApiClientAccess. Each
 * create call makes a new OAuth2 client-credentials token provider from that configuration's
 * tokenConfiguration and passes it, with the configuration, to the new client, so clients never
 * share a provider.
 */
package com.galvemex.remotecontrol.adapters

import com.galvemex.remotecontrol.FittingStateClientFactory
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider.OAuth2ClientCredentialsTokenProvider
import com.galvemex.remotecontrol.fittingstateclient.fittingstateclient.FittingStateClient
import com.galvemex.remotecontrol.fittingstateclient.stateupload.BusinessStateUploadClient
import com.galvemex.remotecontrol.requiredinterface.WebApiClientAccess

class FittingStateClientFactoryAdapter(private val adaptee : WebApiClientAccess): FittingStateClientFactory {
    /**
     * Not an override, so callers reach it only through this concrete type.
     */
    fun createBusinessStateUploadClient(): BusinessStateUploadClient {
        val provider = OAuth2ClientCredentialsTokenProvider(adaptee.configuration.tokenConfiguration)
        return BusinessStateUploadClient(adaptee.configuration, provider)
    }

    override fun createFittingStateClient(): FittingStateClient {
        val provider = OAuth2ClientCredentialsTokenProvider(adaptee.configuration.tokenConfiguration)
        return FittingStateClient(adaptee.configuration, provider)
    }
}
