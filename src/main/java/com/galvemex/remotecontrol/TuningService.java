/*
 * Declares tuning operations (session start and stop, observer registration, modifier values,
 * template selection, device synchronization and persistence) and implements them in CppProxy by
 * forwarding to native methods. Each proxy method passes the stored nativeRef followed by its
 * arguments unchanged. combineModifierLevels is the only method that returns a value, and it hands
 * back the native result directly. The proxy keeps a native handle and an atomic flag that limits
 * native destruction to a single call, whether it is triggered explicitly or by finalize.
 */
package com.galvemex.remotecontrol;

import java.util.concurrent.atomic.AtomicBoolean;

/** Adjusts hearing device settings */
public interface TuningService {
    /** Starts new tuning session for connected devices */
    void startAdjustmentSessionAsync(TuningObserver adjustmentObserver);

    /** Stop tuning session for connected devices */
    void stopAdjustmentSessionAsync(AdjustmentStoppedReason reason);

    /**
     * Passes the PersistencyObserver instance to native code as is; unregisterObserverAsync takes
     * the same type.
     */
    void registerObserverAsync(PersistencyObserver observer);

    void unregisterObserverAsync(PersistencyObserver observer);

    /** Sends modifier value sets to device and activates them */
    void setAndActivateModifierValuesAsync(int deviceIdentifier,
                                           ModifierValues tuningValues,
                                           ModifierValues feedbackCancellingValues);

    /** Changes to modifier template */
    void selectModifierTemplateAsync(ModifierTemplateSelection modifierTemplateSelection);
    /**
     * Combine \p soundReceiverLevels and \p combinationFrontSimulatorLevels
     */
    ModifierLevels combineModifierLevels(ModifierLevels soundReceiverLevels,
                                         ModifierLevels combinationFrontSimulatorLevels);

    /**
     * These three take no arguments and return void, so the proxy passes only nativeRef.
     */
    void synchronizeToConnectedDevices();
    void synchronizeFromConnectedDevices();
    void resetAllPresetsFromConnectedDevices();

    /** Store active modifier values on the device */
    void persistActiveModifierValuesAsync();
    /** Activate or deactivate the persisted active modifier values */
    void enablePersistedActiveModifierValuesAsync(boolean enabled);
    /** Enable / disable all persisted modifier values */
    void enableAllPersistedModifierValuesAsync(boolean enabled);
    /** Indicates whether all persisted modifier values are enabled */
    void areAllPersistedModifierValuesEnabledAsync(TuningObserver tuningObserver);

    /**
     * Proxy to the native implementation.
     */
    final class CppProxy implements TuningService {
        /**
         * Assigned once in the constructor and never zero; it is the first argument of every
         * native call.
         */
        private final long nativeRef;
        /**
         * Starts false. Atomic getAndSet means only one caller of _djinni_private_destroy,
         * explicit or through finalize, ever sees false.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Throws RuntimeException on a zero handle, so every existing proxy holds a nonzero one.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Invoked at most once per proxy, guarded by the destroyed flag.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * Repeated calls are harmless: only the first call that flips the flag reaches
         * nativeDestroy.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Covers proxies that were never destroyed explicitly; super.finalize still runs
         * afterwards.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * The observer given here goes to native code with the start request;
         * stopAdjustmentSessionAsync takes a reason instead of an observer.
         */
        @Override
        public void startAdjustmentSessionAsync(TuningObserver adjustmentObserver) {
            native_startAdjustmentSessionAsync(this.nativeRef, adjustmentObserver);
        }
        private native void native_startAdjustmentSessionAsync(long _nativeRef, TuningObserver adjustmentObserver);

        @Override
        public void stopAdjustmentSessionAsync(AdjustmentStoppedReason reason) {
            native_stopAdjustmentSessionAsync(this.nativeRef, reason);
        }
        private native void native_stopAdjustmentSessionAsync(long _nativeRef, AdjustmentStoppedReason reason);

