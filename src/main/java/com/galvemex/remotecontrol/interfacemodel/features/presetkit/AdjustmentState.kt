/*
 * Maps each detailed adjustment state to a coarse started-or-stopped state, so callers can test
 * isStarted or isStopped without listing every stop reason.
 */
package com.galvemex.remotecontrol.interfacemodel.features.presetkit

enum class AdjustmentState(private val simpleState: SimpleAdjustmentState) {
    STARTED(SimpleAdjustmentState.STARTED),
    /**
     * ACTIVATING maps to STARTED, so isStarted returns true for it.
     */
    ACTIVATING(SimpleAdjustmentState.STARTED),
    STOPPED_UNDEFINED(SimpleAdjustmentState.STOPPED),
    STOPPED_USER_REQUEST_SUCCESS(SimpleAdjustmentState.STOPPED),
    STOPPED_USER_REQUEST(SimpleAdjustmentState.STOPPED),
    STOPPED_ACTIVE_PRESET_CHANGED(SimpleAdjustmentState.STOPPED),
    STOPPED_ACTIVE_PRESET_VOLUME_CHANGED(SimpleAdjustmentState.STOPPED),
    STOPPED_CONNECTION_FAILURE(SimpleAdjustmentState.STOPPED),
    STOPPED_GENERIC_FAULT(SimpleAdjustmentState.STOPPED);

    val isStarted: Boolean
        get() = simpleState == SimpleAdjustmentState.STARTED

    /**
     * Each entry maps to exactly one of two simple states, so this is the exact complement.
     */
    val isStopped: Boolean
        get() = !isStarted

    enum class SimpleAdjustmentState {
        STARTED, STOPPED
    }
}
