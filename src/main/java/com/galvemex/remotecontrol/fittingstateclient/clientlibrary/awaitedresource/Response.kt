/*
 * Holds one resource reply, either filled by Gson from the JSON keys named in @SerializedName or
 * built from a WebResourceAccessError. PollingAwaitedResource reads resourceStatus after each GET,
 * keeping its polling loop going on RESOURCE_STATUS_CREATED or a 202 reply and stopping on
 * anything else.
 */
package com.galvemex.remotecontrol.fittingstateclient.clientlibrary.awaitedresource

import com.google.gson.annotations.SerializedName
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.WebResourceAccessError

class Response {

    @SerializedName("id")
    val id: String

    @SerializedName("resourceStatus")
    val resourceStatus: Int

    @SerializedName("timestamp")
    val timestamp: Long

    @SerializedName("binary")
    val binary: String

    @SerializedName("error")
    val error: String?

    var exception: WebResourceAccessError? = null

    constructor(id: String, resourceStatus: Int, timestamp: Long, binary: String, error: String?) {
        this.id = id
        this.resourceStatus = resourceStatus
        this.timestamp = timestamp
        this.binary = binary
        this.error = error
    }

    /**
     * Fills id and binary with empty strings and status and timestamp with 0, so an error reply
     * never counts as CREATED; error holds the exception's toString() text.
     */
    constructor(exception: WebResourceAccessError): this("",0,0,"",exception.toString()) {
        this.exception = exception
    }

    override fun toString(): String {
        return "Response{" +
                "id='" + id + '\''.toString() +
                ", resourceStatus='" + resourceStatus + '\''.toString() +
                ", timestamp='" + timestamp + '\''.toString() +
                ", binary='" + binary + '\''.toString() +
                ", error='" + error + '\''.toString() +
                '}'.toString()
    }

    companion object {
        const val RESOURCE_STATUS_CREATED = 1
        const val RESOURCE_STATUS_READY = 2
        const val RESOURCE_STATUS_ERROR = 3
    }
}
