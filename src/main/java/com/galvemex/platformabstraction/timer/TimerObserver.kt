package com.galvemex.platformabstraction.timer

/**
 * Told each time a Timer elapses.
 */
interface TimerObserver {
    fun onTick()
}
