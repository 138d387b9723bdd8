/*
 * Turns a remote control service's asynchronous callbacks into observable feature properties, one
 * value per hearing side or one shared value. On construction the object registers itself as the
 * service's model-state and error observer and asks for the current states. Those callbacks run
 * their work on the handler, where feature objects are created, kept or dropped according to the
 * supported features and whether the device is ready. Each public property is delegated so that
 * assigning a different value raises propertyChanged, through the shared notifier token, with that
 * property's tracked key. initialize and tearDown start and stop the service component, and
 * isInitialized and applicableSides guard against repeated calls.
 */
package com.galvemex.remotecontrol.implementation.features

import android.os.Handler

import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.BinauralDeviceModelState
import com.galvemex.remotecontrol.BinauralError
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.DeviceModelState
import com.galvemex.remotecontrol.DeviceModelStateObserver
import com.galvemex.remotecontrol.ErrorObserver
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.RemoteControlService
import com.galvemex.remotecontrol.SideBox
import com.galvemex.remotecontrol.SupportedFeatures
import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.gluehelper.deglued
import com.galvemex.remotecontrol.implementation.features.accumulatedwirelessstatistics.AccumulatedWirelessStatisticsFeatureImpl
import com.galvemex.remotecontrol.implementation.features.batterystate.BatteryStateFeatureImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetFactory
import com.galvemex.remotecontrol.implementation.features.presetKit.PresetKitFeatureImpl
import com.galvemex.remotecontrol.implementation.features.roger.RogerFeatureImpl
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState
import com.galvemex.remotecontrol.interfacemodel.RemoteControlTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlError
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature
import com.galvemex.remotecontrol.interfacemodel.features.exceptionlog.ExceptionLogFeature
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerFeature
import com.galvemex.remotecontrol.interfacemodel.features.wearingtime.WearingTimeFeature
import com.galvemex.remotecontrol.requiredinterface.HandlerAccess

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class RemoteControlImpl(
        private val remoteControlService: RemoteControlService,
        private val presetKitService: PresetKitService,
        private val presetTuningService: TuningService,
        private val presetFactory: PresetFactory,
        handlerAccess: HandlerAccess,
        private var appLogger: AppLogger) : RemoteControl, ErrorObserver, DeviceModelStateObserver {

    /**
     * A single preset kit object covers both sides, so it is Combined rather than Individual; it
     * stays null until device info is known.
     */
    override var presetKit: SideRelated.Combined<PresetKitFeatureImpl>? by notifyOnNotEqual(null,
            RemoteControlTrackableProperty.PRESET_KIT)
    override var accumulatedWirelessStatistics: SideRelated.Individual<AccumulatedWirelessStatisticsFeatureImpl>? by notifyOnNotEqual(null,
            RemoteControlTrackableProperty.WIRELESS_STATISTICS)
    override var batteryState: SideRelated.Individual<BatteryStateFeature>? by notifyOnNotEqual(null,
            RemoteControlTrackableProperty.BATTERY_STATE)

    override var roger: SideRelated<RogerFeature>? by notifyOnNotEqual(null,
            RemoteControlTrackableProperty.ROGER)

    override var lastError: SideRelated<RemoteControlError>? by notifyOnNotEqual(null,
            RemoteControlTrackableProperty.LAST_ERROR)

    /**
     * Both sides start NotReady and are replaced once the service reports states; this property is
     * never null, unlike the feature properties.
     */
    override var modelState: SideRelated.Individual<RemoteControlModelState> by notifyOnNotEqual(
            SideRelated.Individual(RemoteControlModelState.NotReady, RemoteControlModelState.NotReady),
            RemoteControlTrackableProperty.MODEL_STATE
    )
    override var exceptionLog: SideRelated<ExceptionLogFeature>? by notifyOnNotEqual(null,
            RemoteControlTrackableProperty.EXCEPTION_LOG)

    override var wearingTime: SideRelated<WearingTimeFeature>? by notifyOnNotEqual(null,
            RemoteControlTrackableProperty.WEARING_TIME)

    /**
     * Callback from the service that brings the features and per-side model state up to date with
     * the device.
     */
    override fun onDeviceModelStateChanged(
        binauralResult: BinauralDeviceModelState?,
        supportedFeatures: SupportedFeatures?,
        deviceInfo: DeviceInfo?
    ) {
        // This check throws on the calling thread before anything is posted, so a null feature set
        // never reaches updateFeatures.
        require(supportedFeatures != null)
        // All state changes happen on the handler thread, so property notifications and feature
        // objects are touched from one thread only.
        handler.post {
            // Stored before updateFeatures, because creating the preset kit needs deviceInfo.
            this.deviceInfo = deviceInfo
            // Features are cleared only when both sides are explicitly NOT_READY; a null result or
            // one ready side goes to updateFeatures instead.
            if (binauralResult?.leftState?.unboxed == DeviceModelState.NOT_READY &&
                    binauralResult.rightState?.unboxed == DeviceModelState.NOT_READY) {
                clearFeatures()
            } else {
                updateFeatures(supportedFeatures)
            }
            // A side with no reported state becomes null in the result, for example left READY and
            // right missing gives (Ready, null).
            val modelState = SideRelated.Individual(
                    binauralResult?.leftState?.unboxed?.let {
                        toRemoteControlModelState(it)
                    },
                    binauralResult?.rightState?.unboxed?.let {
                        toRemoteControlModelState(it)
                    }
            )
            this.modelState = modelState
        }
    }

    /**
     * Shared by every delegated property; the delegates reach it only when a value changes, so its
     * place after the property declarations is harmless.
     */
    internal var notifierToken =
            EventNotifierToken<RemoteControlTrackableProperty>()

    override var propertyChanged: RecurringEvent<RemoteControlTrackableProperty> =
            RecurringEvent(notifierToken)

    private val handler: Handler = handlerAccess.handler

    private var applicableSides: List<Side> = emptyList()

    private var deviceInfo: DeviceInfo? = null

    private var isInitialized = false

    /**
     * Runs after every field declared above, so the handler and notifier token exist before any
     * observer callback can arrive.
     */
    init {
        registerObservers()
        refreshObservers()
    }

    /**
     * sides and clientHandles are paired by index, so clientHandles must be at least as long as
     * side.
     */
    override fun initialize(side: List<Side>, clientHandles: List<Int>) {
        // Calling again with the same non-empty sides does nothing, while an empty list always
        // starts the component again without hearing-device access.
        if (applicableSides.isNotEmpty() && applicableSides == side) return
        applicableSides = side
        if (side.isNotEmpty()) {
            appLogger.logMessage(MessageSeverity.DEBUG, "RemoteControl", "initialize",
                    82,"Initializing RemoteControl for side: $side")
            val sideBoxArray = createSideBoxArray(side, clientHandles)
            remoteControlService.initializeRemoteControlComponentAsync(sideBoxArray)
        } else {
            appLogger.logMessage(MessageSeverity.DEBUG, "RemoteControl", "initialize",
                    86,"Initializing RemoteControl with no HI access")
            remoteControlService.initializeRemoteControlComponentNoHdAccessAsync()
        }
        // Set on both paths, so tearDown works after either kind of initialization.
        isInitialized = true
    }

    override fun tearDown() {
        if (!isInitialized) {
            appLogger.logMessage(MessageSeverity.DEBUG, "RemoteControl", "teardown",
                    99,"Ignoring teardown request, reason: not initialized")
            return
        }
        appLogger.logMessage(MessageSeverity.DEBUG, "RemoteControl", "teardown",
                103,"tearing down the RC")
        remoteControlService.teardownRemoteControlComponentAsync()
        // Resetting the sides lets a later initialize with the same sides go through instead of
        // returning early.
        applicableSides = emptyList()
        isInitialized = false
        // Assigning null raises LAST_ERROR only if an error was set.
        lastError = null
    }

    override fun clearDeviceRelatedData() {
        // Throws IllegalArgumentException when called from a thread other than the handler's
        // looper thread.
        if (!handler.looper.isCurrentThread){
            require(false) {
                "Cleared device related data from stranger thread!"
            }
        }
        remoteControlService.clearDeviceRelatedDataAsync(this)
    }

    /**
     * A null error clears lastError; the conversion runs on the handler thread, so a malformed
     * error makes require throw there.
     */
    override fun deviceErrorChanged(error: BinauralError?) {
        handler.post {
            lastError = error?.let {
                toRemoteControlError(it)
            }
            appLogger.logMessage(MessageSeverity.DEBUG, "RemoteControl", "deviceErrorChange",
                    122, "lastError has changed to $lastError")
        }
    }

    private fun registerObservers() {
        remoteControlService.registerDeviceModelStateObserverAsync(this)
        remoteControlService.registerErrorObserverAsync(this)
    }

    private fun refreshObservers() {
        remoteControlService.getDeviceModelStatesAsync()
    }

    /**
     * Creates each supported feature that is missing and drops each unsupported one that exists;
     * features that are already present are kept, so repeated calls raise no notification.
     */
    private fun updateFeatures(supportedFeatures: SupportedFeatures) {
        val presetKitValue = presetKit
        // With no preset kit and no device info, the else branch finds presetKitValue null and
        // does nothing, so creation waits for a later callback.
        if (presetKitValue == null && deviceInfo != null) {
            presetKit = SideRelated.Combined(
                    PresetKitFeatureImpl(
                            appLogger, presetKitService, presetTuningService,
                            deviceInfo!!, presetFactory, handler, applicableSides)
            )
        } else {
            // An existing kit gets its own copy of the current sides, so later changes to
            // applicableSides are not shared with it.
            presetKitValue?.value?.applicableSides = applicableSides.toMutableList()
        }

        if (supportedFeatures.batteryState && batteryState == null) {
            // One feature instance per side, each bound to its side value from the remotecontrol
            // package.
            batteryState = SideRelated.Individual(
                    BatteryStateFeatureImpl(remoteControlService,
                            com.galvemex.remotecontrol.Side.LEFT), BatteryStateFeatureImpl(remoteControlService,
                            com.galvemex.remotecontrol.Side.RIGHT))
        } else if (!supportedFeatures.batteryState && batteryState != null) {
            batteryState = null
        }

        if (supportedFeatures.roger && roger == null) {
            roger = SideRelated.Individual(
                    RogerFeatureImpl(handler, remoteControlService,
                            com.galvemex.remotecontrol.Side.LEFT), RogerFeatureImpl(handler,
                            remoteControlService, com.galvemex.remotecontrol.Side.RIGHT))
        } else if (!supportedFeatures.roger && roger != null) {
            roger = null
        }

        if (supportedFeatures.accumulatedWirelessStatistics && accumulatedWirelessStatistics == null) {
            accumulatedWirelessStatistics = SideRelated.Individual(
                    AccumulatedWirelessStatisticsFeatureImpl(),
                    AccumulatedWirelessStatisticsFeatureImpl())
        } else if (!supportedFeatures.accumulatedWirelessStatistics && accumulatedWirelessStatistics != null) {
            accumulatedWirelessStatistics = null
        }
    }

    /**
     * Only the preset kit is torn down before being dropped; lastError and modelState are left as
     * they are.
     */
    private fun clearFeatures() {
        presetKit?.value?.tearDown()
        presetKit = null
        accumulatedWirelessStatistics = null
        batteryState = null
        exceptionLog = null
        roger = null
        wearingTime = null
    }

    /**
     * Example: sides [LEFT, RIGHT] with handles [7, 9] gives [SideBox(LEFT, 7), SideBox(RIGHT,
     * 9)]; any handles beyond the last side are ignored.
     */
    private fun createSideBoxArray(
            sides: List<Side>,
            clientHandles: List<Int>
    ): ArrayList<SideBox> {
        val sideBoxArray = arrayListOf<SideBox>()
        for (index in sides.indices) {
            val sideBox = SideBox(toRCSide(sides[index]), clientHandles[index])
            sideBoxArray.add(sideBox)
        }
        return sideBoxArray
    }

    companion object {
        /**
         * Returns Combined for a side-independent error and Individual otherwise, where a side
         * without an error is null.
         */
        private fun toRemoteControlError(
                binauralError: BinauralError): SideRelated<RemoteControlError> {
            val sideIndependentError = binauralError.sideIndependentError
            val hasSideIndependentError = sideIndependentError != null
            val hasSideError = binauralError.leftError != null ||
                    binauralError.rightError != null
            // Either a side independent error or side errors are expected, never both or none
            require(hasSideIndependentError != hasSideError)
            return if (sideIndependentError != null) {
                SideRelated.Combined(RemoteControlError(
                        sideIndependentError.errorCode.deglued,
                        sideIndependentError.message))
            } else {
                SideRelated.Individual(binauralError.leftError?.let {
                    RemoteControlError(
                            it.errorCode.deglued,
                            it.message
                    )
                },
                        binauralError.rightError?.let {
                            RemoteControlError(
                                    it.errorCode.deglued,
                                    it.message
                            )
                        }
                )
            }
        }
        /**
         * Maps the core Side onto the remote control Side; the when lists every case, so a new
         * core side would stop this from compiling.
         */
        private fun toRCSide(side: Side): com.galvemex.remotecontrol.Side {
            return when (side) {
                Side.LEFT -> com.galvemex.remotecontrol.Side.LEFT
                Side.RIGHT -> com.galvemex.remotecontrol.Side.RIGHT
            }
        }
        /**
         * Maps each device state one-to-one onto the interface model state.
         */
        private fun toRemoteControlModelState(deviceModelState: DeviceModelState): RemoteControlModelState {
            return when (deviceModelState) {
                DeviceModelState.NOT_READY -> RemoteControlModelState.NotReady
                DeviceModelState.READY_FOR_NON_CONNECTED_OPERATIONS -> RemoteControlModelState.ReadyForNonConnectedOperations
                DeviceModelState.READY -> RemoteControlModelState.Ready
                DeviceModelState.READY_AND_IN_SYNCH_WITH_HD -> RemoteControlModelState.ReadyAndInSynchWithHd
            }
        }
    }

    override fun toString(): String {
        return "RemoteControlImpl(presetKit=$presetKit)"
    }

    /**
     * Builds the delegate behind each tracked property, with its initial value and the keys to
     * report when it changes.
     */
    private fun<T> notifyOnNotEqual(
            init: T,
            vararg properties: RemoteControlTrackableProperty
    ): ReadWriteProperty<Any?, T> {
        return object : ObservableProperty<T>(init) {
            override fun beforeChange(
                    property: KProperty<*>,
                    oldValue: T,
                    newValue: T
            ): Boolean {
                // Returning false when the values are equal leaves the stored value as it is and
                // skips afterChange, so assigning an equal value sends no notification.
                return oldValue != newValue
            }

            override fun afterChange(
                    property: KProperty<*>,
                    oldValue: T,
                    newValue: T
            ) {
                // Every listed key is reported in one notify call after the new value is stored,
                // so listeners read the updated value.
                notifierToken.notify(properties.toList())
            }
        }
    }
}
