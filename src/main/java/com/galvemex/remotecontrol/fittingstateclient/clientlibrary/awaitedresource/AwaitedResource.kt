package com.galvemex.remotecontrol.fittingstateclient.clientlibrary.awaitedresource

import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider.TokenProvider
import org.json.JSONObject

/**
 * A web resource that is created by one request and fetched once it is ready.
 */
interface AwaitedResource {
    fun createAndAwait(params: JSONObject, token: String): Response

    fun createAndAwait(params: JSONObject, token: String, callback: (Response) -> Unit)

    fun createAndAwait(params: JSONObject, tokenProvider: TokenProvider): Response

    fun createAndAwait(params: JSONObject, tokenProvider: TokenProvider, callback: (Response) -> Unit)
}