        @Override
        public void registerObserverAsync(PersistencyObserver observer) {
            native_registerObserverAsync(this.nativeRef, observer);
        }
        private native void native_registerObserverAsync(long _nativeRef, PersistencyObserver observer);

        @Override
        public void unregisterObserverAsync(PersistencyObserver observer) {
            native_unregisterObserverAsync(this.nativeRef, observer);
        }
        private native void native_unregisterObserverAsync(long _nativeRef, PersistencyObserver observer);

        /**
         * The device identifier and both ModifierValues objects reach native code unchanged, in
         * the same order.
         */
        @Override
        public void setAndActivateModifierValuesAsync(int deviceIdentifier, ModifierValues tuningValues, ModifierValues feedbackCancellingValues) {
            native_setAndActivateModifierValuesAsync(this.nativeRef, deviceIdentifier, tuningValues, feedbackCancellingValues);
        }
        private native void native_setAndActivateModifierValuesAsync(long _nativeRef, int deviceIdentifier, ModifierValues tuningValues, ModifierValues feedbackCancellingValues);

        @Override
        public void selectModifierTemplateAsync(ModifierTemplateSelection modifierTemplateSelection) {
            native_selectModifierTemplateAsync(this.nativeRef, modifierTemplateSelection);
        }
        private native void native_selectModifierTemplateAsync(long _nativeRef, ModifierTemplateSelection modifierTemplateSelection);

        /**
         * The only synchronous, value-returning method in the proxy: the native result is returned
         * without any Java-side checks.
         */
        @Override
        public ModifierLevels combineModifierLevels(ModifierLevels soundReceiverLevels, ModifierLevels combinationFrontSimulatorLevels) {
            return native_combineModifierLevels(this.nativeRef, soundReceiverLevels, combinationFrontSimulatorLevels);
        }
        private native ModifierLevels native_combineModifierLevels(long _nativeRef, ModifierLevels soundReceiverLevels, ModifierLevels combinationFrontSimulatorLevels);

        @Override
        public void synchronizeToConnectedDevices() {
            native_synchronizeToConnectedDevices(this.nativeRef);
        }
        private native void native_synchronizeToConnectedDevices(long _nativeRef);

        @Override
        public void synchronizeFromConnectedDevices() {
            native_synchronizeFromConnectedDevices(this.nativeRef);
        }
        private native void native_synchronizeFromConnectedDevices(long _nativeRef);

        @Override
        public void resetAllPresetsFromConnectedDevices() {
            native_resetAllPresetsFromConnectedDevices(this.nativeRef);
        }
        private native void native_resetAllPresetsFromConnectedDevices(long _nativeRef);

        @Override
        public void persistActiveModifierValuesAsync() {
            native_persistActiveModifierValuesAsync(this.nativeRef);
        }
        private native void native_persistActiveModifierValuesAsync(long _nativeRef);

        @Override
        public void enablePersistedActiveModifierValuesAsync(boolean enabled) {
            native_enablePersistedActiveModifierValuesAsync(this.nativeRef, enabled);
        }
        private native void native_enablePersistedActiveModifierValuesAsync(long _nativeRef, boolean enabled);

        @Override
        public void enableAllPersistedModifierValuesAsync(boolean enabled) {
            native_enableAllPersistedModifierValuesAsync(this.nativeRef, enabled);
        }
        private native void native_enableAllPersistedModifierValuesAsync(long _nativeRef, boolean enabled);

        /**
         * The answer is not returned here; the method is void and the TuningObserver instance is
         * passed to native code.
         */
        @Override
        public void areAllPersistedModifierValuesEnabledAsync(TuningObserver tuningObserver) {
            native_areAllPersistedModifierValuesEnabledAsync(this.nativeRef, tuningObserver);
        }
        private native void native_areAllPersistedModifierValuesEnabledAsync(long _nativeRef, TuningObserver tuningObserver);
    }
}
