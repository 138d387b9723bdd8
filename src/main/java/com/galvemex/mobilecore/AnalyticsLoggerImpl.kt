package com.galvemex.mobilecore

import android.os.Bundle

/**
 * Turns each event's parameters into a Bundle and hands it to the logger that is set, if any.
 */
class AnalyticsLoggerImpl : AnalyticsLogger {

    interface Logger {
        fun logEvent(event: String, params: Bundle)
    }

    @Volatile
    private var logger: Logger? = null

    fun setLogger(logger: Logger?) {
        this.logger = logger
    }

    override fun logEvent(event: String, params: HashMap<String, String>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        logger?.logEvent(event, bundle)
    }
}
