package com.galvemex.platformabstraction.timer

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Starts when made: ticks the observer once after timeoutSeconds, or every timeoutSeconds when
 * repeats is set, on its own thread, until stop.
 */
class Timer(timeoutSeconds: Double, repeats: Boolean, private val observer: TimerObserver) {

    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "Timer").also { it.isDaemon = true }
    }

    init {
        val periodMs = (timeoutSeconds * 1000).toLong()
        if (repeats) {
            scheduler.scheduleAtFixedRate({ observer.onTick() }, periodMs, periodMs, TimeUnit.MILLISECONDS)
        } else {
            scheduler.schedule({
                observer.onTick()
                scheduler.shutdown()
            }, periodMs, TimeUnit.MILLISECONDS)
        }
    }

    fun stop() {
        scheduler.shutdownNow()
    }
}
