package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

/**
 * Defines when the volume control level has to be accepted and propagated to the UI
 */
internal object PropagateVolumeDownPredicate : (Boolean?) -> Boolean {
    /**
     * @param setVolumeResult the result from setVolume
     * @return true if setVolume was performed successfully
     */
    override fun invoke(setVolumeResult: Boolean?): Boolean {
        // A null result counts as a failed setVolume, so the level is not propagated.
        return setVolumeResult ?: false
    }
}
