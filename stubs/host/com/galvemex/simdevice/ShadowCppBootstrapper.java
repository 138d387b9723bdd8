// Stand-in for the native remote-control core RemoteControlJni (CppBootstrapper.CppProxy): create
// starts SimRemoteControlCore over the platform objects it is handed (the info access among them),
// and the resolve methods give its three services (the same proxy on every call), whose natives
// ShadowRemoteControlService, ShadowPresetKitService and ShadowTuningService carry out.
package com.galvemex.simdevice;

import com.galvemex.remotecontrol.AppLogger;
import com.galvemex.remotecontrol.CppBootstrapper;
import com.galvemex.remotecontrol.Dispatcher;
import com.galvemex.remotecontrol.EmbeddedContentsProvider;
import com.galvemex.remotecontrol.FittingStateClientFactory;
import com.galvemex.remotecontrol.InfoAccess;
import com.galvemex.remotecontrol.KeyValueStore;
import com.galvemex.remotecontrol.PairingService;
import com.galvemex.remotecontrol.PersistentStorageRepository;
import com.galvemex.remotecontrol.PresetKitService;
import com.galvemex.remotecontrol.RemoteControlService;
import com.galvemex.remotecontrol.SequentialDispatchQueue;
import com.galvemex.remotecontrol.SequentialDispatchQueueFactory;
import com.galvemex.remotecontrol.TimerFactory;
import com.galvemex.remotecontrol.TuningService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.galvemex.remotecontrol.CppBootstrapper$CppProxy", isInAndroidSdk = false)
public class ShadowCppBootstrapper {
    private SimRemoteControlCore core;
    private RemoteControlService remoteControlService;
    private PresetKitService presetKitService;
    private TuningService tuningService;

    @Implementation
    protected static CppBootstrapper create(FittingStateClientFactory fittingStateClientFactory, AppLogger appLogger,
                                            Dispatcher dispatcher, SequentialDispatchQueue coreQueue,
                                            SequentialDispatchQueueFactory sequentialDispatchQueueFactory,
                                            EmbeddedContentsProvider embeddedContentsProvider, KeyValueStore keyValueStore,
                                            PersistentStorageRepository persistentStorageRepository, TimerFactory timerFactory,
                                            PairingService pairingService, InfoAccess infoAccess) {
        CppBootstrapper bootstrapper = proxy("com.galvemex.remotecontrol.CppBootstrapper$CppProxy");
        ShadowCppBootstrapper shadow = Shadow.extract(bootstrapper);
        shadow.core = new SimRemoteControlCore(appLogger, coreQueue, timerFactory, keyValueStore,
                persistentStorageRepository, pairingService, fittingStateClientFactory, infoAccess);
        return bootstrapper;
    }

    /**
     * Builds a proxy with the fixed nativeRef 1 instead of a pointer to a native object. Its
     * methods reach only this shadow and the other shadows.
     */
    @SuppressWarnings("unchecked")
    static <T> T proxy(String className) {
        try {
            return (T) ReflectionHelpers.callConstructor(Class.forName(className),
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Frees nothing, while the native nativeDestroy releases the object behind nativeRef.
     */
    @Implementation
    protected void nativeDestroy(long nativeRef) {
    }

    @Implementation
    protected void native_bootstrap(long nativeRef, boolean emulated) {
        remoteControlService = proxy("com.galvemex.remotecontrol.RemoteControlService$CppProxy");
        ((ShadowRemoteControlService) Shadow.extract(remoteControlService)).core = core;
        presetKitService = proxy("com.galvemex.remotecontrol.PresetKitService$CppProxy");
        ((ShadowPresetKitService) Shadow.extract(presetKitService)).core = core;
        tuningService = proxy("com.galvemex.remotecontrol.TuningService$CppProxy");
        ((ShadowTuningService) Shadow.extract(tuningService)).core = core;
    }

    @Implementation
    protected RemoteControlService native_resolveRemoteControlService(long nativeRef) {
        return remoteControlService;
    }

    @Implementation
    protected PresetKitService native_resolvePresetKitService(long nativeRef) {
        return presetKitService;
    }

    @Implementation
    protected TuningService native_resolveTuningService(long nativeRef) {
        return tuningService;
    }
}
