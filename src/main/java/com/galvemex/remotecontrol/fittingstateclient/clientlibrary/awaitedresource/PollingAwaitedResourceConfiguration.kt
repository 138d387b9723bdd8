package com.galvemex.remotecontrol.fittingstateclient.clientlibrary.awaitedresource

/**
 * @param totalTimeout
 * maximum time in seconds to wait for a resource to become available
 * @param singleTimeout
 * maximum time in seconds to wait for the retrieval of a single web resource representation from
 * the target
 * @param pollingInterval
 * interval in seconds between one request to see if the resource is available and the next
 * request
 * @param resourceContainerUrl Identifier of the resource in the container that will be created
 */


data class PollingAwaitedResourceConfiguration(
        val totalTimeout: Double,
        val singleTimeout: Double,
        val pollingInterval: Double,
        val resourceContainerUrl: String,
        val apiKey: String)
