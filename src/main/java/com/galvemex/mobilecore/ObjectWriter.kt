/*
 * Writes object messages and offers observers a start callback carrying the messages and an end
 * callback carrying a nullable failure reason.
 */
package com.galvemex.mobilecore

interface ObjectWriter {

    interface Observer {
        fun onObjectWriteStart(objects: List<ObjectMessage>)
        fun onObjectWriteEnd(error: CommunicationFailureReason?)
    }

    fun registerObserver(observer: Observer)
    fun unregisterObserver(observer: Observer)

    /**
     * Returns null on success.
     */
    fun write(values: List<ObjectMessage>): CommunicationFailureReason?
}
