/*
 * Relays each platform timer tick to the wrapped remote-control observer.
 */
package com.galvemex.remotecontrol

class GlueTimerObserver(val observer: TimerObserver) : com.galvemex.platformabstraction.timer.TimerObserver {

    override fun onTick() {
        observer.onTick()
    }
}
