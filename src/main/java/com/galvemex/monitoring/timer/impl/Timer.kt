/*
 * Adapts the platform-abstraction timer to the monitoring MOTimer type: each tick of the inner
 * timer is forwarded to the supplied MOTimerObserver, and stop stops the inner timer.
 */
package com.galvemex.monitoring.timer.impl

import com.galvemex.monitoring.MOTimer
import com.galvemex.monitoring.MOTimerObserver
import com.galvemex.platformabstraction.timer.TimerObserver

class Timer(timeoutSeconds: Double, repeats: Boolean,
            observer: MOTimerObserver) : MOTimer() {

    private val innerObserver: TimerObserver = object : TimerObserver {
        override fun onTick() {
            observer.onTick()
        }
    }

    private val innerTimer = com.galvemex.platformabstraction.timer.Timer(timeoutSeconds, repeats, innerObserver)

    override fun stop() {
        innerTimer.stop()
    }
}
