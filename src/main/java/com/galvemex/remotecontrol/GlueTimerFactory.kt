/*
 * Builds a platform Timer from the timeout, repeat flag and observer. The observer is wrapped to
 * receive ticks, and the timer is wrapped so callers can stop it.
 */
package com.galvemex.remotecontrol

class GlueTimerFactory : TimerFactory {

    override fun createTimer(timeoutSeconds: Double, repeats: Boolean, observer: TimerObserver?): Timer {
        val timerObserver = GlueTimerObserver(observer!!)
        return GlueTimer(com.galvemex.platformabstraction.timer.Timer(timeoutSeconds, repeats, timerObserver))
    }
}
