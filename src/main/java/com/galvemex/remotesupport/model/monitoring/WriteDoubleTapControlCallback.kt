package com.galvemex.remotesupport.model.monitoring

/**
 * Completion carries only an error flag; no failure detail is passed.
 */
interface WriteDoubleTapControlCallback : MonitoringCallback {

    /**
     * Notifies that the write command for the double tap control has been completed.
     *
     * @param hasError true if there was an error, otherwise the command was successful
     */
    fun writeDoubleTapControlCompleted(hasError: Boolean)

}
