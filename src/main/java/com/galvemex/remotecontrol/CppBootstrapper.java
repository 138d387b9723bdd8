/*
 * Links Java to the native core. create passes the platform services to native code and returns a
 * proxy that wraps a native handle. Each interface method forwards to a native method along with
 * that handle. The native object is freed once, either by an explicit destroy call or when the
 * garbage collector finalizes the proxy.
 */
package com.galvemex.remotecontrol;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Java face of the native core's entry point: create hands the core the platform services,
 * bootstrap starts it, and the resolve methods return its services (the same object on every
 * call).
 */
public interface CppBootstrapper {
    void bootstrap(boolean emulated);

    RemoteControlService resolveRemoteControlService();

    PresetKitService resolvePresetKitService();

    TuningService resolveTuningService();

    /**
     * Static factory, so callers depend only on the interface; it passes every argument unchanged
     * to the native create.
     */
    static CppBootstrapper create(FittingStateClientFactory fittingStateClientFactory, AppLogger appLogger, Dispatcher dispatcher, SequentialDispatchQueue coreQueue, SequentialDispatchQueueFactory sequentialDispatchQueueFactory, EmbeddedContentsProvider embeddedContentsProvider, KeyValueStore keyValueStore, PersistentStorageRepository persistentStorageRepository, TimerFactory timerFactory, PairingService pairingService, InfoAccess infoAccess) {
        return CppProxy.create(fittingStateClientFactory, appLogger, dispatcher, coreQueue, sequentialDispatchQueueFactory, embeddedContentsProvider, keyValueStore, persistentStorageRepository, timerFactory, pairingService, infoAccess);
    }

    /**
     * Proxy to the native implementation.
     */
    final class CppProxy implements CppBootstrapper {
        /**
         * Handle to the native object. The constructor rejects zero, so a built proxy always holds
         * a nonzero handle.
         */
        private final long nativeRef;
        /**
         * Makes sure nativeDestroy runs at most once, even if destroy and finalize both run or
         * race on different threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // getAndSet flips the flag atomically and returns the old value, so only the first
            // caller sees false and frees the native object.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Frees the native object when the proxy is collected, if nobody destroyed it before;
         * calling super keeps the normal finalize chain.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void bootstrap(boolean emulated) {
            // Passes the stored handle so the native side can find its object; the resolve methods
            // below work the same way.
            native_bootstrap(this.nativeRef, emulated);
        }
        private native void native_bootstrap(long _nativeRef, boolean emulated);

        @Override
        public RemoteControlService resolveRemoteControlService() {
            return native_resolveRemoteControlService(this.nativeRef);
        }
        private native RemoteControlService native_resolveRemoteControlService(long _nativeRef);

        @Override
        public PresetKitService resolvePresetKitService() {
            return native_resolvePresetKitService(this.nativeRef);
        }
        private native PresetKitService native_resolvePresetKitService(long _nativeRef);

        @Override
        public TuningService resolveTuningService() {
            return native_resolveTuningService(this.nativeRef);
        }
        private native TuningService native_resolveTuningService(long _nativeRef);

        /**
         * Implemented natively; its result is what CppBootstrapper.create returns to callers.
         */
        public static native CppBootstrapper create(FittingStateClientFactory fittingStateClientFactory, AppLogger appLogger, Dispatcher dispatcher, SequentialDispatchQueue coreQueue, SequentialDispatchQueueFactory sequentialDispatchQueueFactory, EmbeddedContentsProvider embeddedContentsProvider, KeyValueStore keyValueStore, PersistentStorageRepository persistentStorageRepository, TimerFactory timerFactory, PairingService pairingService, InfoAccess infoAccess);
    }
}
