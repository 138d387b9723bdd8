/*
 * Wires Android platform services into a CppBootstrapper and then builds a RemoteControlImpl from
 * the services it resolves. The services include a "Core" dispatch queue, logging adapters,
 * asset-backed embedded contents, a key-value store over shared preferences, persistent storage, a
 * timer factory and info access. buildCommon must run before buildRemoteControl, which
 * dereferences cppBootstrapper with !! and throws NullPointerException while it is still null.
 * This builder passes null for the pairing service and bootstraps with true.
 */
package com.galvemex.remotecontrol

import android.content.Context
import android.preference.PreferenceManager

import com.galvemex.remotecontrol.adapters.AppLoggerAdapter
import com.galvemex.remotecontrol.adapters.AssetFileProvider
import com.galvemex.remotecontrol.adapters.FittingStateClientFactoryAdapter
import com.galvemex.remotecontrol.adapters.InfoAccessAdapter
import com.galvemex.remotecontrol.adapters.PlatformLoggerAdapter
import com.galvemex.remotecontrol.implementation.features.RemoteControlImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetFactoryImpl
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.requiredinterface.RequiredInterfaces

class RemoteControlBuilderEmu(
    private val requiredInterfaces: RequiredInterfaces,
    val context: Context
) : RemoteControlBuilder() {
    override var instance: RemoteControl? = null
    private var cppBootstrapper: CppBootstrapper? = null

    /**
     * Built once at construction and shared by the bootstrapper and the RemoteControlImpl.
     */
    private var appLogger = AppLoggerAdapter(requiredInterfaces.appLoggerAccess)

    init {
        // Runs after the property initializers above, so if the native library is missing,
        // construction fails with UnsatisfiedLinkError before any build method can be called.
        System.loadLibrary("RemoteControlJni")
    }

    override fun buildCommon() {
        val factory: GlueSequentialDispatchQueueFactory = GlueSequentialDispatchQueueFactory()
        // The factory that made this queue is passed to CppBootstrapper.create as well.
        val queueService = factory.create("Core")

        val browserSingleton = com.galvemex.platformabstraction.logging.PlatformLogger("RC")
        val browsingAdapter = PlatformLoggerAdapter(requiredInterfaces.appLoggerAccess)
        // Always uses the app's default shared preferences, unlike RemoteControlImplBuilder, which
        // takes them as a constructor argument.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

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
            com.galvemex.remotecontrol.adapters.PersistentStorageRepository(context, "", appLogger),
            GlueTimerFactory(),
            null, //no pairingService
            InfoAccessAdapter(requiredInterfaces.infoAccess)
        )

        cppBootstrapper = cpp

        cppBootstrapper?.bootstrap(true)
    }

    /**
     * Calls resolvePresetKitService and resolveTuningService twice each: once for the preset
     * factory and once for RemoteControlImpl.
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
