// Stand-in for the native core RemoteControlJni (RemoteControlService.CppProxy): hands each call to
// SimRemoteControlCore.
package com.galvemex.simdevice;

import com.galvemex.remotecontrol.DeviceModelStateObserver;
import com.galvemex.remotecontrol.ErrorObserver;
import com.galvemex.remotecontrol.HearingDeviceStateObserver;
import com.galvemex.remotecontrol.SideBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.galvemex.remotecontrol.RemoteControlService$CppProxy", isInAndroidSdk = false)
public class ShadowRemoteControlService {
    /**
     * Every proxy forwards to this one simulated core, whatever nativeRef it carries.
     */
    SimRemoteControlCore core;

    /**
     * Frees nothing here, whereas the native proxy releases its native object.
     */
    @Implementation
    protected void nativeDestroy(long nativeRef) {
    }

    @Implementation
    protected void native_registerDeviceModelStateObserverAsync(long nativeRef, DeviceModelStateObserver observer) {
        core.registerDeviceModelStateObserver(observer);
    }

    @Implementation
    protected void native_unregisterDeviceModelStateObserverAsync(long nativeRef, DeviceModelStateObserver observer) {
        core.unregisterDeviceModelStateObserver(observer);
    }

    @Implementation
    protected void native_registerErrorObserverAsync(long nativeRef, ErrorObserver observer) {
        core.registerErrorObserver(observer);
    }

    @Implementation
    protected void native_unregisterErrorObserverAsync(long nativeRef, ErrorObserver observer) {
        core.unregisterErrorObserver(observer);
    }

    @Implementation
    protected void native_registerHearingDeviceStateChangedObserverAsync(long nativeRef, HearingDeviceStateObserver observer) {
        core.registerHearingDeviceStateObserver(observer);
    }

    @Implementation
    protected void native_unregisterHearingDeviceStateChangedObserverAsync(long nativeRef, HearingDeviceStateObserver observer) {
        core.unregisterHearingDeviceStateObserver(observer);
    }

    @Implementation
    protected void native_getHearingDeviceStatesAsync(long nativeRef) {
        core.getHearingDeviceStates();
    }

    @Implementation
    protected void native_getDeviceModelStatesAsync(long nativeRef) {
        core.getDeviceModelStates();
    }

    @Implementation
    protected void native_initializeRemoteControlComponentAsync(long nativeRef, ArrayList<SideBox> sides) {
        core.initialize(sides);
    }

    @Implementation
    protected void native_initializeRemoteControlComponentNoHdAccessAsync(long nativeRef) {
        core.initializeNoHdAccess();
    }

    @Implementation
    protected void native_teardownRemoteControlComponentAsync(long nativeRef) {
        core.teardown();
    }

    @Implementation
    protected void native_clearDeviceRelatedDataAsync(long nativeRef, DeviceModelStateObserver observer) {
        core.clearDeviceRelatedData(observer);
    }
}
