package com.galvemex.mobilecore

import android.os.Bundle

/**
 * Forwards the analytics events of the device core to the registered observers.
 */
interface AnalyticsLoggerService {
    fun registerObserver(observer: Observer)
    fun unregisterObserver(observer: Observer)

    fun interface Observer {
        fun onAnalyticsLogger(event: String, params: Bundle)
    }
}
