/*
 * Mirrors the state of a left/right hearing-instrument pair under remote control into observable
 * view properties, and turns view commands into writes on the device's active preset. Data flows
 * up when registration-cascade handlers, installed by registerEvents, call the propagate…Up
 * methods. These convert the preset kit, volume, mute, modifier templates, battery and errors into
 * properties whose delegates announce trackable property ids through notifierToken. Commands flow
 * down when the …FromView methods write into the active preset's features and call applyChanges.
 * Connection changes arrive through onConnectionStateChanged, are handled on the main looper, and
 * drive inline errors, listener callbacks and analytics logging. Slider mode, volume and a delayed
 * background task coordinate how a combined slider splits.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.galvemex.audiologicalcore.Side
import com.galvemex.distancesupport.model.factory.Factory
import com.galvemex.mobilecore.OpenOptions
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionObserver
import com.galvemex.phonak.dsapp.views.remotecontrol.common.description
import com.galvemex.phonak.dsapp.views.remotecontrol.common.toPresetType
import com.galvemex.phonak.dsapp.views.remotecontrol.common.ensureIndividual
import com.galvemex.phonak.dsapp.views.remotecontrol.common.isOneOf
import com.galvemex.phonak.dsapp.views.remotecontrol.common.typeNotSupported
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionStatePair
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.BatteryLevelDto
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.ErrorCode
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.ErrorCodeCategory
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.InlineError
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PopupErrorMessage
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PresetType
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.TouchSoundsMessage
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Volume
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.toErrorCode
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.toStepBasedRange
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Preset as PresetDto
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.ModifierTemplate as ModifierTemplateDto
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.SliderViewMode
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState
import com.galvemex.remotecontrol.interfacemodel.BaseCascade
import com.galvemex.remotecontrol.interfacemodel.ConnectionMode
import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import com.galvemex.remotecontrol.interfacemodel.registrationCascade
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlError
import com.galvemex.remotecontrol.interfacemodel.common.RemoteControlErrorCode
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated.Combined
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated.Individual
import com.galvemex.remotecontrol.interfacemodel.common.lower
import com.galvemex.remotecontrol.interfacemodel.features.batterystate.BatteryStateFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.IndividualModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * notifierToken carries every property notification. remoteControl supplies modelState, lastError,
 * presetKit and batteryState. connectionManager receives the establish and tear-down requests.
 * Implementing RemoteControlConnectionObserver is what makes onConnectionStateChanged get called.
 */
