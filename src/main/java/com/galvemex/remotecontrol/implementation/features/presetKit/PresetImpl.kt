/*
 * Turns a remote-control preset into an observable preset model. Its tracked properties live in
 * delegates that report changes through propertyChanged, and its modifier features (volume, bass,
 * mute and others) are kept in a persisted map and a volatile map through ReDelegate. Levels from
 * the source preset, given at construction or through update, pass through rawModifierLevels into
 * those features, and the features' own events feed onModifierFeatureChanged, which keeps
 * hasResettableChanges current. Adjustment sessions are requested from the tuning service, and its
 * TuningObserver callbacks are posted to the main looper, where they move adjustmentState. Edits
 * go back as ModifierValues for each applicable side through applyChanges or
 * resetChangesToReference.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import android.os.Handler
import android.os.Looper
import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.AdjustmentStoppedReason
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.Level
import com.galvemex.remotecontrol.ModifierLevels
import com.galvemex.remotecontrol.ModifierValues
import com.galvemex.remotecontrol.PresetDeleteStatus
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.PresetSaveStatus
import com.galvemex.remotecontrol.PresetSaveStatus.SAVEABLE
import com.galvemex.remotecontrol.PresetType
import com.galvemex.remotecontrol.StreamingSourceInfo
import com.galvemex.remotecontrol.Tristate
import com.galvemex.remotecontrol.TuningObserver
import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.gluehelper.getDeglued
import com.galvemex.remotecontrol.gluehelper.getGlued
import com.galvemex.remotecontrol.implementation.features.presetKit.common.ReDelegate
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.CustomPresetCloneableFeatureImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.LevelImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierFeatureImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.ModifierTemplatesFeatureImpl
import com.galvemex.remotecontrol.implementation.features.presetKit.presetFeatures.featureTypes.MuteState
import com.galvemex.remotecontrol.interfacemodel.BaseCascade
import com.galvemex.remotecontrol.interfacemodel.Cascadeable
import com.galvemex.remotecontrol.interfacemodel.doWithNotificationsDelayed
import com.galvemex.remotecontrol.interfacemodel.registrationCascade
import com.galvemex.remotecontrol.interfacemodel.common.containsAnyOf
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotecontrol.interfacemodel.features.common.Copyable
import com.galvemex.remotecontrol.interfacemodel.features.common.Updatable
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState.ACTIVATING
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState.STARTED
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState.STOPPED_UNDEFINED
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level as FeatureLevel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0

abstract class PresetImpl(
    rcPreset: com.galvemex.remotecontrol.Preset,
    protected var presetRcPrivateKitService: PresetKitService,
    internal var presetTuningService: TuningService,
    private val deviceInfo: DeviceInfo,
    applicableSides: List<Side>,
    val presetBus: PresetBus
) : Preset, Updatable<com.galvemex.remotecontrol.Preset>, TuningObserver {
    /**
     * Registration handle on the preset bus; init passes it to registrationCascade through
     * PresetCascadeReference, and unregisterFromPresetBus calls unregister on it, doing nothing
     * while it is null.
     */
    internal var cascade : BaseCascade<PresetImpl>? = null

    override var modifierTemplates : ModifierTemplatesFeatureImpl? = null
    internal var rawCombinedModifierLevels : ModifierLevels? = null
    internal var notifierToken : EventNotifierToken<PresetTrackableProperty> = EventNotifierToken()
    /**
     * Every PresetTrackableProperty notification from the delegates below goes through
     * notifierToken, so handlers added to this event see them.
     */
    override var propertyChanged = RecurringEvent<PresetTrackableProperty>(notifierToken)

    /**
     * Each notifyOnNotEqual property is held by a PresetNotifyOnNotEqual delegate that is given
     * its starting value and the tracked property it reports.
     */
    override var id : Int by notifyOnNotEqual(rcPreset.id, PresetTrackableProperty.ID)
    override var canActivate : Boolean by notifyOnNotEqual(false, PresetTrackableProperty.CAN_ACTIVATE)
    /**
     * Taken from the constructor's preset only; update() does not refresh it.
     */
    override var streamingSourceType : com.galvemex.remotecontrol.interfacemodel.features.presetkit.StreamingSourceType? by notifyOnNotEqual(rcPreset.streamingSourceInfo?.streamingSourceType?.unboxed?.getDeglued(), PresetTrackableProperty.STREAMING_SOURCE_TYPE)
    override var canStartAdjustment : Boolean by notifyOnNotEqual(false, PresetTrackableProperty.CAN_START_ADJUSTMENT)
    override var adjustmentState : AdjustmentState by notifyOnNotEqual(STOPPED_UNDEFINED, PresetTrackableProperty.ADJUSTMENT_STATE)
    override var saveStatus : PresetSaveStatus by notifyOnNotEqual(SAVEABLE, PresetTrackableProperty.SAVE_STATUS)
    override var deleteStatus : PresetDeleteStatus by notifyOnNotEqual(PresetDeleteStatus.DELETABLE, PresetTrackableProperty.DELETE_STATUS)
    override var hasResettableChanges : Boolean by notifyOnNotEqual(false, PresetTrackableProperty.HAS_RESETTABLE_CHANGES)
    override var originalName : PresetName by notifyOnNotEqual(rcPreset.toPresetName(deviceInfo, rcPreset.streamingSourceInfo), PresetTrackableProperty.ORIGINAL_NAME)
    /**
     * A custom display name wins; without one, the display name is the original name computed on
     * the line above, which must therefore be declared first.
     */
    override var displayName : PresetName by notifyOnNotEqual(rcPreset.displayName?.let { PresetName.Custom(it) } ?: originalName, PresetTrackableProperty.DISPLAY_NAME)
    override var isActive: Boolean by IsActiveDelegate(false, false, this)

    /**
     * Set while a stop request is pending or a session is being started; updateCanStartAdjustment
     * requires it to be false.
     */
    private var stopAdjustmentExpected: Boolean by StopAdjustmentExpectedDelegate(false, false, this)
    internal var changePresetExpected: Boolean by ChangePresetExpectedDelegate(false, false, this)

    /**
     * Holds the left and right levels. Each change combines them into rawCombinedModifierLevels
     * and rebuilds the features.
     */
    internal var rawModifierLevels: Pair<ModifierLevels?, ModifierLevels?> by RawModifierLevelsDelegate(Pair(null, null), Pair(null, null), this)
        private set

    private var applicableSides : List<Side> by ApplicableSidesDelegate(applicableSides, applicableSides, this)

    internal var hasModifierFeaturesAvailable: Boolean by HasModifierFeaturesAvailableDelegate(false, false, this)
    /**
     * Backing map for the persisted features below; updateReference and resetChangesToReference
     * work only on this map's values.
     */
    private var persistedModifierFeatures = mutableMapOf<String, ModifierFeatureImpl<*, *>?>()
    private var modifierFeatureNotifierToken : EventNotifierToken<InternalModifierFeatureTrackableProperty> = EventNotifierToken()

    /**
     * The lambda given to the event sends REGISTERED through the same token that the features use
     * for their own changes.
     */
    private val modifierFeaturePropertyChanged = RecurringEvent<InternalModifierFeatureTrackableProperty>(modifierFeatureNotifierToken) { modifierFeatureNotifierToken.notify(InternalModifierFeatureTrackableProperty.REGISTERED) }

    /**
     * Each persisted feature is stored in persistedModifierFeatures; replacing it with a different
     * instance sends HAS_RESETTABLE_CHANGES.
     */
    override var volume : ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>? by persistedMFMapRD()
    override var bass : ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>? by persistedMFMapRD()
    override var middle : ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>? by persistedMFMapRD()
    override var treble : ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>? by persistedMFMapRD()
    override var noiseReduction : ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>? by persistedMFMapRD()
    override var focus : ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>? by persistedMFMapRD()
    override var softLoudSounds : ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>? by persistedMFMapRD()

    /**
     * Backing map for volatile features; it counts toward hasResettableChanges but is never reset
     * or re-referenced here.
     */
    private var volatileModifierFeatures = mutableMapOf<String, ModifierFeatureImpl<*, *>?>()
    override var vcVolume : ModifierFeatureImpl.IndividualModifierFeatureImpl<LevelImpl, Level>? by volatileMFMapRD()
    override var mute : ModifierFeatureImpl.IndividualModifierFeatureImpl<MuteState, Level>? by volatileMFMapRD()
    /**
     * Changing the instance, including to or from null, sends CAN_MODIFY_AMBIENT_BALANCE; the same
     * holds below for tinnitusNoiser with CAN_MODIFY_TINNITUS.
     */
    override var ambientBalance by volatileMFMapRD<ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>?> { (old, new) ->
        if (old != new) {
            notifierToken.notify(PresetTrackableProperty.CAN_MODIFY_AMBIENT_BALANCE)
        }
    }
    override var tinnitusNoiser by volatileMFMapRD<ModifierFeatureImpl.CombinedModifierFeatureImpl<LevelImpl, Level>?> { (old, new) ->
        if (old != new) {
            notifierToken.notify(PresetTrackableProperty.CAN_MODIFY_TINNITUS)
        }
    }

    /**
     * Built from the id at construction; update() does not replace it when the id changes.
     */
    override var customPresetCloneable : CustomPresetCloneableFeatureImpl? = CustomPresetCloneableFeatureImpl(presetRcPrivateKitService, rcPreset.id)

    /**
     * The init block comes after every property, so both maps and all delegates already exist when
     * the first levels are stored.
     */
    init {
        // Registration on the preset bus happens before the first levels are stored, which build
        // the features.
        @Suppress("UNCHECKED_CAST")
        registrationCascade(PresetCascadeReference(this) as KMutableProperty0<BaseCascade<PresetImpl>?>, PresetCascadeRegistration(this))
        rawModifierLevels = Pair(rcPreset.leftModifierLevels, rcPreset.rightModifierLevels)
        // The handler is added only after the features have been built from the first levels.
        modifierFeaturePropertyChanged.addRecurringHandler(::onModifierFeatureChanged)
    }

    /**
     * Returns whatever renamePresetAsync returns; the name held here changes only when a later
     * update() brings a new display name.
     */
    override fun rename(newName: String) = presetRcPrivateKitService.renamePresetAsync(id, newName)

    override fun activate(silent: Boolean) {
        // Throws IllegalArgumentException when the preset cannot be activated.
        require(canActivate)

        // The bus is told about the coming switch before the asynchronous request, so other
        // presets are prepared before any result arrives.
        presetBus.notifyPrepareForExpectedPresetSwitch()
        presetRcPrivateKitService.activatePresetAsync(id, silent)
    }

    override fun adjustmentSessionStarted(activePreset: com.galvemex.remotecontrol.Preset) {
        // The callback is moved to the main thread; the preset is refreshed from activePreset
        // before the state becomes STARTED.
        Handler(Looper.getMainLooper()).post {
            update(activePreset)
            adjustmentState = STARTED
        }
    }

     override fun adjustmentSessionStopped(reason : AdjustmentStoppedReason?) {
        Handler(Looper.getMainLooper()).post {
            // The pending-stop flag is cleared first. A null reason gives STOPPED_UNDEFINED.
            stopAdjustmentExpected = false
            adjustmentState = reason?.getDeglued() ?: STOPPED_UNDEFINED

            // Any end other than a successful user request drops the unapplied edits and pushes
            // the reference values back to the device.
            if (reason != AdjustmentStoppedReason.USER_REQUEST_SUCCESS) {
                resetChangesToReference()
            }
        }
    }

    override fun allPersistedModifiersEnabled(areEnabled: Tristate) {
        Handler(Looper.getMainLooper()).post(AllPersistedModifiersEnabledNoop)
    }

    override fun startAdjustmentSessionFailed(reason: AdjustmentStoppedReason?) {
        // Same state handling as a stopped session, but no edits are reset, because
        // startAdjustment only copied the current values to the reference.
        Handler(Looper.getMainLooper()).post {
            stopAdjustmentExpected = false
            adjustmentState = reason?.getDeglued() ?: STOPPED_UNDEFINED
        }
    }

    override fun startAdjustment() {
        // Does nothing on an inactive preset.
        if (isActive) {
            // The state and flag change with their notifications held back until both are set.
            doWithNotificationsDelayed {
                // A session that is already STARTED keeps its state, and only the flag is cleared.
                if (adjustmentState != STARTED) {
                    adjustmentState = ACTIVATING
                }
                canStartAdjustment = false
            }

            // The current values become the reference, so a later reset returns to what was set
            // when the session began.
            updateReference()

            // Set before the request, so a stopAdjustment made while still ACTIVATING is still
            // sent to the service.
            stopAdjustmentExpected = true
            presetTuningService.startAdjustmentSessionAsync(this)
        }
    }

    override fun stopAdjustment(reason: AdjustmentState) {
        // A stop is sent only for an active preset that has a pending start or stop, or a STARTED
        // session. For example, an active preset in STOPPED_UNDEFINED with no pending request
        // takes the else branch and only clears the flag.
        if (isActive && (stopAdjustmentExpected || adjustmentState == STARTED)) {
            stopAdjustmentExpected = true
            presetTuningService.stopAdjustmentSessionAsync(reason.getGlued())
        } else {
            stopAdjustmentExpected = false
        }
    }

    internal fun updateCanStartAdjustment() {
        // All four must hold: active, has modifier features, no pending stop, and no expected
        // preset change.
        canStartAdjustment = isActive && hasModifierFeaturesAvailable && stopAdjustmentExpected.not() && changePresetExpected.not()
    }

    override fun applyChanges() {
        // Without resettable changes, nothing is sent to the tuning service.
        if (hasResettableChanges) {
            applyModifierFeaturesChanges()
        }
    }

    private fun applyModifierFeaturesChanges() {
        // A side not in applicableSides is sent as null; with applicableSides [LEFT], only left
        // values are built.
        val l = if (applicableSides.contains(Side.LEFT)) createModifierValues(Side.LEFT) else null
        val r = if (applicableSides.contains(Side.RIGHT)) createModifierValues(Side.RIGHT) else null

        presetTuningService.setAndActivateModifierValuesAsync(id, l, r)
    }

    override fun updateReference() {
        if (hasResettableChanges) {
            // Volatile features keep their references as they are.
            persistedModifierFeatures.values.forEach { it?.updateReference() }
        }
    }

    override fun resetChangesToReference() {
        if (hasResettableChanges) {
            // Features are reset locally first, then their values are sent, so the device matches
            // the reset state.
            persistedModifierFeatures.values.forEach { it?.resetChangesToReference() }
            applyModifierFeaturesChanges()
        }
    }

    override fun update(from: com.galvemex.remotecontrol.Preset) {
        id = from.id
        originalName = from.toPresetName(deviceInfo, from.streamingSourceInfo)
        // Uses the originalName just assigned, so the fallback reflects the new preset.
        displayName = from.displayName?.let { PresetName.Custom(it) } ?: originalName
        // Levels are stored before the templates are updated.
        rawModifierLevels = Pair(from.leftModifierLevels, from.rightModifierLevels)
        modifierTemplates?.update(from)
    }

    fun update(applicableSides: List<Side>) {
        this.applicableSides = applicableSides
    }

    internal fun updateModifierFeatures() {
        val left = rawModifierLevels.first
        val right = rawModifierLevels.second
        val combined = rawCombinedModifierLevels
        // Throws IllegalArgumentException if no combined levels have been worked out yet.
        require(combined != null)
        // The rebuild runs with propertyChanged notifications held back.
        doWithPresetNotificationsDelayed(PresetImplUpdateModifierFeatures(combined, left, right))
    }

    internal fun <V, U> updateCombinedFeature(feature: KMutableProperty0<ModifierFeatureImpl.CombinedModifierFeatureImpl<V, U>?>, source: U?, mapper: (U) -> V, additionalReasonToBeNull: () -> Boolean = CombinedFeatureOff) where V : Copyable<V>, V : Cascadeable<Unit, RecurringEvent<Unit>> {
        // A null source or a true additionalReasonToBeNull removes the feature.
        if (source != null && additionalReasonToBeNull().not()) {
            // An existing feature is updated in place, keeping the same instance, so
            // persistedMFMapRD sends no HAS_RESETTABLE_CHANGES; only creating or removing one
            // changes the instance.
            if (feature.get() != null) {
                feature.get()!!.update(SideRelated.Combined(source))
            } else {
                // The mapper is wrapped so that a null value maps to null. New features share
                // modifierFeatureNotifierToken and modifierFeaturePropertyChanged, so their events
                // reach onModifierFeatureChanged.
                feature.set(ModifierFeatureImpl.CombinedModifierFeatureImpl(SideRelated.Combined(source), { it?.let(mapper) }, modifierFeatureNotifierToken, modifierFeaturePropertyChanged))
            }
        } else {
            feature.set(null)
        }
    }

    internal fun <V, U> updateIndividualFeature(feature: KMutableProperty0<ModifierFeatureImpl.IndividualModifierFeatureImpl<V, U>?>, leftSource: U?, rightSource: U?, mapper: (U) -> V, additionalReasonToBeNull: () -> Boolean = IndividualFeatureOff) where V : Copyable<V>, V : Cascadeable<Unit, RecurringEvent<Unit>> {
        // Sources for sides that do not apply are dropped. For example, with applicableSides
        // [RIGHT], leftSource 5 and rightSource null, both are null and the feature is removed.
        val l = if (applicableSides.contains(Side.LEFT)) leftSource else null
        val r = if (applicableSides.contains(Side.RIGHT)) rightSource else null
        if ((l != null || r != null) && additionalReasonToBeNull().not()) {
            if (feature.get() != null) {
                feature.get()!!.update(SideRelated.Individual(l, r))
            } else {
                feature.set(ModifierFeatureImpl.IndividualModifierFeatureImpl(SideRelated.Individual(l, r), { it?.let(mapper) }, modifierFeatureNotifierToken, modifierFeaturePropertyChanged))
            }
        } else {
            feature.set(null)
        }
    }

    internal fun unregisterFromPresetBus() {
        cascade?.unregister()
    }

    private fun onModifierFeatureChanged(properties: List<InternalModifierFeatureTrackableProperty>) {
        // These are all five values of InternalModifierFeatureTrackableProperty, so any non-empty
        // event list leads to a recount.
        val trackableProperties = arrayOf(InternalModifierFeatureTrackableProperty.REGISTERED, InternalModifierFeatureTrackableProperty.SUB_VALUE_CHANGED, InternalModifierFeatureTrackableProperty.VALUE_CHANGED, InternalModifierFeatureTrackableProperty.RESET_TO_REFERENCE, InternalModifierFeatureTrackableProperty.UPDATED_REFERENCE)

        if (properties.containsAnyOf(*trackableProperties)) {
            // True if any feature in either map has resettable changes; empty maps or all-null
            // entries give false.
            hasResettableChanges = persistedModifierFeatures.values.any { it?.hasResettableChanges == true } || volatileModifierFeatures.values.any { it?.hasResettableChanges == true }
        }
    }

    private fun doWithPresetNotificationsDelayed(block: PresetImpl.() -> Unit) {
        // Reset in finally, so an exception from block still turns delayed notifications off
        // again.
        propertyChanged.delayChangeNotifications = true
        try {
            block()
        } finally {
            propertyChanged.delayChangeNotifications = false
        }
    }

    /**
     * The comparison is by identity (!==), so replacing a feature with an equal but distinct
     * instance still notifies.
     */
    private fun <F : ModifierFeatureImpl<*, *>?> persistedMFMapRD() = ReDelegate<F?>(null, persistedModifierFeatures) { p -> if (p.first !== p.second) { notifierToken.notify(PresetTrackableProperty.HAS_RESETTABLE_CHANGES) } }

    /**
     * Unlike the persisted delegate, notification here is left to the caller's optional onSet.
     */
    private fun <F : ModifierFeatureImpl<*, *>?> volatileMFMapRD(onSet : ((Pair<F?, F?>) -> Unit)? = null) = ReDelegate<F?>(null, volatileModifierFeatures, onSet)

    /**
     * Equality uses only id, originalName and displayName, the same three fields hashCode
     * combines.
     */
    override fun equals(other: Any?) = other is PresetImpl && id == other.id && originalName == other.originalName && displayName == other.displayName

    /**
     * For example, id 2 gives (62 + originalName.hashCode()) * 31 + displayName.hashCode(), with
     * normal Int overflow wrapping.
     */
    override fun hashCode() = (id * 31 + originalName.hashCode()) * 31 + displayName.hashCode()

    override fun toString() = "ID: $id, CanActivate: $canActivate, DisplayName: $displayName, IsActive: $isActive"

    /**
     * The same init is passed as both values of the delegate, together with this preset and the
     * properties to report.
     */
    private fun <T> notifyOnNotEqual(init: T, vararg properties: PresetTrackableProperty): ReadWriteProperty<Any?, T> = PresetNotifyOnNotEqual(init, init, this, *properties)

    /**
     * Events raised by modifier features through modifierFeatureNotifierToken, kept apart from the
     * public PresetTrackableProperty events.
     */
    enum class InternalModifierFeatureTrackableProperty {
        REGISTERED,
        VALUE_CHANGED,
        SUB_VALUE_CHANGED,
        RESET_TO_REFERENCE,
        UPDATED_REFERENCE
    }

    companion object {
        /**
         * presetType must not be null, or the !! throws. Factory presets are named by factory
         * type; fitted presets by program type, device family, private label and the optional
         * streaming source; custom presets by display name, falling back to an empty name.
         */
        private fun com.galvemex.remotecontrol.Preset.toPresetName(deviceInfo: DeviceInfo, streamingSourceInfo: StreamingSourceInfo?) = when (presetType!!) {
            PresetType.FACTORY_PRESET -> {
                PresetName.Factory(factoryPresetType.unboxed.getDeglued())
            }
            PresetType.FITTED_PRESET -> {
                PresetName.Fitted(programInstanceKey.programType.getDeglued(), deviceInfo.familyInfo.getDeglued(), deviceInfo.privateLabel.getDeglued(), streamingSourceInfo?.streamingSourceType?.unboxed?.getDeglued(), streamingSourceInfo?.streamingSourceInstanceNr)
            }
            PresetType.CUSTOM_PRESET -> {
                PresetName.Custom(displayName ?: "")
            }
        }

        /**
         * The values are passed in constructor order, so volume through softLoudSounds, then
         * vcVolume, mute, ambientBalance and tinnitusNoiser must stay in that order. A missing
         * feature or a null selection gives a null entry, and mute is converted through
         * getDjinniLevelValue instead of value.
         */
        private fun Preset.createModifierValues(side: Side) : ModifierValues {
            // Picks the value of a modifier feature for the given side
            val level = ModifierValueSelector(side)

            return ModifierValues (
                    (level(volume) as FeatureLevel?)?.value,
                    (level(bass) as FeatureLevel?)?.value,
                    (level(middle) as FeatureLevel?)?.value,
                    (level(treble) as FeatureLevel?)?.value,
                    (level(noiseReduction) as FeatureLevel?)?.value,
                    (level(focus) as FeatureLevel?)?.value,
                    (level(softLoudSounds) as FeatureLevel?)?.value,
                    (level(vcVolume) as FeatureLevel?)?.value,
                    (level(mute) as MuteState?)?.getDjinniLevelValue(),
                    (level(ambientBalance) as FeatureLevel?)?.value,
                    (level(tinnitusNoiser) as FeatureLevel?)?.value
            )
        }
    }
}
