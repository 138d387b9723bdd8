/*
 * Assembles the services a remote control implementation needs and builds it through
 * RemoteControlImplBuilder. The constructor wraps the given info access point and mobile core into
 * one RequiredInterfaces object, together with a logger, a web client configuration provider and a
 * handler source. initialize() passes that object and the context to the builder. It stores any
 * built instance in the shared companion property and returns that property. The web client
 * wrapper reads its endpoint, credentials and key from the factory configuration only when first
 * asked, then reuses the result.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol

import android.content.Context
import android.os.Handler
import android.util.Log

import com.galvemex.distancesupport.model.factory.Factory
import com.galvemex.mobilecore.InfoAccessPoint
import com.galvemex.mobilecore.MobileCore
import com.galvemex.mobilecore.StringResultOrError
import com.galvemex.remotecontrol.RemoteControlImplBuilder
import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.OAuth2ClientCredentialsTokenConfiguration
import com.galvemex.remotecontrol.fittingstateclient.fittingstateclient.FittingStateClientConfiguration
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.requiredinterface.AppLoggerAccess
import com.galvemex.remotecontrol.requiredinterface.HandlerAccess
import com.galvemex.remotecontrol.requiredinterface.InfoAccess
import com.galvemex.remotecontrol.requiredinterface.LogData
import com.galvemex.remotecontrol.requiredinterface.MessageSeverity
import com.galvemex.remotecontrol.requiredinterface.MobileCoreAccess
import com.galvemex.remotecontrol.requiredinterface.RequiredInterfaces
import com.galvemex.remotecontrol.requiredinterface.WebApiClientAccess

class RemoteControlInitializer(
    infoAccess: InfoAccessPoint,
    mobileCore: MobileCore,
    private val context: Context
) {

    // region Public

    fun initialize(): RemoteControl {
        // Start RemoteControl
        val remoteControlBuilder = RemoteControlImplBuilder(requiredInterfaces, context)
        // The builder works in two steps: build() runs first, then get() reads the resulting
        // implementation, which may be null.
        remoteControlBuilder.build()
        val remoteControlImpl = remoteControlBuilder.get()

        // Only a non-null result replaces the shared instance, so a null build leaves whatever an
        // earlier call stored.
        remoteControlImpl?.let { remoteControlInstance = it }

        // If no call has ever stored an instance, reading this lateinit property throws
        // UninitializedPropertyAccessException instead of returning null.
        return remoteControlInstance
    }

    // endregion

    // region Internal

    private var requiredInterfaces: RequiredInterfaces

    /**
     * infoAccess and mobileCore are plain constructor parameters, not properties, so they can only
     * be wrapped during construction. After this block they are reachable only through
     * requiredInterfaces.
     */
    init {
        requiredInterfaces = RequiredInterfaces(
            AppLoggerAccessImpl(),
            InfoAccessImpl(infoAccess),
            MobileCoreAccessImpl(mobileCore),
            WebApiClientAccessImpl(),
            object : HandlerAccess {
                // Each call creates a new Handler, which Handler() binds to the Looper of the
                // calling thread.
                override fun getHandler(): Handler {
                    return Handler()
                }
            }
        )
    }

    // endregion

    companion object {
        /**
         * Shared by every RemoteControlInitializer object: each initialize() that gets a non-null
         * build overwrites it, so the last one wins.
         */
        lateinit var remoteControlInstance: RemoteControl
    }

    // region Implementation of AppLoggerAccess

    private class AppLoggerAccessImpl() : AppLoggerAccess {

        override fun logData(severity: MessageSeverity, source: String, data: Array<LogData>) {
            // contentToString prints the array's elements; interpolating the array alone would
            // show only its identity.
            logMsg(severity, "logData() $severity source: $source data: ${data.contentToString()}")
        }

        override fun logMessage(severity: MessageSeverity, source: String, message: String) {
            logMsg(severity, "logMessage() $severity source: $source message: $message")
        }

        /**
         * Maps each library severity to the matching android.util.Log level, all under one tag.
         */
        private fun logMsg(severity: MessageSeverity, msg: String) {
            when (severity) {
                MessageSeverity.VERBOSE -> Log.v(TAG, msg)
                MessageSeverity.DEBUG -> Log.d(TAG, msg)
                MessageSeverity.INFO -> Log.i(TAG, msg)
                MessageSeverity.WARNING -> Log.w(TAG, msg)
                MessageSeverity.ERROR -> Log.e(TAG, msg)
            }
        }

        companion object {
            private val TAG = AppLoggerAccessImpl::class.simpleName
        }
    }

    // endregion

    // region Implementation of InfoAccess

    private class InfoAccessImpl(val infoAccessPoint: InfoAccessPoint) : InfoAccess {

        override fun getInfoItemXml(
            productKey: String,
            productVersion: String,
            itemKey: String
        ): String {
            val response: StringResultOrError =
                infoAccessPoint.getInfoItemString(productKey, productVersion, itemKey)
            // A null result counts as failure: the response's error text becomes the
            // IllegalStateException message, so callers never receive null.
            return response.getResult() ?: throw IllegalStateException(response.getError())
        }
    }

    // endregion

    // region Implementation of MobileCoreAccess

    private class MobileCoreAccessImpl(val mobileCore: MobileCore) : MobileCoreAccess {

        /**
         * Every read returns the same MobileCore passed in at construction.
         */
        override val instance: MobileCore
            get() {
                return mobileCore
            }
    }

    // endregion

    // region Implementation of WebApiClientAccess

    private class WebApiClientAccessImpl : WebApiClientAccess {
        /**
         * Null until the first getConfiguration call, then holds the built configuration for
         * reuse.
         */
        private var config: FittingStateClientConfiguration? = null

        // Builds the fitting state client configuration lazily from the app configuration
        private fun initConfig() {
            // The token URL, client credentials, API base URL and API key below are all read by
            // key from this one configuration object.
            val factoryConfig = Factory.instance.getConfiguration()

            val tokenEndpointUrl: String =
                factoryConfig.getParameter("ESOL_IDENTITY_AUTH_URL")

            val clientId: String =
                factoryConfig.getParameter("ESOL_IDENTITY_CLIENT_ID_M2M")

            val clientSecret: String =
                factoryConfig.getParameter("ESOL_IDENTITY_CLIENT_SECRET_M2M")

            val audience = ""

            val timeoutIntervalForRequest = 60.0

            val tokenRequestTimeout = 30.0

            val accessTokenExpirationThreshold = 0.15

            val remoteControlApiBaseUrl: String = factoryConfig.getParameter("FP_API_BASE_URL")

            val remoteControlApiBasePath = ""

            val remoteControlApiKey: String = factoryConfig.getParameter("API_KEY")

            val oAuth2ClientCredentialsTokenConfiguration =
                OAuth2ClientCredentialsTokenConfiguration(
                    tokenRequestTimeout,
                    tokenEndpointUrl,
                    clientId,
                    clientSecret,
                    audience
                )

            // tokenRequestTimeout goes in twice: inside the OAuth2 token configuration and again
            // directly here.
            config = FittingStateClientConfiguration(
                oAuth2ClientCredentialsTokenConfiguration,
                timeoutIntervalForRequest,
                tokenRequestTimeout,
                accessTokenExpirationThreshold,
                remoteControlApiBaseUrl,
                remoteControlApiBasePath,
                remoteControlApiKey
            )
        }

        override fun getConfiguration(): FittingStateClientConfiguration {
            // The first call builds the configuration and later calls reuse it. If initConfig
            // throws, config stays null and the next call tries again.
            if (config == null) {
                initConfig()
            }

            // Non-null here, because initConfig ends by assigning config unless it threw before
            // that point.
            return config!!
        }
    }

    // endregion
}
