package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import android.util.Log

/**
 * A logger for updateVolume, to help in debugging the update performed.
 */
internal object PropagateVolumeUpLogger {
    /**
     * toVolume defaults to fromVolume, so a call with two arguments logs the same value as both
     * source and target. The return value is the one from Log.i.
     */
    operator fun invoke(
        performedStep: String,
        fromVolume: String,
        toVolume: String = fromVolume
    ): Int {
        return Log.i(
            RemoteControlViewModel.TAG,
            "PropagateVolumeUp: updateVolume() performs $performedStep update from $fromVolume to $toVolume"
        )
    }
}
