/*
 * Fans analytics events out to registered observers through a process-wide singleton. The first
 * registration installs this object as the logger on mobileCoreImpl.analyticsLogger, and removing
 * the last observer sets that logger to null, so events only flow while someone listens.
 * Registration, removal and delivery all synchronize on loggerLock.
 */
package com.galvemex.mobilecore

import android.os.Bundle

class AnalyticsLoggerServiceImpl : AnalyticsLoggerService, AnalyticsLoggerImpl.Logger {

    /**
     * Set only inside get, so an instance built any other way fails on its first register or
     * unregister.
     */
    private lateinit var mobileCoreImpl: MobileCoreImpl

    private var loggerObservers: MutableList<AnalyticsLoggerService.Observer>
    internal val loggerLock = Any()

    init {
        loggerObservers = mutableListOf()
    }

    /**
     * A repeated registration of the same observer is ignored, so the logger is installed only on
     * the transition from zero to one observer.
     */
    override fun registerObserver(observer: AnalyticsLoggerService.Observer) {
        synchronized(loggerLock) {
            if (!loggerObservers.contains(observer)) {
                loggerObservers.add(observer)
                if (loggerObservers.size == 1) {
                    mobileCoreImpl.analyticsLogger.setLogger(this)
                }
            }
        }
    }

    /**
     * Unknown observers are ignored, which keeps the count from reaching zero twice and clearing
     * the logger again.
     */
    override fun unregisterObserver(observer: AnalyticsLoggerService.Observer) {
        synchronized(loggerLock) {
            if (loggerObservers.contains(observer)) {
                loggerObservers.remove(observer)
                if (loggerObservers.size == 0) {
                    mobileCoreImpl.analyticsLogger.setLogger(null)
                }
            }
        }
    }

    /**
     * Observers are called while loggerLock is held, in registration order.
     */
    override fun logEvent(event: String, params: Bundle) {
        synchronized(loggerLock) {
            for (o in loggerObservers) {
                o.onAnalyticsLogger(event, params)
            }
        }
    }

    companion object {

        var instance: AnalyticsLoggerServiceImpl? = null

        /**
         * Only the first call's mobileCoreImpl is stored, and later arguments are ignored. The
         * null check is not synchronized.
         */
        fun get(mobileCoreImpl: MobileCoreImpl): AnalyticsLoggerServiceImpl {
            if (instance == null) {
                instance = AnalyticsLoggerServiceImpl()
                instance!!.mobileCoreImpl = mobileCoreImpl
            }

            return instance as AnalyticsLoggerServiceImpl
        }
    }

}
