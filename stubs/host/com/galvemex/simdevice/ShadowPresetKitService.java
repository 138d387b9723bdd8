// Stand-in for the native core RemoteControlJni (PresetKitService.CppProxy): hands each call to
// SimRemoteControlCore.
package com.galvemex.simdevice;

import com.galvemex.remotecontrol.GetMainAutomatPresetTypesCallback;
import com.galvemex.remotecontrol.PresetKitObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.galvemex.remotecontrol.PresetKitService$CppProxy", isInAndroidSdk = false)
public class ShadowPresetKitService {
    /**
     * Every proxy forwards to this one simulated core; the nativeRef arguments are ignored,
     * whereas the native proxy addresses its own native object.
     */
    SimRemoteControlCore core;

    @Implementation
    protected void nativeDestroy(long nativeRef) {
    }

    @Implementation
    protected void native_registerObserverAsync(long nativeRef, PresetKitObserver observer) {
        core.registerPresetKitObserver(observer);
    }

    @Implementation
    protected void native_unregisterObserverAsync(long nativeRef, PresetKitObserver observer) {
        core.unregisterPresetKitObserver(observer);
    }

    @Implementation
    protected void native_getPresetListAsync(long nativeRef) {
        core.getPresetList();
    }

    @Implementation
    protected void native_getActivePresetAsync(long nativeRef) {
        core.getActivePreset();
    }

    @Implementation
    protected void native_getPresetAsync(long nativeRef, int behaviorId) {
    }

    @Implementation
    protected void native_enterCustomPresetChange(long nativeRef) {
        core.enterCustomPresetChange();
    }

    @Implementation
    protected void native_cancelCustomPresetChange(long nativeRef) {
        core.cancelCustomPresetChange();
    }

    @Implementation
    protected void native_addCustomPresetBasedOnActivePresetAsync(long nativeRef, int presetTemplateId, String name, boolean activate) {
        core.addCustomPreset(presetTemplateId, name, activate);
    }

    @Implementation
    protected void native_updateActiveCustomPresetFromActiveLevelsAsync(long nativeRef, int presetId, String name) {
        core.updateActiveCustomPreset(presetId, name);
    }

    @Implementation
    protected void native_renamePresetAsync(long nativeRef, int presetId, String name) {
        core.renamePreset(presetId, name);
    }

    @Implementation
    protected void native_removePresetAsync(long nativeRef, int presetId) {
        core.removePreset(presetId);
    }

    @Implementation
    protected void native_activatePresetAsync(long nativeRef, int presetId, boolean wasAutoSwitchTriggered) {
        // wasAutoSwitchTriggered is dropped here.
        core.activatePreset(presetId);
    }

    @Implementation
    protected void native_getMainAutomatProgramTypesAsync(long nativeRef, GetMainAutomatPresetTypesCallback result) {
    }
}