class RemoteControlViewModel(
    notifierToken: EventNotifierToken<RemoteControlViewModelTrackableProperty>,
    internal val remoteControl: RemoteControl,
    internal val connectionManager: RemoteControlConnectionManager,
    val context: Context
) : ViewModelImpl<RemoteControlViewModelTrackableProperty>(notifierToken),
    RemoteControlConnectionObserver {
    //region properties
    private var connectionStatePair = ConnectionStatePair(ConnectionState.NO_DEVICE, ConnectionState.NO_DEVICE)

    /**
     * propagateActivePresetIndexUp stores -1 when the active preset id is not among the
     * activatable presets, so a negative index marks "no valid active preset".
     */
    internal val activePresetValid: Boolean
        get() = activePresetIndex >= 0

    /**
     * This flag and the next two pass no trackable property of their own. Their change callback
     * only reruns updateActivePresetAdjustmentEnabled, and the combined result is announced
     * through activePresetAdjustmentEnabled.
     */
    internal var activePresetAdjustmentPossible: Boolean by notifyOnChange(false) { updateActivePresetAdjustmentEnabled() }

    private var activePresetAmbientBalancePossible: Boolean by notifyOnChange(false) { updateActivePresetAdjustmentEnabled() }

    private var activePresetTinnitusPossible: Boolean by notifyOnChange(false) { updateActivePresetAdjustmentEnabled() }

    /**
     * Written only by updateActivePresetAdjustmentEnabled, so it always reflects the flags,
     * presetActivationEnabled and hiConnectionState together.
     */
    var activePresetAdjustmentEnabled: Boolean by notifyIfValueChanged(false,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_ADJUSTMENT_ENABLED)
    private set

    /**
     * Also announced whenever presetActivationEnabled changes, because that property lists this id
     * as well.
     */
    var activePresetVolumeControlEnabled: Boolean by notifyIfValueChanged(false,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_VOLUME_CONTROL_ENABLED)
    internal set

    /**
     * Announces both its own id and ACTIVE_PRESET_VOLUME_CONTROL_ENABLED. The trailing lambda
     * binds to otherActions, so it runs after those notifications and recomputes adjustment
     * enabling. handlePresetsChanged sets it to true exactly when at least one activatable preset
     * exists.
     */
    var presetActivationEnabled: Boolean by notifyIfValueChanged(false,
            RemoteControlViewModelTrackableProperty.PRESET_ACTIVATION_ENABLED,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_VOLUME_CONTROL_ENABLED
        ) {
            updateActivePresetAdjustmentEnabled()
        }
    private set

    /**
     * `+=` and `-=` on this read-only Set build a new set and reassign it, so every add or remove
     * goes through the delegate and recomputes inlineError.
     */
    internal var inlineErrors: Set<InlineError> by notifyOnChange(emptySet<InlineError>()) { updateInlineErrors() }

    /**
     * Setting a listener registers this model with the connection manager; null unregisters it.
     */
    var connectionListener: ViewModelConnectionListener? by ConnectionListenerObserver(null, this)

    /**
     * The veto accepts a new kit only when it differs from the current one, so assigning the same
     * kit again leaves the property untouched.
     */
    private var presetKit: PresetKitFeature? by Delegates.vetoable<PresetKitFeature?>(null) { _, oldValue, newValue ->
        oldValue != newValue
    }

    /**
     * Filled by registerEvents through a property reference, and released by unregisterEvents; it
     * stays null until registration happens.
     */
    private var registrationCascade: BaseCascade<RemoteControlViewModel>? = null

    /**
     * An empty value means no side is remembered. After a monaural log it holds "left" or "right",
     * and the next logged state reports only that side and clears it again.
     */
    private var loggingSide: String = ""

    /**
     * Holds only activatable presets; each DTO's index is its position in this list, not its
     * position in the kit.
     */
    var presets: List<PresetDto> by notifyIfValueChanged(
            emptyList<PresetDto>(),
            RemoteControlViewModelTrackableProperty.PRESETS)
    private set

    /**
     * A position in presets, not a preset id, and -1 when the active preset is not listed. A view
     * request for the same index is ignored.
     */
    var activePresetIndex: Int by notifyIfValueChanged(0,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_INDEX)
    private set

    /**
     * Combined when both sides match relatively or only one side exists; Individual when the two
     * sides differ; null before the first volume update.
     */
    var activePresetVolume: SideRelated<Volume>? by
    notifyIfValueChanged<SideRelated<Volume>?>(
            null,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_VOLUME)
    internal set

    /**
     * A new task is created before each execute, because an AsyncTask instance can run only once.
     * Cancelling this task stops a pending combined-to-individual split.
     */
    internal var activePresetVolumeTimeTrapTask = TimeTrapTask(VirtualUpdateDelay)

    /**
     * Starts as COMBINED. setVolumeSliderModeFromView changes it, and propagateVolumeUp also does
     * so when it sets the first volume or splits a combined slider.
     */
    var activePresetMode: SliderViewMode by notifyIfValueChanged(SliderViewMode.COMBINED,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_MODE)
    private set

    /**
     * Per-side mute flags mapped from the active preset's mute feature; null when the preset has
     * no mute feature.
     */
    var activePresetMute: SideRelated<Boolean>? by
    notifyIfValueChanged<SideRelated<Boolean>?>(
            null,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_MUTE)
    private set

    /**
     * Changing the templates also announces ACTIVE_PRESET_ADJUSTMENT_ENABLED. The list is empty
     * whenever the active preset is not a FactoryPreset.
     */
    var activePresetModifierTemplates: List<ModifierTemplateDto> by notifyIfValueChanged<List<ModifierTemplateDto>>(
            arrayListOf(),
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_MODIFIER_TEMPLATES,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_ADJUSTMENT_ENABLED)
    private set

    /**
     * Uses -1, 0 and 1. With two available templates, -1 means the first is selected, 1 the
     * second, and 0 none; propagateSelectedModifierTemplateDown reads the same codes.
     */
    var activePresetSelectedModifierTemplate: Int by notifyIfValueChanged(0,
            RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_SELECTED_MODIFIER_TEMPLATE)
    private set

    /**
     * The callback announces HI_CONNECTION_STATE itself and then recomputes adjustment enabling,
     * because the "all connected" test depends on this value.
     */
    var hiConnectionState: SideRelated.Individual<ConnectionState> by
    notifyOnChange(SideRelated.Individual(ConnectionState.NONE, ConnectionState.NONE)) {
        notifierToken.notify(RemoteControlViewModelTrackableProperty.HI_CONNECTION_STATE)
        updateActivePresetAdjustmentEnabled()
    }

    /**
     * Null when the remote control exposes no battery feature; otherwise each side is rebuilt
     * whenever either side's battery feature changes.
     */
    var hiBatteryState: SideRelated.Individual<BatteryLevelDto>? by notifyIfValueChanged<SideRelated.Individual<BatteryLevelDto>?>(
            null, RemoteControlViewModelTrackableProperty.HI_BATTERY_STATE)
    internal set

    /**
     * Null means no popup is shown. propagateLastErrorUp sets it from the highest-priority error
     * category and clears it when no error remains.
     */
    var popupErrorMessage: PopupErrorMessage? by notifyIfValueChanged<PopupErrorMessage?>(
            null, RemoteControlViewModelTrackableProperty.POPUP_ERROR_MESSAGE)
    private set

    /**
     * A plain property holding fixed string resource ids; assigning it sends no notification.
     */
    var touchSoundsMessage = TouchSoundsMessage(
        R.string.touchsounds_dialog_title,
        R.string.touchsounds_dialog_body,
        R.string.touchsounds_dialog_button
    )

    /**
     * Derived from inlineErrors by updateInlineErrors. It sends no notification of its own;
     * observers learn of a change through inlineErrorMessageId.
     */
    var inlineError: InlineError by notifyOnChange(InlineError.NO_ERROR) {
        inlineErrorMessageId = getInlineMessageId(it)
    }
    private set

    /**
     * Zero means no message; any other value is a string resource id chosen by getInlineMessageId.
     */
    var inlineErrorMessageId: Int by notifyIfValueChanged(0,
            RemoteControlViewModelTrackableProperty.INLINE_ERROR_MESSAGE)
    internal set

    //endregion

    companion object {
        /**
         * Milliseconds the combined slider waits after the device reports differing sides before
         * it splits into individual mode.
         */
        private const val VirtualUpdateDelay = 2000L

        internal val TAG = RemoteControlViewModel::class.simpleName

        internal fun <T> logPropertyChanged(
            value: T,
            vararg property: RemoteControlViewModelTrackableProperty
        ) {
            // Writes one line per change, with every property sharing the same value. For example,
            // PRESETS with an empty list gives "RCUpdate:PRESETS = []". reduce needs at least one
            // property, and every notifyIfValueChanged call here passes one or more.
            Log.d(TAG, "RCUpdate:" + property.map { "${it.name} = $value" }.reduce { acc, s -> "$acc $s" })
        }


        /**
         * The when over InlineError is exhaustive; NO_ERROR maps to 0, the "no message" id.
         */
        internal fun getInlineMessageId(value: InlineError): Int = when (value) {
            InlineError.NO_ERROR -> 0
            InlineError.CONNECTION_FAILED -> R.string.rc_errorstatus_connection_failed
            InlineError.HI_ADJUSTED_MANUALLY -> R.string.rc_errorstatus_hi_adjusted_manually
            InlineError.UNKNOWN -> R.string.rc_errorstatus_unknown_error
        }


        /**
         * Builds a Volume from the level's step value, nominal value and step-based range; a null
         * level stays null.
         */
        private fun Level?.toVolume(): Volume? =
            this?.let { Volume(it.valueInSteps.toFloat(), it.nominalValue.toFloat(), it.range.toStepBasedRange()) }

        /**
         * Collapses two per-side levels into one slider value. For example, left null and right 4
         * steps gives Combined(right). Two equal-relative sides give Combined(left), and differing
         * sides give Individual. Both sides null gives null.
         */
        private fun constructVolumeSR(levels: Individual<out Level?>): SideRelated<Volume>? {
            val left = levels.lvalue.toVolume()
            val right = levels.rvalue.toVolume()

            return when {
                left == null && right == null -> null
                left == null && right != null -> Combined(right)
                left != null && right == null -> Combined(left)
                else -> if (!left!!.equalsRelative(right)) Individual(left, right) else Combined(left)
            }
        }

        /**
         * Picks the side that differs from before. With before Combined(5) and after Individual(7,
         * 5), the right side matches, so the left value 7 is returned. With before Individual, an
         * unchanged left side returns the right value. With no previous value, getLower on value
         * chooses the result.
         */
        internal fun getChangedVolume(before: SideRelated<Volume>?, after: Individual<Volume>): Volume? {
            return when (before) {
                is Individual -> if (after.lvalue?.equalsRelative(before.lvalue) == true) after.rvalue else after.lvalue
                is Combined -> if (after.rvalue?.equalsRelative(before.value) == true) after.lvalue else after.rvalue
                null -> after.getLower { it!!.value }
                else -> typeNotSupported(before)
            }
        }

        /**
         * Sleeps on a background thread and then runs the passed lambdas on that same thread, so
         * callers must post any UI work to the main looper themselves. cancel(true) interrupts the
         * sleep, and the lambdas are then skipped.
         */
        class TimeTrapTask(val delayInMS: Long) : AsyncTask<() -> Unit,
                Unit, Unit>() {
            override fun doInBackground(vararg params: (() -> Unit)?) {
                Thread.sleep(delayInMS)
                params.forEach { it?.invoke() }
            }
        }

    }

    //region side-effect

    internal fun updateActivePresetAdjustmentEnabled() {
        // Adjustment and ambient balance need both sides RC_CONNECTED (or absent), while tinnitus needs no
        // connection. Nothing is enabled while preset activation is off.
        val allConnected = hiConnectionState.all { s -> s != null && AllHIsConnectedPredicate(s) }
        // Example: activation enabled, tinnitus possible, and one side only BT_CONNECTED gives
        // true, because tinnitus ignores allConnected. A null side in hiConnectionState makes
        // allConnected false.
        activePresetAdjustmentEnabled =
                presetActivationEnabled
                        && (
                        activePresetAdjustmentPossible && allConnected
                                || activePresetAmbientBalancePossible && allConnected
                                || activePresetTinnitusPossible
                )

    }

    /**
     * Adds logging and notification to notifyOnChange. For each change it logs the value,
     * announces every given property, and then runs otherActions.
     */
    private fun <T> notifyIfValueChanged(
        initialValue: T,
        vararg property: RemoteControlViewModelTrackableProperty,
        logging: ((T, Array<out RemoteControlViewModelTrackableProperty>) -> Unit) =
                { value, prop ->
                    logPropertyChanged(
                            value,
                            *prop
                    )
                },
        otherActions: (T) -> Unit = {}
    ): ReadWriteProperty<Any?, T> =
        notifyOnChange(initialValue) {
            // The order matters: observers hear this property before otherActions runs, so
            // dependent properties such as activePresetAdjustmentEnabled send their own
            // notifications afterwards.
            logging(it, property)
            notifierToken.notify(*property)
            otherActions(it)
        }

    //endregion

    //region events

    override fun stop() {
        // Only unregisters the cascade; the connection listener and a pending volume task stay as
        // they are.
        unregisterEvents()
    }

    /**
     * Promotes a side from BT_CONNECTED to RC_CONNECTED when the remote-control model state for
     * that side is ReadyAndInSynchWithHd. Example: left BT_CONNECTED and ready, right PAIRED gives
     * Individual(RC_CONNECTED, PAIRED). A side missing in hiConnectionState becomes NO_DEVICE.
     */
    internal fun checkRcConnected() {
        val rcStateLeft = remoteControl.modelState.lvalue
        val rcStateRight = remoteControl.modelState.rvalue

        val left = if (rcStateLeft == RemoteControlModelState.ReadyAndInSynchWithHd &&
                hiConnectionState.defactoLValue == ConnectionState.BT_CONNECTED)
            ConnectionState.RC_CONNECTED
        else hiConnectionState.defactoLValue ?: ConnectionState.NO_DEVICE
        val right = if (rcStateRight == RemoteControlModelState.ReadyAndInSynchWithHd &&
                hiConnectionState.defactoRValue == ConnectionState.BT_CONNECTED)
            ConnectionState.RC_CONNECTED
        else hiConnectionState.defactoRValue ?: ConnectionState.NO_DEVICE

        val hiState: ConnectionStatePair = left.to(right)

        // Written before the listener callbacks, so a listener that reads hiConnectionState
        // already sees the promoted state.
        hiConnectionState = Individual(left, right)

        when {
            // Only the case where both sides are RC_CONNECTED or absent clears CONNECTION_FAILED.
            // The partial cases below report onRcConnect but leave the inline error in place.
            hiState.areBothRcConnectedOrNoDevice() -> {
                inlineErrors -= InlineError.CONNECTION_FAILED
                connectionListener?.onRcConnect()
            }
            hiState.isOneRcConnectedAndOneError() || hiState.isOneRcConnectedAndOnePaired() -> {
                connectionListener?.onRcConnect()
            }
            else -> { }
        }
    }

    private fun updateHiConnectionState(newState: ConnectionStatePair) {
        // All work is posted to the main looper, so property writes and listener callbacks run on
        // the main thread. The old state is read when the post runs, not when the change arrived.
        val main = Handler(Looper.getMainLooper())
        main.post {
            val oldState: ConnectionStatePair = (hiConnectionState.defactoLValue ?: ConnectionState.NONE)
                    .to(hiConnectionState.defactoRValue ?: ConnectionState.NONE)

            // Stored before the branches run, so the checkRcConnected calls below start from the
            // new pair and can promote it further.
            hiConnectionState = Individual(newState.left, newState.right)

            // Listener callbacks fire only when at least one side changed, and only the first
            // matching branch of the when runs. The analytics log below runs on every post.
            if (newState.left != oldState.left || newState.right != oldState.right) {
                when {
                    newState.areBothBtConnectedOrNoDevice() -> {
                        inlineErrors -= InlineError.CONNECTION_FAILED
                        connectionListener?.onBtConnect(connectionMode)
                        checkRcConnected()
                    }
                    newState.areBothConnectingOrNoDevice() -> {
                        connectionListener?.onBtConnecting()
                    }
                    newState.areBothErrorOrNoDevice() -> {
                        inlineErrors += InlineError.CONNECTION_FAILED
                        connectionListener?.onFailure()
                    }
                    // NONE is the initial value of hiConnectionState. Requiring the old pair not
                    // to be both NONE means the first paired report after startup does not call
                    // onDisconnect.
                    newState.areBothPairedOrNoDevice() && !oldState.areBothNone() -> {
                        connectionListener?.onDisconnect()
                    }
                    newState.isOneConnectingAndOneConnected() -> {
                        connectionListener?.onBtConnecting()
                    }
                    newState.isOneRcConnectedAndOnePaired() -> {
                        connectionListener?.onPartiallyDisconnect(connectionMode)
                    }
                    newState.isOneBtConnectedAndOneError() -> {
                        connectionListener?.onBtConnect(connectionMode)
                        checkRcConnected()
                    }
                    newState.isOneBtConnectedAndOnePaired() -> {
                        // The order of the RC check and the partial-disconnect callback depends on
                        // whether one side was previously RC_CONNECTED.
                        if (oldState.isOneRcConnectedAndOneNotConnecting()) {
                            checkRcConnected()
                            connectionListener?.onPartiallyDisconnect(connectionMode)
                        } else {
                            connectionListener?.onPartiallyDisconnect(connectionMode)
                            checkRcConnected()
                        }
                    }
                    newState.isOneRcConnectedAndOneError() -> {
                        // The side that is not in error is reported: left ERROR gives RIGHT, any
                        // other left state gives LEFT.
                        val partiallyConnectedHI = when (newState.left) {
                            ConnectionState.ERROR -> Side.RIGHT
                            else -> Side.LEFT
                        }
                        connectionListener?.onPartiallyConnect(partiallyConnectedHI)
                        checkRcConnected()
                    }
                    newState.isOnePairedAndOneError() -> {
                        connectionListener?.onPartiallyDisconnect(connectionMode)
                    }
                }
            }
            loggerSetConnectionState(newState)
        }
    }

    /**
     * The old-state comparison in updateHiConnectionState uses hiConnectionState rather than this
     * oldState argument.
     */
    override fun onConnectionStateChanged(oldState: ConnectionStatePair, newState: ConnectionStatePair) {
        connectionStatePair = newState
        updateHiConnectionState(newState)
    }
    //endregion

    //region commands

    fun setActivePresetFromView(index: Int) {
        // Throws IllegalArgumentException when activation is disabled or no listed preset has this
        // index. Since DTO indexes equal list positions, the lookup matches presets[index].
        // activePresetIndex is not changed here; only propagateActivePresetIndexUp sets it.
        require(presetActivationEnabled)
        if (index == activePresetIndex) return
        val preset = presets.firstOrNull { it.index == index }
        require(preset != null)
        loggerSetProgramSelected(preset)

        // The kit preset is found by id, because DTO indexes count only activatable presets.
        presetKit?.presets?.firstOrNull { it.id == preset.id }?.activate(false)
    }

    fun setMuteFromView(muted: Boolean) {
        // A single view toggle mutes or unmutes both sides.
        val newSROfMute = Individual(muted, muted)
        propagateMuteDown(newSROfMute)
    }

    fun setVolumeSliderModeFromView(newMode: SliderViewMode) {
        // The Slider event is logged even when the mode does not change. Calls from
        // propagateVolumeUp also log it.
        loggerSetSlider(newMode)

        if (activePresetMode != newMode) {
            Log.i(TAG, "ModeUpdate: setVolumeSliderMode() set newMode to ${newMode.name}")
            when (newMode) {
                SliderViewMode.COMBINED -> {
                    // Switching to combined pushes the value getLower picks from the current
                    // volume to both sides, with combine set so mute flags are merged. Nothing is
                    // pushed while activePresetVolume is null.
                    activePresetVolume?.getLower { it!!.value }?.let {
                        val value = it.value
                        propagateVolumeDown(Individual(value, value), true)
                    }
                }
                SliderViewMode.INDIVIDUAL -> {
                    // A pending delayed split is cancelled, and a Combined value is copied to both
                    // sides so the individual sliders start level.
                    cancelPropagateVolumeUpTimeTrapTask()
                    (activePresetVolume as? Combined)?.let { activePresetVolume = Individual(it.value, it.value) }
                }
            }
            activePresetMode = newMode
        }
    }

    fun setCombinedVcVolumeFromView(v: Float) {
        propagateVolumeDown(Individual(v, v), false)
    }

    fun setLeftVcVolumeFromView(v: Float) {
        // A null side in the Individual pair leaves that side's volume unchanged in
        // propagateVolumeDown.
        propagateVolumeDown(Individual(v, null), false)
    }

    fun setRightVcVolumeFromView(v: Float) {
        propagateVolumeDown(Individual(null, v), false)
    }

    fun setSelectedModifierTemplateFromView(selection: Int) {
        propagateSelectedModifierTemplateDown(selection)
    }

    //endregion

    private fun propagateSelectedModifierTemplateDown(selection: Int) {
        // -1 selects the first available template, 0 deselects, and 1 selects the last; any other
        // value does nothing.
        when (selection) {
            -1 -> presetKit?.active?.modifierTemplates?.availableTemplates?.firstOrNull()?.select()
            0 -> presetKit?.active?.modifierTemplates?.deselect()
            1 -> presetKit?.active?.modifierTemplates?.availableTemplates?.lastOrNull()?.select()
        }
    }

    private fun propagateMuteDown(mute: Individual<Boolean>) {
        // A null entry in mute leaves that side as it is. applyChanges runs after the
        // delayed-notification block has written both sides.
        presetKit?.active?.mute?.doWithNotificationsDelayed {
            val level = it.level
            loggerSetMute(mute.lvalue, mute.rvalue)
            mute.lvalue?.let { level.lvalue?.muted = it }
            mute.rvalue?.let { level.rvalue?.muted = it }
        }
        presetKit?.active?.applyChanges()
    }

    /**
     * The pending split task is cancelled first, so a delayed switch to individual mode cannot
     * overwrite a value the user just set. Values are written as step counts.
     */
    private fun propagateVolumeDown(volume: Individual<Float>, combine: Boolean) {
        cancelPropagateVolumeUpTimeTrapTask()
        presetKit?.active?.vcVolume?.doWithNotificationsDelayed {
            feature -> volume.lvalue?.let { feature.level.lvalue?.valueInSteps = it.toDouble() }
            volume.rvalue?.let { feature.level.rvalue?.valueInSteps = it.toDouble() }
        }
        // Adjusting volume unmutes. Example: left muted and right not, with the left slider moved:
        // lmute becomes false and rmute stays false. In combined mode both sides take the common
        // flag, so they stay muted only if both were muted.
        activePresetMute?.run {
            if (any { it == true }) {
                var lmute = defactoLValue == true
                var rmute = defactoRValue == true
                val common = lmute && rmute

                if (combine) {
                    lmute = common
                } else if ((volume.lvalue != null)) {
                    lmute = false
                }

                if (combine) {
                    rmute = common
                } else if ((volume.rvalue != null)) {
                    rmute = false
                }
                propagateMuteDown(Individual(lmute, rmute))
            }
        }
        // propagateMuteDown already calls applyChanges itself, and this call applies the volume
        // writes.
        presetKit?.active?.applyChanges()
    }

    private fun cancelPropagateVolumeUpTimeTrapTask() {
        // Only a PENDING or RUNNING task is cancelled; a finished task is left alone.
        if (this.activePresetVolumeTimeTrapTask.status.isOneOf(AsyncTask.Status.RUNNING, AsyncTask.Status.PENDING)) {
            Log.i(TAG, "PropagateVolumeDown: setActivePresetVolumeValue() canceled the time trap task")
            this.activePresetVolumeTimeTrapTask.cancel(true)
        }
    }

    //region Logging Controlls
    internal fun loggerSetVolumePreparation(newVolume: SideRelated<Volume>?) {
        // Compares each side's new slider value with the device's current level. A side produces a
        // bundle only when both values exist, and the event is logged even when the list is empty.
        val logBundleList = mutableListOf<Bundle>()
        val newVolumeLeft: Float? = newVolume?.defactoLValue?.value
        val oldVolumeLeft: Double? = presetKit?.active?.vcVolume?.level?.defactoLValue?.value
        if (newVolumeLeft != null && oldVolumeLeft != null) {
            logBundleList.add(loggerSetVolume(newVolumeLeft.toDouble(), oldVolumeLeft, true))
        }
        val newVolumeRight: Float? = newVolume?.defactoRValue?.value
        val oldVolumeRight: Double? = presetKit?.active?.vcVolume?.level?.defactoRValue?.value
        if (newVolumeRight != null && oldVolumeRight != null) {
            logBundleList.add(loggerSetVolume(newVolumeRight.toDouble(), oldVolumeRight, false))
        }
        Factory.instance.logger.logEvent("Volume", logBundleList)
    }

    private fun loggerGetConnectionState(connectionState: ConnectionState): String {
        // Only BT_CONNECTED and NO_DEVICE have their own keys; every other state maps to the error
        // key.
        return when(connectionState) {
            ConnectionState.BT_CONNECTED -> "ConnectionStatusConnected"
            ConnectionState.NO_DEVICE -> "ConnectionStatusDisconnected"
            else -> "ConnectionStatusError"
        }
    }
    // Facade around Logger::logEvent(). If it is binaural, both HI sides can be split into separate logging bundles
    private fun loggerSetConnectionState(combinedState: ConnectionStatePair) {
        // Monaural means at least one side is NO_DEVICE. The BinauralFitting flag is 0 in that
        // case and 1 otherwise.
        val isMonuarual = combinedState.left == ConnectionState.NO_DEVICE || combinedState.right == ConnectionState.NO_DEVICE

        val logBundle = Bundle()
        logBundle.putInt("ConnectionStatusBinauralFitting", if (isMonuarual) 0 else 1)
        // While either side is CONNECTING nothing is logged and loggingSide is kept.
        if (combinedState.left == ConnectionState.CONNECTING || combinedState.right == ConnectionState.CONNECTING) {
            // states while connecting are not logged
        } else if (loggingSide.isEmpty()) {
            // Example: left NO_DEVICE, right BT_CONNECTED with no remembered side logs right as
            // Connected and remembers "right". The next non-connecting call then logs only the
            // right side and clears the memory, so logging alternates between these two branches.
            if (isMonuarual) {
                if (combinedState.right != ConnectionState.NO_DEVICE) {
                    logBundle.putString("ConnectionStatusSide", "right")
                    logBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.right))
                    loggingSide = "right"
                } else {
                    logBundle.putString("ConnectionStatusSide", "left")
                    logBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.left))
                    loggingSide = "left"
                }
            } else if (combinedState.left == ConnectionState.CONNECTING && combinedState.right != ConnectionState.CONNECTING) {
                logBundle.putString("ConnectionStatusSide", "right")
                logBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.right))
                loggingSide = "right"
            } else if (combinedState.right == ConnectionState.CONNECTING && combinedState.left != ConnectionState.CONNECTING) {
                logBundle.putString("ConnectionStatusSide", "left")
                logBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.left))
                loggingSide = "left"
            } else if (!(combinedState.left == ConnectionState.CONNECTING || combinedState.right == ConnectionState.CONNECTING)) {
                // Binaural and not connecting: one event carries two bundles, left first, and
                // returns so the single-bundle log below is skipped.
                val leftLogBundle = Bundle()
                leftLogBundle.putInt("ConnectionStatusBinauralFitting", if (isMonuarual) 0 else 1)
                leftLogBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.left))
                leftLogBundle.putString("ConnectionStatusSide", "left")
                logBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.right))
                logBundle.putString("ConnectionStatusSide", "right")
                Factory.instance.logger.logEvent("ConnectionStatus", listOf(leftLogBundle, logBundle))
                return
            }
            Factory.instance.logger.logEvent("ConnectionStatus", logBundle)
        } else {
            if (loggingSide == "left") {
                logBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.left))
                logBundle.putString("ConnectionStatusSide", "left")
            } else {
                logBundle.putString("ConnectionStatusKey", loggerGetConnectionState(combinedState.right))
                logBundle.putString("ConnectionStatusSide", "right")
            }
            loggingSide = ""
            Factory.instance.logger.logEvent("ConnectionStatus", logBundle)
        }
    }


    private fun loggerSetSlider(mode: SliderViewMode) {
        presetKit?.active?.let {
            val logger = Factory.instance.logger
            val logBundle = Bundle()
            logBundle.putString("SliderProgramNameKey", it.displayName.description(context) ?: "")
            // INDIVIDUAL is logged as SliderUnsplit and COMBINED as SliderSplit. Nothing is logged
            // without an active preset.
            logBundle.putString("SliderKey", if (mode == SliderViewMode.INDIVIDUAL) "SliderUnsplit" else "SliderSplit")
            logger.logEvent("Slider", logBundle)
        }
    }

    fun loggerSetModifiers() {
        // Logs a fixed ModifierSelected key with the active preset's name; it does not record
        // which template was chosen.
        presetKit?.active?.let {
            val logger = Factory.instance.logger
            val logBundle = Bundle()
            logBundle.putString("ModifierProgramNameKey", it.displayName.description(context) ?: "")
            logBundle.putString("ModifierKey", "ModifierSelected")
            logger.logEvent("Modifier", logBundle)
        }
    }

    private fun loggerSetMute(isMutedLeft: Boolean?, isMutedRight: Boolean?) {
        // Two bundles are always sent, left then right; a side whose flag is null contributes an
        // empty bundle.
        presetKit?.active?.let { activePreset ->
            Factory.instance.logger.logEvent(
                "Mute",
                listOf(
                    loggerSetMuteForOneSide(activePreset, isMutedLeft, true),
                    loggerSetMuteForOneSide(activePreset, isMutedRight, false)
                )
            )
        }
    }

    private fun loggerSetMuteForOneSide(activePreset: Preset, isMuted: Boolean?, isLeft: Boolean): Bundle {
        val logBundle = Bundle()
        if (isMuted != null) {
            val programName = activePreset.displayName.description(context)
            logBundle.putString(
                "MuteProgramNameKey",
                programName ?: ""
            )
            logBundle.putString(
                "MuteKey",
                if (isMuted) "MuteMute"
                else "MuteUnmute"
            )
            logBundle.putString("MuteSideKey", if (isLeft) "left" else "right")
        }
        return logBundle
    }


    private fun loggerSetVolume(newVolumeValue: Double, oldVolumeValue: Double, isLeft: Boolean): Bundle {
        // Returns an empty bundle when there is no active preset or the value did not change.
        // Example: new 5.0 and old 7.0 give VolumeDecrease with a value of 2.0.
        val volumeBundle = Bundle()
        presetKit?.active?.let { activePreset ->
            if (newVolumeValue != oldVolumeValue) {
                volumeBundle.putString("VolumeProgramNameKey", activePreset.displayName.description(context) ?: "")
                volumeBundle.putString("VolumeKey",
                        if (newVolumeValue < oldVolumeValue) "VolumeDecrease"
                        else "VolumeIncrease")
                volumeBundle.putDouble("VolumeValueKey", Math.abs(newVolumeValue - oldVolumeValue))
                volumeBundle.putString("VolumeSideKey", if (isLeft) "left" else "right")
            }
        }
        return volumeBundle
    }

    private fun loggerSetProgramSelected(preset: PresetDto) {
        val logger = Factory.instance.logger
        val logBundle = Bundle()
        // Uses the DTO's display name, which is an empty string when the preset has no
        // description.
        logBundle.putString("ProgramName", preset.displayName)
        logger.logEvent("ProgramSelected", logBundle)
    }
    //endregion

    //region magic

    override fun onRegisteredHandler(registeredHandlers: Int) {
        // Every trackable property is announced whenever a handler registers, so a new observer
        // receives the full current state; the handler count is not used.
        RemoteControlViewModelTrackableProperty.values().forEach { notifierToken.notify(it) }
    }

    override fun registerEvents() {
        // Builds the cascade from RegisterEventsHandler and stores it in the registrationCascade
        // field through the property reference.
        registrationCascade(this::registrationCascade, RegisterEventsHandler(this))
    }

    override fun unregisterEvents() {
        // Safe to call before registerEvents, because a null cascade is skipped.
        registrationCascade?.unregister()
    }

    internal fun propagateLastErrorUp() {
        // A null error, or an Individual error whose two sides are both null, clears the popup.
        // Otherwise a popup is chosen, and any side whose code maps to COMMUNICATION_ERROR has its
        // connection torn down.
        val lastError = remoteControl.lastError
        when (lastError) {
            null -> {
                Log.d(TAG, "ErrorHandling: Cleaned error")
                clearPopUpErrorMessage()
            }
            is Individual -> {
                if (lastError.all(null as RemoteControlError?)) {
                    Log.d(TAG, "ErrorHandling: Cleaned error")
                    clearPopUpErrorMessage()
                } else {
                    Log.e(TAG, "ErrorHandling: Encountered error: ${lastError.lvalue?.message}|${lastError.rvalue?.message}")
                    popupErrorMessage = handlePopupErrorMessage(lastError.lvalue?.code, lastError.rvalue?.code)
                    checkForCommunicationError(lastError.lvalue?.code, lastError.rvalue?.code)
                }
            }
            is Combined -> {
                Log.e(TAG, "ErrorHandling: Encountered error: ${lastError.value?.message}")
                popupErrorMessage = handlePopupErrorMessage(lastError.value?.code)
                checkForCommunicationError(lastError.value?.code)
            }
        }
    }

    private fun checkForCommunicationError(rcErrorCodeLeft: RemoteControlErrorCode?, rcErrorCodeRight: RemoteControlErrorCode?) {
        // Each side is checked on its own, so a communication error on one side tears down only
        // that side's connection.
        if ((rcErrorCodeLeft?.toErrorCode()) == ErrorCode.COMMUNICATION_ERROR)  connectionManager.tearDownLeftConnection()
        if ((rcErrorCodeRight?.toErrorCode()) == ErrorCode.COMMUNICATION_ERROR) connectionManager.tearDownRightConnection()
    }

    private fun checkForCommunicationError(rcErrorCode: RemoteControlErrorCode?) {
        if (rcErrorCode?.toErrorCode() == ErrorCode.COMMUNICATION_ERROR) connectionManager.tearDownConnection()
    }

    private fun handlePopupErrorMessage(rcCombinedErrorCode: RemoteControlErrorCode?): PopupErrorMessage? {
        return rcCombinedErrorCode?.toErrorCode()?.category?.let { handlePopupErrorMessage(it) }
    }

    private fun handlePopupErrorMessage(rcErrorCodeLeft: RemoteControlErrorCode?, rcErrorCodeRight: RemoteControlErrorCode?): PopupErrorMessage? {
        // Throws IllegalArgumentException when both codes are null.
        require(rcErrorCodeLeft != null || rcErrorCodeRight != null)
        val errorCodeLeft = rcErrorCodeLeft?.toErrorCode()?.category
        val errorCodeRight = rcErrorCodeRight?.toErrorCode()?.category

        return when {
            // When only one side maps to a category, that side's popup is used; two categories are
            // resolved by priority.
            errorCodeLeft != null && errorCodeRight != null -> handlePopupErrorMessagePriority(errorCodeLeft,
                                                                                errorCodeRight)
            errorCodeLeft != null -> handlePopupErrorMessage(errorCodeLeft)
            else -> handlePopupErrorMessage(errorCodeRight ?: throw IllegalStateException())
        }
    }

    private fun handlePopupErrorMessagePriority(errorCodeLeft: ErrorCodeCategory, errorCodeRight: ErrorCodeCategory): PopupErrorMessage? {
        // Ties go to the left side because the comparison uses >=.
        return if (errorCodeLeft.priority >= errorCodeRight.priority) handlePopupErrorMessage(errorCodeLeft)
        else handlePopupErrorMessage(errorCodeRight)
    }

    private fun handlePopupErrorMessage(category: ErrorCodeCategory): PopupErrorMessage? {
        // The when over ErrorCodeCategory is exhaustive. INTERNAL_ERROR and FITTING_STATE_ERROR
        // share one message, and NO_ERROR yields null, which hides the popup.
        return when (category) {
            ErrorCodeCategory.BATTERY_LOW_ERROR -> PopupErrorMessage(
                    R.string.rc_popuperror_hi_battery_low_title,
                    R.string.rc_popuperror_hi_battery_low_message,
                    R.string.rc_popuperror_hi_battery_low_buttontext
            )
            ErrorCodeCategory.INTERNAL_ERROR, ErrorCodeCategory.FITTING_STATE_ERROR -> PopupErrorMessage(
                    R.string.rc_popuperror_internal_error_title,
                    R.string.rc_popuperror_internal_error_message,
                    R.string.rc_popuperror_internal_error_buttontext
            )
            ErrorCodeCategory.NO_INTERNET_ERROR -> PopupErrorMessage(
                    R.string.rc_popuperror_no_internet_connection_title,
                    R.string.rc_popuperror_no_internet_connection_message,
                    R.string.rc_popuperror_no_internet_connection_buttontext
            )
            ErrorCodeCategory.NO_ERROR -> null
            ErrorCodeCategory.NON_SYMMETRICAL_EADJUST_SUPPORT_ERROR -> PopupErrorMessage(
                    R.string.rc_popuperror_incompatible_his_title,
                    R.string.rc_popuperror_incompatible_his_message,
                    R.string.rc_popuperror_incompatible_his_buttontext
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun RegistrationCascade<RemoteControlViewModel, IndividualModifierFeature<MuteState?, Unit>?>.propagateMuteUp() {
        // map yields a SideRelated of nullable flags, hence the unchecked cast. A missing mute
        // feature sets the property to null.
        activePresetMute = target?.level?.map { it?.muted } as SideRelated<Boolean>?
    }

    internal fun RegistrationCascade<RemoteControlViewModel, Preset>.propagateActivePresetTinnitusPossibleUp() {
        // Reads activePresetValid, so the result depends on activePresetIndex being up to date
        // when this runs.
        activePresetTinnitusPossible = activePresetValid && target.tinnitusNoiser != null
    }

    internal fun RegistrationCascade<RemoteControlViewModel, Preset>.propagateActivePresetAmbientBalancePossibleUp() {
        activePresetAmbientBalancePossible = activePresetValid && target.ambientBalance != null
    }

    internal fun propagatePresetsUp() {
        // Re-indexes after filtering. Example: kit presets A (activatable), B (not) and C
        // (activatable) give DTOs A with index 0 and C with index 1. Without a kit the list is
        // empty.
        presets = presetKit?.presets?.filter { it.canActivate }?.mapIndexed { index, preset ->
            PresetDto(preset.id,
                    index,
                    preset.toPresetType(),
                    preset.displayName.description(context) ?: "",
                    preset.originalName.description(context) ?: "",
                    null,
                    null,
                    null,
                    R.drawable.rc_hearing_aid_program)
        } ?: emptyList()
    }

    private fun propagateVolumeUp() {
        presetKit?.active?.let { active ->
            fun logVolumeUpdate(updateType: String, newType: String, oldType: String? = null) {
                Log.i(TAG, "PropagateVolumeUp: Update of type $updateType: $oldType -> $newType")
            }

            fun setNewVolumeIndividualMode(newVolume: SideRelated<Volume>?) {
                logVolumeUpdate("direct", "Individual")
                loggerSetVolumePreparation(newVolume)
                // In individual mode the update is always stored as Individual, even when both
                // sides are equal.
                activePresetVolume = newVolume!!.ensureIndividual()
            }

            fun setNewVolumeCombinedMode(newVolume: SideRelated<Volume>?) {
                logVolumeUpdate("direct", "Combined")
                when (newVolume) {
                    is Combined -> activePresetVolume = newVolume
                    is Individual -> {
                        // the combined slider follows the changed side until the delayed split
                        getChangedVolume(activePresetVolume, newVolume)?.let { activePresetVolume = Combined(it) }
                        activePresetVolumeTimeTrapTask = TimeTrapTask(VirtualUpdateDelay)
                        activePresetVolumeTimeTrapTask.execute({
                            // The task's lambda runs on a background thread, so the mode switch
                            // and volume write are posted to the main looper.
                            Handler(Looper.getMainLooper()).post {
                                setVolumeSliderModeFromView(SliderViewMode.INDIVIDUAL)
                                activePresetVolume = newVolume
                            }
                        })
                    }
                    null -> {}
                }
            }

            fun setNewVolumeInitial(newVolume: SideRelated<Volume>) {
                logVolumeUpdate("initial", "null", activePresetVolume?.javaClass?.simpleName)
                val newMode = when (newVolume) {
                    is Individual -> SliderViewMode.INDIVIDUAL
                    is Combined -> SliderViewMode.COMBINED
                    else -> typeNotSupported(newVolume)
                }
                // activePresetVolume is still null at this point, so switching to COMBINED pushes
                // nothing down to the device; it only sets the mode and logs the slider event.
                setVolumeSliderModeFromView(newMode)
                activePresetVolume = newVolume
            }


            active.vcVolume?.level?.let { newVolumeLevels ->
                if (activePresetVolumeTimeTrapTask.status.isOneOf(AsyncTask.Status.PENDING, AsyncTask.Status.RUNNING)) {
                    activePresetVolumeTimeTrapTask.cancel(true)
                    Log.i(TAG, "PropagateVolumeUp: updateVolume() canceled the time trap task")
                }

                val SRVolumeUpdate = constructVolumeSR(newVolumeLevels)

                // An update equal to the displayed value changes nothing, which also avoids
                // re-triggering mode logic.
                if (activePresetVolume == SRVolumeUpdate) {
                    Log.i(TAG, "PropagateVolumeUp: Update brings no changes")
                } else {
                    when {
                        activePresetVolume == null -> {
                            setNewVolumeInitial(SRVolumeUpdate!!)
                        }
                        activePresetMode == SliderViewMode.COMBINED -> {
                            setNewVolumeCombinedMode(SRVolumeUpdate)
                        }
                        activePresetMode == SliderViewMode.INDIVIDUAL -> {
                            setNewVolumeIndividualMode(SRVolumeUpdate)
                        }
                        else -> Log.e(TAG, "PropagateVolumeUp: this should never happen")
                    }
                }
            }
        }
    }

    internal fun propagateActivePresetIndexUp(activeId: Int) {
        // indexOf returns -1 when activeId belongs to no activatable preset, and activePresetValid
        // then becomes false.
        activePresetIndex = presets.map { it.id }.indexOf(activeId)
    }

    internal fun RegistrationCascade<RemoteControlViewModel, RemoteControl>.propagatePresetKitUp() {
        // && binds tighter than ||: the kit is accepted when both sides are ready, or when one is
        // ready and the other NotReady. In any other state presetKit keeps its previous value.
        if (target.modelState.all(RemoteControlModelState.ReadyAndInSynchWithHd)
            || target.modelState.any(RemoteControlModelState.ReadyAndInSynchWithHd)
            && target.modelState.any(RemoteControlModelState.NotReady))
        {
            presetKit = target.presetKit?.value
            // Watches the accepted kit itself through PresetKitRecurringHandler.
            target.presetKit?.value?.let { recurring(it, PresetKitRecurringHandler(this@RemoteControlViewModel)) }
        }
    }

    internal fun RegistrationCascade<RemoteControlViewModel, PresetKitFeature>.handlePresetsChanged() {
        if (target.presets != null) {
            propagatePresetsUp()
        }
        target.presets?.forEach { preset ->
            recurring(preset, PresetsRecurringHandler(this@RemoteControlViewModel, this))
        }
        // Set after presets is refreshed, so the flag reflects the new list size.
        presetActivationEnabled = presets.size > 0
    }

    internal fun RegistrationCascade<RemoteControlViewModel, PresetKitFeature>.handleActivePresetChanged() {
        // Each of the three features below is watched separately, so a change to one reruns only
        // its own propagation.
        target.active?.let { recurring(it, ActivePresetChangedHandler(this@RemoteControlViewModel)) }
        recurringAnyNullable(target.active?.vcVolume) {
            propagateVolumeUp()
        }
        recurringAny(target.active?.mute) {
            propagateMuteUp()
        }
        recurringAny(target.active?.modifierTemplates) {
            propagateAvailableModifierTemplatesUp()
            // Runs after the available templates are refreshed, because the selection index is
            // looked up in activePresetModifierTemplates.
            propagateSelectedModifierTemplateUp()
        }
    }

    internal fun propagateAvailableModifierTemplatesUp() {
        val active = presetKit?.active
        // Only a FactoryPreset exposes templates here. A FactoryPreset without modifierTemplates
        // leaves the previous list unchanged.
        if (active is FactoryPreset) {
            active.modifierTemplates?.let { modifierTemplates ->
                activePresetModifierTemplates = modifierTemplates.availableTemplates.map {
                    ModifierTemplateDto(it.symbolicName, it)
                }
            }
        } else {
            activePresetModifierTemplates = arrayListOf()
        }
    }

    internal fun propagateSelectedModifierTemplateUp() {
        val selectedTemplate = presetKit?.active?.modifierTemplates?.selectedTemplate
        val availableTemplates = activePresetModifierTemplates.map { it.template }
        // Example: with templates [A, B], selecting A gives index 0 and code -1, selecting B gives
        // 1, and no selection gives -1 from indexOf and code 0.
        val selectionIndex: Int = availableTemplates.indexOf(selectedTemplate)

        activePresetSelectedModifierTemplate = when (selectionIndex) {
            0 ->  -1
            1 -> 1
            else -> 0
        }
    }

    internal fun propagateAdjustmentStateErrorUp() {
        presetKit?.active?.let {
            // Shows the manual-adjustment error when adjustment could start but was stopped by a
            // device-side preset or volume change; otherwise the error is removed. Without an
            // active preset nothing changes.
            if (it.canStartAdjustment && it.adjustmentState.isOneOf(AdjustmentState.STOPPED_ACTIVE_PRESET_CHANGED, AdjustmentState.STOPPED_ACTIVE_PRESET_VOLUME_CHANGED)) {
                inlineErrors += InlineError.HI_ADJUSTED_MANUALLY
            } else {
                inlineErrors -= InlineError.HI_ADJUSTED_MANUALLY
            }
        }
    }



    internal fun RegistrationCascade<RemoteControlViewModel, RemoteControl>.propagateBatteryStateUp() {
        val batteryState: SideRelated.Individual<out BatteryStateFeature>? = target.batteryState
        if (batteryState == null) {
            hiBatteryState = null
        } else {
            // A watcher is registered for each present side, and any change rebuilds both sides
            // from the current features.
            batteryState.doOnNotNullValues { feature ->
                recurringAny(feature) {
                    hiBatteryState = Individual(
                        batteryState.lvalue?.let { BatteryLevelMapper(it) },
                        batteryState.rvalue?.let { BatteryLevelMapper(it) }
                    )
                }
            }
        }
    }

    internal fun updateInlineErrors() {
        // The lowest ordinal wins, and an empty set gives NO_ERROR.
        inlineError = (inlineErrors.minByOrNull { it.ordinal } ?: InlineError.NO_ERROR)
    }

    fun stopAdjustmentSession() {
        presetKit?.active?.stopAdjustment()
    }

    fun clearPopUpErrorMessage() {
        popupErrorMessage = null
    }

    fun clearInlineErrorMessage() {
        // Removes only the error currently shown, so the next one by ordinal, if any, becomes the
        // visible error.
        inlineErrors.minByOrNull { it.ordinal }?.let {
            inlineErrors -= it
        }
    }
    //endregion


    private var connectionMode = ConnectionMode.Standard
    //region connect, disconnect
    fun establishConnectionBoth() {
        // connectionMode is stored before connecting, because updateHiConnectionState passes it to
        // the listener callbacks.
        connectionMode = ConnectionMode.Standard
        connectionManager.establishConnection(OpenOptions.ConnectionMode.Standard)
    }
    fun disconnectBoth() {
        // Tears down both sides together, whereas checkForCommunicationError can tear down one
        // side at a time.
        connectionManager.tearDownConnection()
    }
    //endregion
}
