/*
 * Defines reading objects from a device: `read` takes a batch of requests and returns the
 * responses plus an optional failure reason, and observers can hear when a read starts and ends.
 */
package com.galvemex.mobilecore

interface ObjectReader {

    interface Observer {
        fun onObjectReadStart(specs: List<ObjectRequest>)
        fun onObjectReadEnd(objects: List<ObjectResponse>, error: CommunicationFailureReason?)
    }

    fun registerObserver(observer: Observer)
    fun unregisterObserver(observer: Observer)

    fun read(requests: List<ObjectRequest>): ReadResult

    data class ReadResult(val response: List<ObjectResponse>, val communicationFailureReason: CommunicationFailureReason?)
}
