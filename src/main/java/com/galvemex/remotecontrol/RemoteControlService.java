/*
 * Declares the remote control operations (observer registration, state queries, initialization and
 * teardown) and implements them in CppProxy, which forwards each call to a native method. Every
 * CppProxy method passes the stored nativeRef first, followed by the caller's arguments unchanged.
 * None of the interface's methods return a value. The proxy's only state is the native handle and
 * a flag that makes sure the native object is destroyed at most once, whether that happens through
 * an explicit call or through finalization.
 */
package com.galvemex.remotecontrol;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public interface RemoteControlService {
    /** Register observer */
    void registerDeviceModelStateObserverAsync(DeviceModelStateObserver observer);

    /**
     * Unregistration takes the same observer type as registerDeviceModelStateObserverAsync, and
     * the proxy passes the instance straight through to native code.
     */
    void unregisterDeviceModelStateObserverAsync(DeviceModelStateObserver observer);

    void registerErrorObserverAsync(ErrorObserver observer);

    void unregisterErrorObserverAsync(ErrorObserver observer);

    /**
     * Provides updates to observer when a connection is established to a hearing device or a hearing
     * device is disconnected
     */
    void registerHearingDeviceStateChangedObserverAsync(HearingDeviceStateObserver observer);

    void unregisterHearingDeviceStateChangedObserverAsync(HearingDeviceStateObserver observer);

    /**
     * Returns void, so the states do not come back from this call itself.
     */
    void getHearingDeviceStatesAsync();

    void getDeviceModelStatesAsync();

    /**
     * The list is handed to native code as is; each SideBox pairs a Side with an int client
     * handle.
     */
    void initializeRemoteControlComponentAsync(ArrayList<SideBox> sides);

    /** Used as a placeholder if no access to hearing devices is allowed. */
    void initializeRemoteControlComponentNoHdAccessAsync();

    /**
     * Only forwards to native code; the proxy itself stays usable, because destruction is handled
     * separately by _djinni_private_destroy.
     */
    void teardownRemoteControlComponentAsync();

    /** Clear all data which could possibly become outdated when the curently connected device changes */
    void clearDeviceRelatedDataAsync(DeviceModelStateObserver observer);

    /**
     * Proxy to the native implementation.
     */
    final class CppProxy implements RemoteControlService {
        /**
         * Set once in the constructor and never zero; it is the first argument of every native
         * call this proxy makes.
         */
        private final long nativeRef;
        /**
         * Starts false; getAndSet is atomic, so when an explicit destroy and finalize race, or two
         * threads call destroy, exactly one of them sees false and releases the handle.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so instances come only from inside this class or from native code through JNI;
         * a zero handle is rejected with a RuntimeException.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Reached only through _djinni_private_destroy, so it runs at most once per proxy.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * Can be called repeatedly: the first call flips destroyed to true and invokes
         * nativeDestroy, and every later call finds true and does nothing.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the handle on garbage collection if no explicit destroy happened; the flag
         * turns this into a no-op if one already did.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Like every override below, this prepends nativeRef and delegates to the matching private
         * native method.
         */
        @Override
        public void registerDeviceModelStateObserverAsync(DeviceModelStateObserver observer) {
            native_registerDeviceModelStateObserverAsync(this.nativeRef, observer);
        }
        private native void native_registerDeviceModelStateObserverAsync(long _nativeRef, DeviceModelStateObserver observer);

        @Override
        public void unregisterDeviceModelStateObserverAsync(DeviceModelStateObserver observer) {
            native_unregisterDeviceModelStateObserverAsync(this.nativeRef, observer);
        }
        private native void native_unregisterDeviceModelStateObserverAsync(long _nativeRef, DeviceModelStateObserver observer);

        @Override
        public void registerErrorObserverAsync(ErrorObserver observer) {
            native_registerErrorObserverAsync(this.nativeRef, observer);
        }
        private native void native_registerErrorObserverAsync(long _nativeRef, ErrorObserver observer);

        @Override
        public void unregisterErrorObserverAsync(ErrorObserver observer) {
            native_unregisterErrorObserverAsync(this.nativeRef, observer);
        }
        private native void native_unregisterErrorObserverAsync(long _nativeRef, ErrorObserver observer);

        @Override
        public void registerHearingDeviceStateChangedObserverAsync(HearingDeviceStateObserver observer) {
            native_registerHearingDeviceStateChangedObserverAsync(this.nativeRef, observer);
        }
        private native void native_registerHearingDeviceStateChangedObserverAsync(long _nativeRef, HearingDeviceStateObserver observer);

        @Override
        public void unregisterHearingDeviceStateChangedObserverAsync(HearingDeviceStateObserver observer) {
            native_unregisterHearingDeviceStateChangedObserverAsync(this.nativeRef, observer);
        }
        private native void native_unregisterHearingDeviceStateChangedObserverAsync(long _nativeRef, HearingDeviceStateObserver observer);

        @Override
        public void getHearingDeviceStatesAsync() {
            native_getHearingDeviceStatesAsync(this.nativeRef);
        }
        private native void native_getHearingDeviceStatesAsync(long _nativeRef);

        @Override
        public void getDeviceModelStatesAsync() {
            native_getDeviceModelStatesAsync(this.nativeRef);
        }
        private native void native_getDeviceModelStatesAsync(long _nativeRef);

        @Override
        public void initializeRemoteControlComponentAsync(ArrayList<SideBox> sides) {
            native_initializeRemoteControlComponentAsync(this.nativeRef, sides);
        }
        private native void native_initializeRemoteControlComponentAsync(long _nativeRef, ArrayList<SideBox> sides);

        @Override
        public void initializeRemoteControlComponentNoHdAccessAsync() {
            native_initializeRemoteControlComponentNoHdAccessAsync(this.nativeRef);
        }
        private native void native_initializeRemoteControlComponentNoHdAccessAsync(long _nativeRef);

        @Override
        public void teardownRemoteControlComponentAsync() {
            native_teardownRemoteControlComponentAsync(this.nativeRef);
        }
        private native void native_teardownRemoteControlComponentAsync(long _nativeRef);

        /**
         * The observer goes to native code along with the clear request.
         */
        @Override
        public void clearDeviceRelatedDataAsync(DeviceModelStateObserver observer) {
            native_clearDeviceRelatedDataAsync(this.nativeRef, observer);
        }
        private native void native_clearDeviceRelatedDataAsync(long _nativeRef, DeviceModelStateObserver observer);
    }
}
