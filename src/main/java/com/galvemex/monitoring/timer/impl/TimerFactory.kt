/*
 * Supplies the monitoring layer with Timer instances, each wrapping a platform timer built from
 * the given timeout, repeat flag and observer.
 */
package com.galvemex.monitoring.timer.impl

import com.galvemex.monitoring.MOTimerFactory
import com.galvemex.monitoring.MOTimerObserver

class TimerFactory : MOTimerFactory() {

    override fun createTimer(timeoutSeconds: Double, repeats: Boolean, observer: MOTimerObserver): Timer {
        return Timer(timeoutSeconds, repeats, observer)
    }
}
