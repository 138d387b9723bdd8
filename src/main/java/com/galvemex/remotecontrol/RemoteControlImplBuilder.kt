/*
 * Builds a RemoteControlImpl in two steps: buildCommon creates and bootstraps a CppBootstrapper
 * from Android platform services, and buildRemoteControl resolves its services. Compared with
 * RemoteControlBuilderEmu, it also takes paired devices, the SharedPreferences behind the
 * key-value store and a storage prefix from the caller. It supplies a PairingServiceAdapter and
 * bootstraps with false. Unlike RemoteControlBuilderEmu, it does not load the native library
 * itself. buildRemoteControl throws NullPointerException if buildCommon has not run first.
 */
package com.galvemex.remotecontrol

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.galvemex.mobilecore.Device
import com.galvemex.remotecontrol.adapters.AppLoggerAdapter
import com.galvemex.remotecontrol.adapters.AssetFileProvider
import com.galvemex.remotecontrol.adapters.FittingStateClientFactoryAdapter
import com.galvemex.remotecontrol.adapters.InfoAccessAdapter
import com.galvemex.remotecontrol.adapters.PairingServiceAdapter
import com.galvemex.remotecontrol.adapters.PlatformLoggerAdapter
import com.galvemex.remotecontrol.implementation.features.RemoteControlImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetFactoryImpl
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.requiredinterface.RequiredInterfaces

/**
 * The defaults apply only when the caller omits an argument: pairedDevices becomes null, and
 * sharedPreferences becomes the default preferences for context, read at construction.
 */
class RemoteControlImplBuilder(
    private var requiredInterfaces: RequiredInterfaces,
    val context: Context,
    val pairedDevices: Set<Device>? = null,
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
        context
    ),
    // provided to persistent storage
    val persistentPrefix: String = ""
) : RemoteControlBuilder() {

    override var instance: RemoteControl? = null
    private var cppBootstrapper: CppBootstrapper? = null

    /**
     * Created from appLoggerAccess at construction and passed both to the bootstrapper and to
     * RemoteControlImpl.
     */
    private var appLogger = AppLoggerAdapter(requiredInterfaces.appLoggerAccess)

    override fun buildCommon() {
        val factory = GlueSequentialDispatchQueueFactory()
        val queueService = factory.create("Core")

        val browserSingleton = com.galvemex.platformabstraction.logging.PlatformLogger("RC")
        val browsingAdapter = PlatformLoggerAdapter(requiredInterfaces.appLoggerAccess)
        // Backs the GlueKeyValueStore, so a caller-supplied SharedPreferences changes where those
        // values are kept.
        val prefs = sharedPreferences

        // Reads requiredInterfaces.mobileCoreAccess.instance during this call, so that instance
        // must be available by the time buildCommon runs. persistentPrefix goes to
        // PersistentStorageRepository unchanged.
        val cpp = CppBootstrapper.create(
            FittingStateClientFactoryAdapter(requiredInterfaces.webApiClientAccess),
            appLogger,
            GlueDispatcher(),
            queueService,
            factory,
            GlueEmbeddedContentsProvider(
                com.galvemex.platformabstraction.embeddedcontents.EmbeddedContentsProvider(
                    AssetFileProvider(
                        context.assets,
                        browsingAdapter
                    ), browserSingleton
                )
            ),
            GlueKeyValueStore(com.galvemex.platformabstraction.storage.KeyValueStore(prefs)),
            com.galvemex.remotecontrol.adapters.PersistentStorageRepository(context, persistentPrefix, appLogger),
            GlueTimerFactory(),
            PairingServiceAdapter(requiredInterfaces.mobileCoreAccess.instance, pairedDevices),
            InfoAccessAdapter(requiredInterfaces.infoAccess)
        )

        cppBootstrapper = cpp

        // Passes false here, where RemoteControlBuilderEmu passes true; the safe call never skips,
        // because cpp was just assigned.
        cppBootstrapper?.bootstrap(false)
    }

    /**
     * Depends on cppBootstrapper being set by buildCommon. Each !! throws otherwise, and instance
     * stays unchanged.
     */
    override fun buildRemoteControl() {
        val presetFactory = PresetFactoryImpl(
            cppBootstrapper!!.resolvePresetKitService(),
            cppBootstrapper!!.resolveTuningService()
        )
        instance = RemoteControlImpl(
            cppBootstrapper!!.resolveRemoteControlService(),
            cppBootstrapper!!.resolvePresetKitService(),
            cppBootstrapper!!.resolveTuningService(),
            presetFactory,
            requiredInterfaces.handlerAccess,
            appLogger
        )
    }
}
