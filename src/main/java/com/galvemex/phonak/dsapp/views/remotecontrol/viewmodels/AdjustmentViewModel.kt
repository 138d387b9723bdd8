/*
 * Keeps a set of display items in sync with the active preset and writes slider and segment
 * changes made in the UI back to that preset. Data goes up when registerEvents reads each feature
 * level from activePreset into a nullable display item. Each item holds a reference to a private
 * propagate…Down function, so data goes down when the UI calls that function, which sets the
 * preset level and calls applyChanges. Every display property notifies its tracked property only
 * when its value really changes. Which items exist depends on whether the preset is volatile (it
 * has ambient balance or a tinnitus noiser) or persistable, and start and stop open and close the
 * adjustment session on the preset.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.galvemex.distancesupport.common.parameters.ParameterDefinition.AnalyticsConstants
import com.galvemex.distancesupport.model.factory.Factory
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionObserver
import com.galvemex.phonak.dsapp.views.remotecontrol.common.description
import com.galvemex.phonak.dsapp.views.remotecontrol.common.type
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionStatePair
import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.WeakRefDelegate
import com.galvemex.phonak.dsapp.views.remotecontrol.common.stringresources.getStringRes
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.AdjustmentValue
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.AmbientBalanceDisplayItem
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.FrequenciesAdjustmentItem
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.ModifierTemplateAdjustmentDisplayItem
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.NoiseReductionAdjustmentItem
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.SliderAdjustmentItem
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.TitleAdjustmentDisplayItem
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.ModifierTemplate as ModifierTemplateItem
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplateIdentifier
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState
import com.galvemex.remotecontrol.interfacemodel.BaseCascade
import com.galvemex.remotecontrol.interfacemodel.doWithNotificationsDelayed
import com.galvemex.remotecontrol.interfacemodel.registrationCascade
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.CustomPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FittedPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.HiFamily
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.ProgramType
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.CombinedModifierFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.ModifierTemplatesFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.SoundType
import com.galvemex.remotesupport.model.hiinfo.HiInfo
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The view model reads presets through activePreset only. Most of its methods tolerate a null
 * activePreset by doing nothing, leaving a property unchanged, or producing a null item.
 */
