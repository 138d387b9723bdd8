package com.galvemex.remotecontrol;

/**
 * Observes tuning session started and stopped, furthermore reports errors
 * occurring when starting
 */
public interface TuningObserver {
    /** Reports an error occurring when starting adjustment session */
    void startAdjustmentSessionFailed(AdjustmentStoppedReason reason);

    /** Reports adjustment session started on preset */
    void adjustmentSessionStarted(Preset preset);

    /** Reports adjustment session stopped due to reason */
    void adjustmentSessionStopped(AdjustmentStoppedReason reason);

    /**
     * Pairs with TuningService.areAllPersistedModifierValuesEnabledAsync, which takes a
     * TuningObserver and returns nothing. The status is a Tristate, not a boolean.
     */
    void allPersistedModifiersEnabled(Tristate status);
}
