/*
 * Lets remote-control code stop a platform Timer by forwarding stop.
 */
package com.galvemex.remotecontrol

class GlueTimer(val timer: com.galvemex.platformabstraction.timer.Timer) : Timer {

    override fun stop() {
        timer.stop()
    }
}