class AdjustmentViewModel(
    internal val remoteControl: RemoteControl,
    private val connectionManager: RemoteControlConnectionManager,
    private val hiInfo: HiInfo,
    private val contextWeakRef: WeakReference<Context?>
) : ViewModelImpl<PresetAdjustmentViewModelTrackableProperty>(EventNotifierToken()),
    RemoteControlConnectionObserver {

    /**
     * Assigned through RegistrationCascadeReference when registerEvents runs, and unregistered in
     * unregisterEvents. It stays null if unregisterEvents runs before any registration, in which
     * case the safe call skips it.
     */
    internal var registrationCascade: BaseCascade<AdjustmentViewModel>? = null

    /**
     * Read through WeakRefDelegate and used with ?. everywhere, so string lookups and descriptions
     * fall back to null or "" when no Context is available.
     */
    val context by WeakRefDelegate(contextWeakRef)

    //region Presets

    internal var activePreset: Preset? = null

    //endregion Presets

    //region UI Related Properties

    var titleDI by notifyIfValueChanged(
        initialValue = null as TitleAdjustmentDisplayItem?,
        property = PresetAdjustmentViewModelTrackableProperty.TITLE_DI
    )
        private set

    /**
     * Like the other display items, this is null whenever its feature does not apply to the active
     * preset. A null value tells observers that the control is absent, not that its value is
     * empty.
     */
    var modifierTemplateDI by notifyIfValueChanged(
        initialValue = null as ModifierTemplateAdjustmentDisplayItem?,
        property = PresetAdjustmentViewModelTrackableProperty.MODIFIER_TEMPLATES_DI
    )
        private set

    var frequencyDI by notifyIfValueChanged(
        initialValue = null as FrequenciesAdjustmentItem?,
        property = PresetAdjustmentViewModelTrackableProperty.FREQUENCY_DI
    )
        private set

    var volumeDI by notifyIfValueChanged(
        initialValue = null as SliderAdjustmentItem?,
        property = PresetAdjustmentViewModelTrackableProperty.VOLUME_DI
    )
        private set

    var focusAndNoiseReductionDI by notifyIfValueChanged(
        initialValue = null as NoiseReductionAdjustmentItem?,
        property = PresetAdjustmentViewModelTrackableProperty.FOCUS_NOISE_REDUCTION_DI
    )
        private set

    var softLoudSoundDI by notifyIfValueChanged(
        initialValue = null as SliderAdjustmentItem?,
        property = PresetAdjustmentViewModelTrackableProperty.SOFT_LOUD_SOUNDS_DI
    )
        private set

    var ambientBalanceDI by notifyIfValueChanged(
        initialValue = null as AmbientBalanceDisplayItem?,
        property = PresetAdjustmentViewModelTrackableProperty.AMBIENT_BALANCE_DI
    )
        private set

    var tinnitusNoiserDI by notifyIfValueChanged(
        initialValue = null as SliderAdjustmentItem?,
        property = PresetAdjustmentViewModelTrackableProperty.TINNITUS_NOISER_DI
    )
        private set

    /**
     * Unlike the other flags, its setter is internal, so other classes in the module can change
     * it. Any change still notifies PRESET_ADD_ENABLED.
     */
    var presetAddEnabled by notifyIfValueChanged(
        initialValue = false,
        property = PresetAdjustmentViewModelTrackableProperty.PRESET_ADD_ENABLED
    )
        internal set

    var presetUpdateEnabled by notifyIfValueChanged(
        initialValue = false,
        property = PresetAdjustmentViewModelTrackableProperty.PRESET_UPDATE_ENABLED
    )
        private set

    /**
     * Declared with the same notifying delegate, so a change from outside still raises
     * PRESET_ADJUSTMENT_ENABLED.
     */
    internal var presetAdjustmentEnabled by notifyIfValueChanged(
        initialValue = false,
        property = PresetAdjustmentViewModelTrackableProperty.PRESET_ADJUSTMENT_ENABLED
    )

    /**
     * Set to true by startAdjustment only when the preset actually entered an adjustment session.
     */
    internal var adjustmentStarted = false

    //endregion UI Related Properties

    // region Navigation Attributes

    var onViewModeShowPresetNameFragmentRequested: (CustomPresetEditViewModel) -> Unit = {}
    /**
     * Invoked on every connection state change (see onConnectionStateChanged). The default empty
     * lambda makes that a no-op until navigation assigns it.
     */
    var popBackStack: () -> Unit = {}

    // endregion Navigation Attributes

    //region Propagation

    private fun propagateVolumeDown(newVolumeValue: Float) {
        // The old value comes from the current display item and is used only for analytics. The
        // display item itself is not updated here; it changes when the preset reports back and a
        // propagate…Up call rebuilds it.
        propagateFeatureDownAndLog(
            volumeDI?.value?.value,
            newVolumeValue,
            activePreset?.volume,
            AnalyticsConstants.PROGRAM_VOLUME
        )
    }

    private fun propagateBassDown(newBassValue: Float) {
        // All three band features are handed to doWithNotificationsDelayed, not only the band
        // being changed, because all three share one frequency display item.
        doWithNotificationsDelayed(
            this,
            activePreset?.bass,
            activePreset?.middle,
            activePreset?.treble
        ) {
            // The Float slider value is widened to Double for the preset level. Unlike
            // propagateFeatureDownAndLog, this writes and applies even when the value is
            // unchanged, and it does not log analytics.
            activePreset?.bass?.level?.value?.value = newBassValue.toDouble()
            activePreset?.applyChanges()
        }
    }

    private fun propagateMiddleDown(newMiddleValue: Float) {
        doWithNotificationsDelayed(
            this,
            activePreset?.bass,
            activePreset?.middle,
            activePreset?.treble
        ) {
            activePreset?.middle?.level?.value?.value = newMiddleValue.toDouble()
            activePreset?.applyChanges()
        }
    }

    private fun propagateTrebleDown(newTrebleValue: Float) {
        doWithNotificationsDelayed(
            this,
            activePreset?.bass,
            activePreset?.middle,
            activePreset?.treble
        ) {
            activePreset?.treble?.level?.value?.value = newTrebleValue.toDouble()
            activePreset?.applyChanges()
        }
    }

    private fun propagateNoiseReductionDown(newNoiseReductionValue: Float) {
        propagateFeatureDownAndLog(
            focusAndNoiseReductionDI?.noiseReduction?.value?.value,
            newNoiseReductionValue,
            activePreset?.noiseReduction,
            AnalyticsConstants.NOISE_REDUCTION
        )
    }

    private fun propagateFocusDown(newFocusValue: Float) {
        propagateFeatureDownAndLog(
            focusAndNoiseReductionDI?.focus?.value?.value,
            newFocusValue,
            activePreset?.focus,
            AnalyticsConstants.SPEECH_FOCUS
        )
    }

    private fun propagateSoftLoudSoundsDown(newSoftLoudSoundsValue: Float) {
        propagateFeatureDownAndLog(
            softLoudSoundDI?.value?.value,
            newSoftLoudSoundsValue,
            activePreset?.softLoudSounds,
            AnalyticsConstants.DYNAMIC
        )
    }

    private fun propagateAmbientBalanceDown(newAmbientBalanceValue: Float) {
        propagateFeatureDownAndLog(
            ambientBalanceDI?.value?.value,
            newAmbientBalanceValue,
            activePreset?.ambientBalance,
            AnalyticsConstants.AMBIENT_BALANCE
        )
    }

    /**
     * Shared path for single-level sliders. It records analytics, then writes the new value only
     * when it differs from the preset's current level, so repeated drags to the same position do
     * not call applyChanges again.
     */
    internal fun propagateFeatureDownAndLog(
        oldValue: Float?,
        newValue: Float,
        target: CombinedModifierFeature<out Level?, Unit>?,
        loggerConstants: AnalyticsConstants
    ) {
        // No event is logged when the display item has no value yet. loggerSetPresetAdjustment
        // also skips events where old and new values are equal.
        oldValue?.let { loggerSetPresetAdjustment(newValue, oldValue, loggerConstants) }
        target?.level?.value?.let { level ->
            if (level.value != newValue.toDouble()) {
                level.value = newValue.toDouble()
                activePreset?.applyChanges()
            }
        }
    }

    private fun propagateTinnitusNoiserDown(newTinnitusNoiserValue: Float) {
        propagateFeatureDownAndLog(
            tinnitusNoiserDI?.value?.value,
            newTinnitusNoiserValue,
            activePreset?.tinnitusNoiser,
            AnalyticsConstants.TINNITUS
        )
    }

    // -1 selects template A, 1 selects template B, 0 deselects
    private fun propagateSelectedModifierTemplateDown(modifierTemplatesSelectedIndex: Int) {
        // apply returns its receiver, so the error is logged only when there is no active preset
        // or the preset has no modifierTemplates feature. Any index other than -1, 0 or 1 changes
        // nothing.
        activePreset?.modifierTemplates?.apply {
            when (modifierTemplatesSelectedIndex) {
                -1 -> availableTemplates[0].select()
                0 -> deselect()
                1 -> availableTemplates[1].select()
            }
        } ?: Log.e(TAG, "No modifier templates available on the active preset")
    }

    //endregion Propagation

    //region Add/Update Actions

    fun createCustomPreset() {
        performOperationOnCustomPreset(CustomPresetEditMode.ADD)
    }

    fun updateCustomPreset() {
        loggerSetModifierUpdate()

        performOperationOnCustomPreset(CustomPresetEditMode.UPDATE)
    }

    private fun performOperationOnCustomPreset(customPresetEditMode: CustomPresetEditMode) {
        // Without an active preset the request is silently dropped. Otherwise a fresh
        // CustomPresetEditViewModel with its own EventNotifierToken is built for each request and
        // handed to the navigation callback.
        if (activePreset != null) {
            val viewModel = CustomPresetEditViewModel(
                EventNotifierToken(),
                customPresetEditMode,
                remoteControl,
                connectionManager,
                contextWeakRef
            )
            onViewModeShowPresetNameFragmentRequested.invoke(viewModel)
        }
    }

    // endregion Add/Update Actions

    //region Life Cycle

    override fun unregisterEvents() {
        // Tears down the base registration, then the event cascade, then the connection observer,
        // mirroring the setup in registerEvents.
        super.unregisterEvents()
        registrationCascade?.unregister()
        connectionManager.unregisterObserver(this)
    }

    override fun registerEvents() {
        // Rebuilds every display item from the active preset's current levels. It runs once right
        // after registration, so the UI starts from the preset state rather than from the null or
        // false initial values.
        val registerEventsCallback = {
                activePreset?.modifierTemplates?.let { propagateModifierTemplatesUp(it) }
                propagateSubtitleUp()
                propagateVolumeUp(activePreset?.volume?.level?.value)
                propagateBassOrMiddleOrTrebleUp()
                propagateNoiseReductionOrFocusUp()
                updateSoftLoudSoundDisplayItem(activePreset?.softLoudSounds?.level?.value)
                updateAmbientBalanceDisplayItem(activePreset?.ambientBalance?.level?.value)
                updateTinnitusNoiserDisplayItem(activePreset?.tinnitusNoiser?.level?.value)
            }
        // Runs after the display items are rebuilt, because the update-enabled flag depends on the
        // adjustment state and pending changes of the preset.
        val registerEventsDonePropagatedToSubscribedEntitiesCallback = {
                updatePresetUpdateEnabled()
            }
        // The cast is unchecked, so RegistrationCascadeReference must behave as a mutable property
        // holding this view model's registrationCascade. AdjustmentEventRegistration supplies the
        // registrations to install.
        @Suppress("UNCHECKED_CAST")
        registrationCascade(RegistrationCascadeReference(this) as kotlin.reflect.KMutableProperty0<BaseCascade<AdjustmentViewModel>?>, AdjustmentEventRegistration(this))
        registerEventsCallback()
        registerEventsDonePropagatedToSubscribedEntitiesCallback()
        // The connection observer is added last, so a connection change cannot pop the back stack
        // before the items have been filled.
        connectionManager.registerObserver(this)
    }

    /**
     * The base start runs first, then the adjustment session opens. stop runs in the reverse
     * order.
     */
    override fun start() {
        super.start()
        startAdjustment()
    }

    override fun stop() {
        stopAdjustment()
        super.stop()
    }

    //endregion

    internal fun propagateVolumeUp(modifierVolumeLevel: Level?) {
        // The volume slider appears only for persistable presets. For a volatile preset, volumeDI
        // becomes null even when a volume level exists.
        volumeDI = if (isPersistableAdjustment()) {
            SliderAdjustmentItem(
                value = AdjustmentValue(modifierVolumeLevel),
                propagateFunction = ::propagateVolumeDown
            )
        } else {
            null
        }
    }

    internal fun propagateBassOrMiddleOrTrebleUp() {
        // If any of the three band levels is missing, the function returns early and frequencyDI
        // keeps its previous value instead of being cleared.
        val bass = activePreset?.bass?.level?.value ?: return
        val middle = activePreset?.middle?.level?.value ?: return
        val treble = activePreset?.treble?.level?.value ?: return
        updateFrequencyDisplayItem(bass, middle, treble)
    }

    internal fun propagateNoiseReductionOrFocusUp() {
        // Without a noise reduction level, focusAndNoiseReductionDI is left as it was. A missing
        // focus level only drops the focus slider (see updateFocusAndNoiseReductionDisplayItem).
        activePreset?.noiseReduction?.level?.let { noiseReductionLevel ->
            updateFocusAndNoiseReductionDisplayItem(
                noiseReductionLevel.value,
                activePreset?.focus?.level?.value
            )
        }
    }

    internal fun propagateModifierTemplatesUp(modifierTemplates: ModifierTemplatesFeature) {
        val availableTemplates = modifierTemplates.availableTemplates
        val selectedTemplateIndex = modifierTemplates.selectedTemplate

        // The segmented control needs exactly two templates. With 0 or any other count, only a log
        // line is written and modifierTemplateDI keeps its previous value.
        when (availableTemplates.size) {
            0 -> Log.i(TAG, "propagateModifierTemplatesUp(): No modifierTemplates found.")
            2 -> updateModifierTemplatesDisplayItem(
                ModifierTemplateItem(
                    availableTemplates[0].symbolicName,
                    availableTemplates[0]
                ) to ModifierTemplateItem(
                    availableTemplates[1].symbolicName,
                    availableTemplates[1]
                ), when (selectedTemplateIndex?.id ?: ModifierTemplateIdentifier.NONE) {
                    // The selected identifier is mapped to the segment index that
                    // propagateSelectedModifierTemplateDown expects: A gives -1, B gives 1, and
                    // NONE or no selection gives 0.
                    ModifierTemplateIdentifier.A -> -1
                    ModifierTemplateIdentifier.B -> 1
                    ModifierTemplateIdentifier.NONE -> 0
                }
            )
            else -> Log.e(
                TAG,
                "propagateModifierTemplatesUp(): Invalid number of modifierTemplates: " +
                        "${availableTemplates.size} expected 2."
            )
        }
    }

    internal fun propagateSubtitleUp() {
        // A FittedPreset with an automat yields "SoundType (DisplayName)". If frozenSoundType is
        // null, the sound type part is empty, giving " (DisplayName)". When the preset is not
        // fitted, or has no automat, the let yields null and the elvis falls back to the display
        // name alone (or "" with no preset).
        titleDI = when (val preset = activePreset) {
            // Change subtitle only for autofitting programs
            is FittedPreset -> {
                preset.automat?.let { automat ->
                    val automatSoundTypeName = automat.frozenSoundType?.let { getDescription(it) }

                    val subTitleDescription =
                        "${automatSoundTypeName ?: ""} (${activePreset?.displayName?.description(context) ?: ""})"

                    TitleAdjustmentDisplayItem(subTitleDescription)
                }
            }
            else -> null
        } ?: TitleAdjustmentDisplayItem(activePreset?.displayName?.description(context) ?: "")
    }

    /**
     * Returns null when no Context is available, which leaves the sound type part of the subtitle
     * empty.
     */
    private fun getDescription(soundType: SoundType) = context?.getString(getStringRes(soundType))

    override fun onConnectionStateChanged(
        oldState: ConnectionStatePair,
        newState: ConnectionStatePair
    ) {
        // Any transition closes this screen; oldState and newState are not inspected.
        popBackStack.invoke()
    }

    /**
     * All three conditions must hold: the preset has no tinnitus noiser, the isLoco2Supported
     * check passed to connectionManager.pairedDevices succeeds for the paired device descriptor,
     * and the program type is one of the three speech-in-noise types. A preset whose original name
     * is not Fitted has no program type, which gives false.
     */
    val shouldDisplayEnhancedSpeechFocus: Boolean
        get() = activePreset?.tinnitusNoiser == null &&
                connectionManager.pairedDevices {
                    hiInfo.isLoco2Supported(
                        descriptor.type,
                        descriptor.privateLabel.value
                    )
                } &&
                when (getProgramType()) {
                    ProgramType.SPEECH_IN_NOISE,
                    ProgramType.SPEECH_IN_VERY_LOUD_NOISE,
                    ProgramType.AUTO_STEREO_ZOOM -> true
                    else -> false
                }

    /**
     * The result is null unless the original name is a PresetName.Fitted.
     */
    private fun getProgramType(): ProgramType? =
        (activePreset?.originalName as? PresetName.Fitted)?.type

    private fun isProgramType(programType: ProgramType) =
        programType == getProgramType()

    private fun getHiFamily(): HiFamily? =
        (activePreset?.originalName as? PresetName.Fitted)?.hiFamily

    private fun isHiFamily(hiFamily: HiFamily) =
        hiFamily == getHiFamily()

    //region DisplayItem Update

    private fun isVolatileAdjustment(): Boolean {
        // A preset is volatile when it has an ambient balance or a tinnitus noiser feature. With
        // no active preset both checks are null, so the preset counts as persistable.
        return activePreset?.ambientBalance != null
                || activePreset?.tinnitusNoiser != null
    }

    /**
     * Gates volume, frequency, focus and noise reduction, soft/loud sounds and modifier templates.
     * It returns true when activePreset is null.
     */
    fun isPersistableAdjustment(): Boolean {
        return !isVolatileAdjustment()
    }

    internal fun updateTinnitusNoiserDisplayItem(modifierTinnitusRetrainerLevel: Level?) {
        // The tinnitus slider is the opposite of the persistable sliders: it exists only for
        // volatile presets.
        tinnitusNoiserDI = if (isVolatileAdjustment()) {
            SliderAdjustmentItem(
                value = AdjustmentValue(modifierTinnitusRetrainerLevel),
                propagateFunction = ::propagateTinnitusNoiserDown
            )
        } else {
            null
        }
    }

    internal fun updateAmbientBalanceDisplayItem(modifierAmbientBalanceLevel: Level?) {
        // Ambient balance also requires connectionState to pass areBothOneOf with RC_CONNECTED and
        // BT_CONNECTED. Otherwise the item is null even for a volatile preset.
        ambientBalanceDI = if (isVolatileAdjustment()
            && connectionManager.connectionState.areBothOneOf(
                ConnectionState.RC_CONNECTED,
                ConnectionState.BT_CONNECTED
            )
        ) {
            AmbientBalanceDisplayItem(
                value = AdjustmentValue(modifierAmbientBalanceLevel),
                streamingSourceType = activePreset?.streamingSourceType,
                listener = ::propagateAmbientBalanceDown
            )
        } else {
            null
        }
    }

    private fun updateModifierTemplatesDisplayItem(
        modifierTemplates: Pair<ModifierTemplateItem, ModifierTemplateItem>,
        selectedTemplateIndex: Int
    ) {
        // The segment item is shown only for a persistable preset that is either a FactoryPreset
        // or a FittedPreset with an automat. A CustomPreset, or a fitted preset without an
        // automat, yields null.
        val isOverlyOrFactoryPreset = isPersistableAdjustment()
                && (activePreset is FactoryPreset
                || (activePreset as? FittedPreset)?.automat != null)

        modifierTemplateDI = when (isOverlyOrFactoryPreset) {
            true -> ModifierTemplateAdjustmentDisplayItem(
                modifierTemplateA = modifierTemplates.first,
                modifierTemplateB = modifierTemplates.second,
                selectedSegmentIndex = selectedTemplateIndex,
                propagateFunction = ::propagateSelectedModifierTemplateDown
            )
            else -> null
        }
    }

    internal fun updateSoftLoudSoundDisplayItem(modifierSoftLoudSoundLevel: Level?) {
        // The soft/loud sounds slider exists only for persistable presets. A null level still
        // produces an item wrapping a null AdjustmentValue.
        softLoudSoundDI = if (isPersistableAdjustment()
        ) {
            SliderAdjustmentItem(
                value = AdjustmentValue(modifierSoftLoudSoundLevel),
                propagateFunction = ::propagateSoftLoudSoundsDown
            )
        } else {
            null
        }
    }

    private fun updateFocusAndNoiseReductionDisplayItem(
        modifierNoiseReductionLevel: Level?,
        modifierFocusLevel: Level?
    ) {
        // The noise reduction slider is always present in the item, while the focus slider is null
        // when the preset has no focus level.
        focusAndNoiseReductionDI = if (isPersistableAdjustment()
        ) {
            NoiseReductionAdjustmentItem(
                noiseReduction = SliderAdjustmentItem(
                    value = AdjustmentValue(modifierNoiseReductionLevel),
                    propagateFunction = ::propagateNoiseReductionDown
                ),
                focus = modifierFocusLevel?.let {
                    SliderAdjustmentItem(
                        value = AdjustmentValue(modifierFocusLevel),
                        propagateFunction = ::propagateFocusDown
                    )
                }
            )
        } else {
            null
        }
    }

    private fun updateFrequencyDisplayItem(
        modifierBassLevel: Level?,
        modifierMiddleLevel: Level?,
        modifierTrebleLevel: Level?
    ) {
        // One item carries all three bands, each with its own propagate function, so the UI can
        // send one band while the others stay untouched.
        frequencyDI = if (isPersistableAdjustment()) {
            FrequenciesAdjustmentItem(
                bass = AdjustmentValue(modifierBassLevel),
                middle = AdjustmentValue(modifierMiddleLevel),
                treble = AdjustmentValue(modifierTrebleLevel),
                propagateFunctionBass = ::propagateBassDown,
                propagateFunctionMiddle = ::propagateMiddleDown,
                propagateFunctionTreble = ::propagateTrebleDown
            )
        } else {
            null
        }
    }

    //endregion DisplayItem Update

    //region Adjustment

    private fun startAdjustment() {
        // An adjustment is started only when the preset allows it and its state is stopped. A null
        // adjustmentState counts as not stopped, so nothing starts.
        if (activePreset?.let { it.canStartAdjustment && it.adjustmentState?.isStopped == true } == true) {
            activePreset?.startAdjustment()
            adjustmentStarted = true
        }
        // Volatile adjustments are muted while adjusting; applyChanges commits the mute.
        if (isVolatileAdjustment()) {
            // The left and right mute states are both set, and a null side is skipped.
            // applyChanges then runs even if no adjustment was started above.
            activePreset?.mute?.doWithNotificationsDelayed {
                listOf(it.level.lvalue, it.level.rvalue).forEach { state -> state?.muted = true }
            }
            activePreset?.applyChanges()
        }
    }

    private fun stopAdjustment() {
        // Called regardless of adjustmentStarted, so a preset that never started an adjustment
        // still receives stopAdjustment.
        activePreset?.stopAdjustment()
    }

    internal fun updatePresetUpdateEnabled() {
        // True only while an adjustment is STARTED on a CustomPreset that has resettable changes.
        // activePreset is a mutable property, so Kotlin cannot smart-cast it after the is check,
        // which is why the explicit cast is needed.
        presetUpdateEnabled = activePreset?.adjustmentState == AdjustmentState.STARTED
                && activePreset is CustomPreset
                && (activePreset as CustomPreset).hasResettableChanges
    }

    /**
     * Every notifying property setter ends here, so each real change produces one log line and one
     * notification carrying its tracked property.
     */
    internal fun notifySingle(property: PresetAdjustmentViewModelTrackableProperty) {
        Log.i(TAG, "notifySingle: $property")
        notifierToken.notify(property)
    }

    //endregion Adjustment

    //region Analytics

    private fun loggerSetModifierUpdate() {
        // Nothing is logged without an active preset. The name is taken from
        // displayName.toString(), not from the localised description.
        activePreset?.let {
            Bundle().apply {
                putString("ModifierUpdateProgramNameKey", it.displayName.toString())
                Factory.instance.logger.logEvent(
                    "ModifierUpdate",
                    this
                )
            }
        }
    }

    private fun loggerSetPresetAdjustment(
        newVolumeValue: Float,
        oldVolumeValue: Float,
        analyticsConstants: AnalyticsConstants
    ) {
        // Equal values produce no event. Otherwise the direction string and the magnitude are
        // logged. For example, going from 0.6 to 0.4 logs valueDecrease with a value of about 0.2,
        // computed in Float and then widened to Double.
        if (newVolumeValue != oldVolumeValue) {
            activePreset?.let {
                Bundle().apply {
                    putString(
                        analyticsConstants.programNameKey,
                        it.displayName.description(context) ?: ""
                    )
                    putString(
                        analyticsConstants.programKey,
                        if (newVolumeValue < oldVolumeValue) analyticsConstants.valueDecrease
                        else analyticsConstants.valueIncrease
                    )
                    putDouble(analyticsConstants.valueKey, abs(newVolumeValue - oldVolumeValue).toDouble())
                    Factory.instance.logger.logEvent(
                        analyticsConstants.eventName,
                        this
                    )
                }
            }
        }
    }

    //endregion Analytics

    //region Properties

    private fun <T> notifyIfValueChanged(
        initialValue: T,
        property: PresetAdjustmentViewModelTrackableProperty,
        valueLogging: (T, PresetAdjustmentViewModelTrackableProperty) -> Unit = Companion::logPropertyChanged
    ): ReadWriteProperty<Any?, T> =
        object : ObservableProperty<T>(initialValue) {
            // ObservableProperty calls this after the new value is stored. Comparison uses equals,
            // so assigning an equal item (or false over false) neither logs nor notifies.
            override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
                if (oldValue != newValue) {
                    valueLogging(newValue, trackedProperty)
                    notifySingle(trackedProperty)
                }
            }

            // The constructor parameter is copied to a field because the afterChange parameter
            // named property shadows it. The field is initialised when the object is built, which
            // is before any setter can call afterChange.
            private val trackedProperty = property
        }

    companion object {

        /**
         * simpleName is nullable, so TAG can be null.
         */
        private val TAG = AdjustmentViewModel::class.simpleName

        /**
         * Log output for every value change passed to notifyIfValueChanged, at debug level.
         */
        private fun <T> logPropertyChanged(value: T, property: PresetAdjustmentViewModelTrackableProperty) {
            Log.d(TAG, "PAUpdate: ${property.name} = $value")
        }
    }

    //endregion Properties
}
