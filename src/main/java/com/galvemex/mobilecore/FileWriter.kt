package com.galvemex.mobilecore

/**
 * Writes byte arrays to files chosen by FileName or numeric id. A null return means success.
 * Registered observers see each write's start and end.
 */
interface FileWriter {
    // Write an array of bytes to the service.
    // @param FileName The file which will be written.
    // @param ByteArray The data which is written.
    // @returns CommunicationFailureReason on error, null otherwise.
    fun writeFile(name: FileName, data: ByteArray): CommunicationFailureReason?
    fun writeFile(id: Int, data: ByteArray): CommunicationFailureReason?

    // Interface offering you a way of observing file writes.
    interface Observer {
        // Notifies the observers before a file write is being initiated.
        // @param FileName The file that is going to be written.
        // @param byte[] The data that is going to be written.
        fun onFileWriteStart(name: FileName, data: ByteArray)

        // Notifies the observers after a file write finishes.
        // @param FileName The file that was written.
        // @param CommunicationFailureReason The error, if there was one.
        fun onFileWriteEnd(name: FileName, error: CommunicationFailureReason?)
    }
    // Register an Observer.
    fun registerObserver(observer: Observer)

    // Unregister an Observer.
    fun unregisterObserver(observer: Observer)
}
