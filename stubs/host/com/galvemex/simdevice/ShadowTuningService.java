// Stand-in for the native core RemoteControlJni (TuningService.CppProxy): hands each call to
// SimRemoteControlCore.
package com.galvemex.simdevice;

import com.galvemex.remotecontrol.AdjustmentStoppedReason;
import com.galvemex.remotecontrol.ModifierLevels;
import com.galvemex.remotecontrol.ModifierTemplateSelection;
import com.galvemex.remotecontrol.ModifierValues;
import com.galvemex.remotecontrol.PersistencyObserver;
import com.galvemex.remotecontrol.TuningObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.galvemex.remotecontrol.TuningService$CppProxy", isInAndroidSdk = false)
public class ShadowTuningService {
    /**
     * Every proxy forwards to this one simulated core; nativeRef is ignored.
     */
    SimRemoteControlCore core;

    @Implementation
    protected void nativeDestroy(long nativeRef) {
    }

    @Implementation
    protected void native_startAdjustmentSessionAsync(long nativeRef, TuningObserver observer) {
        core.startAdjustmentSession(observer);
    }

    @Implementation
    protected void native_stopAdjustmentSessionAsync(long nativeRef, AdjustmentStoppedReason reason) {
        core.stopAdjustmentSession(reason);
    }

    @Implementation
    protected void native_registerObserverAsync(long nativeRef, PersistencyObserver observer) {
        core.registerPersistencyObserver(observer);
    }

    @Implementation
    protected void native_unregisterObserverAsync(long nativeRef, PersistencyObserver observer) {
        core.unregisterPersistencyObserver(observer);
    }

    @Implementation
    protected void native_setAndActivateModifierValuesAsync(long nativeRef, int presetId, ModifierValues left, ModifierValues right) {
        core.setAndActivateModifierValues(presetId, left, right);
    }

    @Implementation
    protected void native_selectModifierTemplateAsync(long nativeRef, ModifierTemplateSelection selection) {
        core.selectModifierTemplate(selection);
    }

    @Implementation
    protected ModifierLevels native_combineModifierLevels(long nativeRef, ModifierLevels left, ModifierLevels right) {
        return SimRemoteControlCore.combine(left, right);
    }

    @Implementation
    protected void native_synchronizeToConnectedDevices(long nativeRef) {
        core.synchronizeToConnectedDevices();
    }

    @Implementation
    protected void native_synchronizeFromConnectedDevices(long nativeRef) {
        core.synchronizeFromConnectedDevices();
    }

    @Implementation
    protected void native_resetAllPresetsFromConnectedDevices(long nativeRef) {
        core.resetAllPresetsFromConnectedDevices();
    }

    /**
     * The four persistence calls from here on do nothing; the observer given to
     * areAllPersistedModifierValuesEnabledAsync is never called back.
     */
    @Implementation
    protected void native_persistActiveModifierValuesAsync(long nativeRef) {
    }

    @Implementation
    protected void native_enablePersistedActiveModifierValuesAsync(long nativeRef, boolean enabled) {
    }

    @Implementation
    protected void native_enableAllPersistedModifierValuesAsync(long nativeRef, boolean enabled) {
    }

    @Implementation
    protected void native_areAllPersistedModifierValuesEnabledAsync(long nativeRef, TuningObserver observer) {
    }
}
