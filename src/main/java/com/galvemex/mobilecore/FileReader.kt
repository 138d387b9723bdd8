package com.galvemex.mobilecore

interface FileReader {
    /**
     * Check communicationFailureReason before trusting data. data holds only what could be read,
     * so it may be incomplete on failure.
     */
    data class FileReadResult(
        // Array with the data which could be read.
        val data: ByteArray,

        // null on success, CommunicationFailureReason otherwise.
        val communicationFailureReason: CommunicationFailureReason?
    )

    // Read an array of bytes from the Hearing Device.
    fun readFile(name: FileName): FileReadResult
    /**
     * Overload that addresses a file by numeric id instead of a FileName.
     */
    fun readFile(id: Int): FileReadResult

    // Interface offering you a way of observing file reads.
    interface Observer {
        // Notifies the observers before reading a file
        // @param FileName The file that is going to be read.
        fun onFileReadStart(name: FileName)

        // Notifies the observers after reading a file
        // @param FileName The file which was read.
        // @param byte[] The data which was read.
        // @param CommunicationFailureReason The error, if there was one.
        fun onFileReadEnd(name: FileName, data: ByteArray, error: CommunicationFailureReason?)
    }

    // Register an Observer.
    fun registerObserver(observer: Observer)

    // Unregister an Observer.
    fun unregisterObserver(observer: Observer)
}
