/*
 * Keeps a local list of presets and the active preset, fed by async callbacks from a preset kit
 * service and a tuning service. Construction registers both observers and requests the list and,
 * when sides apply, the active preset. Kit callbacks are posted to the handler before
 * updatePresets, updateActive or updatePreset change state, so changes run on the handler's
 * thread. Presets are reused by id across list refreshes, and dropped ones leave the shared bus.
 * Each sync or reset call stores one completion callback in the persistency observer, and a later
 * call replaces it.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import android.os.Handler
import com.galvemex.audiologicalcore.Side
import com.galvemex.remotecontrol.AppLogger
import com.galvemex.remotecontrol.DeviceInfo
import com.galvemex.remotecontrol.MessageSeverity
import com.galvemex.remotecontrol.PersistencyObserver
import com.galvemex.remotecontrol.Preset
import com.galvemex.remotecontrol.PresetKitObserver
import com.galvemex.remotecontrol.PresetKitService
import com.galvemex.remotecontrol.TuningDeviceSyncReadError
import com.galvemex.remotecontrol.TuningDeviceSyncWriteError
import com.galvemex.remotecontrol.TuningService
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.CustomPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FactoryPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FittedPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeatureTrackableProperty
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PresetKitFeatureImpl(
    var appLogger: AppLogger,
    private val presetKitService: PresetKitService,
    private val presetTuningService: TuningService,
    var deviceInfo: DeviceInfo,
    private val presetFactory: PresetFactory,
    var handler: Handler,
    applicableSides: List<Side>,
) : PresetKitFeature {
    /**
     * Handed to every preset the factory creates, and notified whenever the active preset changes.
     */
    private val presetBus = PresetBus()

    private var presetList: List<PresetImpl> = listOf()
    override val presets: List<PresetImpl>
        get() = presetList

    private fun setPresets(value: List<PresetImpl>) {
        // This compares identity, so any new list notifies, even one with equal contents;
        // updatePresets and tearDown always pass a new list.
        if (presetList !== value) {
            presetList = value
            notifierToken.notify(PresetKitFeatureTrackableProperty.Presets)
        }
    }

    private var activePreset: PresetImpl? = null
    override val active: PresetImpl?
        get() = activePreset

    private fun setActive(active: PresetImpl?) {
        if (activePreset != active) {
            // Throws IllegalArgumentException for a preset that cannot be activated. The old flag
            // is cleared before the new one is set, so the flags follow activePreset.
            require(active == null || active.canActivate)
            activePreset?.isActive = false
            active?.isActive = true
            activePreset = active
            notifierToken.notify(PresetKitFeatureTrackableProperty.Active)
        }
    }

    // Only stores and propagates the sides when they actually differ.
    var applicableSides: List<Side> by object : ObservableProperty<List<Side>>(applicableSides) {
        // Returning false vetoes the assignment, so afterChange runs only on a real change; the
        // comparison is ordered, so [Left, Right] to [Right, Left] still counts as a change.
        override fun beforeChange(property: KProperty<*>, oldValue: List<Side>, newValue: List<Side>): Boolean =
            oldValue != newValue

        // Only passes the sides to each preset; canActivate is not recomputed here, only in
        // updatePresets.
        override fun afterChange(property: KProperty<*>, oldValue: List<Side>, newValue: List<Side>) {
            for (preset in presets) {
                preset.update(newValue)
            }
        }
    }

    /**
     * filterIsInstance keeps the order of presets.
     */
    override fun getFittedPresets() = presets.filterIsInstance<FittedPreset>()

    override fun getFactoryPresets() = presets.filterIsInstance<FactoryPreset>()

    override fun getCustomPresets() = presets.filterIsInstance<CustomPreset>()

    override fun synchronizeToConnectedDevices(onCompleteListener: (TuningDeviceSyncWriteError?) -> Unit) {
        // The callback is stored before the request, so it is in place when the tuning service
        // reports the result.
        persistencyObserver.onSynchronizeToConnectedDevicesCallback = onCompleteListener
        presetTuningService.synchronizeToConnectedDevices()
    }

    override fun synchronizeFromConnectedDevices(onCompleteListener: (TuningDeviceSyncReadError?) -> Unit) {
        persistencyObserver.onSynchronizeFromConnectedDevicesCallback = onCompleteListener
        presetTuningService.synchronizeFromConnectedDevices()
    }

    override fun resetAllPresetsFromConnectedDevices(onCompleteListener: (TuningDeviceSyncWriteError?) -> Unit) {
        persistencyObserver.onResetAllPresetsFromConnectedDevicesCallback = onCompleteListener
        presetTuningService.resetAllPresetsFromConnectedDevices()
    }

    private fun refreshPresetListAndActivePreset() {
        presetKitService.getPresetListAsync()
        // With no applicable sides the active preset is not requested; both answers arrive through
        // presetKitObserver.
        if (applicableSides.isNotEmpty()) {
            presetKitService.getActivePresetAsync()
        }
    }

    private fun registerObservers() {
        presetKitService.registerObserverAsync(presetKitObserver)
        presetTuningService.registerObserverAsync(persistencyObserver)
    }

    private fun unregisterObservers() {
        presetKitService.unregisterObserverAsync(presetKitObserver)
        presetTuningService.unregisterObserverAsync(persistencyObserver)
    }

    internal fun updatePresets(djinniPresets: List<Preset>, userActivatablePresetIds: List<Int>) {
        val newPresetReadModels: MutableList<PresetImpl> = mutableListOf()

        for (djinniPreset in djinniPresets) {
            // An existing preset with the same id is updated in place rather than rebuilt, so its
            // object identity is kept.
            var preset = presets.find { it.id == djinniPreset.id }
            if (preset == null) {
                preset = presetFactory.create(djinniPreset, deviceInfo, applicableSides, presetBus)
            } else {
                preset.update(djinniPreset)
                preset.update(applicableSides)
            }
            // With no sides every preset can be activated. Example: ids 1, 2, 3, activatable [2],
            // sides [Left] gives only 2 activatable; sides empty gives all three.
            preset.canActivate = userActivatablePresetIds.contains(djinniPreset.id) || applicableSides.isEmpty()
            newPresetReadModels.add(preset)
        }

        // Presets whose id is missing from the new list leave the bus so they stop reacting to its
        // notifications.
        val removedPreset = presets.filter { it -> !newPresetReadModels.map { it.id }.contains(it.id) }
        for (preset in removedPreset) {
            preset.unregisterFromPresetBus()
        }

        setPresets(newPresetReadModels)
    }

    internal fun updatePreset(preset: Preset?) {
        // A null preset throws IllegalArgumentException.
        require(preset != null)
        val localPreset = presets.find { it.id == preset.id }

        if (localPreset != null) {
            localPreset.update(preset)
        } else {
            // Logged whenever no local preset has this id; nothing else changes.
            appLogger.logMessage(MessageSeverity.WARNING, "RemoteControl", "updatePreset", 0, "Cannot update the preset because the presetKit list is empty")
        }
    }

    internal fun updateActive(presetId: Int) {
        val preset = presets.find { it.id == presetId }
        // Unknown or non-activatable ids are ignored, and so is the id that is already active, so
        // the bus is notified only on a real change.
        if (preset != null && preset.canActivate) {
            // active is a property getter, so the null check does not smart-cast it and !! is
            // needed.
            if (active == null || presetId != active!!.id) {
                setActive(preset)
                presetBus.notifyActivePresetChanged()
            }
        }
    }

    fun tearDown() {
        // Must run before setActive(null), after which active is null and the adjustment could no
        // longer be reached.
        if (active?.adjustmentState?.isStarted == true) {
            active?.stopAdjustment()
        }
        setActive(null)
        setPresets(mutableListOf())
        // The preset list is already empty here, so the afterChange loop has no presets to update.
        applicableSides = mutableListOf()
        unregisterObservers()
    }


    inner class PresetKitObserverInt : PresetKitObserver {
        override fun presetListChanged(presets: ArrayList<Preset>, userActivatablePresetIds: ArrayList<Int>) {
            // Every callback in this observer is posted to the handler, so it runs later and not
            // on the calling thread.
            handler.post {
                updatePresets(presets.toList(), userActivatablePresetIds)
            }
        }

        override fun activePresetChanged(activePreset: Preset?) {
            handler.post {
                // A null active preset clears the active one.
                if (activePreset != null) {
                    updateActive(activePreset.id)
                } else if (active != null) {
                    setActive(null)
                    presetBus.notifyActivePresetChanged()
                }
            }
        }

        override fun presetContentChanged(preset: Preset) {
            handler.post {
                updatePreset(preset)
            }
        }
    }


    /**
     * Property initializers run in source order, so this token and both observers below are set
     * before the init block registers them.
     */
    private val notifierToken = EventNotifierToken<PresetKitFeatureTrackableProperty>()

    override var propertyChanged: RecurringEvent<PresetKitFeatureTrackableProperty> = RecurringEvent(notifierToken)
    private val presetKitObserver = PresetKitObserverInt()

    private val persistencyObserver = PersistencyObserverHandler()

    /**
     * Placed after every property initializer, so the observers and the applicableSides delegate
     * exist when registration and the first requests run.
     */
    init {
        registerObservers()
        refreshPresetListAndActivePreset()
    }

    inner class PersistencyObserverHandler : PersistencyObserver {

        /**
         * No-op defaults, so a result that arrives before any request is dropped without error.
         */
        var onSynchronizeFromConnectedDevicesCallback: (TuningDeviceSyncReadError?) -> Unit = {}
        var onSynchronizeToConnectedDevicesCallback: (TuningDeviceSyncWriteError?) -> Unit = {}
        var onResetAllPresetsFromConnectedDevicesCallback: (TuningDeviceSyncWriteError?) -> Unit = {}

        override fun onSynchronizeFromConnectedDevices(result: TuningDeviceSyncReadError?) {
            onSynchronizeFromConnectedDevicesCallback.invoke(result)
        }

        override fun onSynchronizeToConnectedDevices(result: TuningDeviceSyncWriteError?) {
            onSynchronizeToConnectedDevicesCallback.invoke(result)
        }

        override fun onResetAllPresetsFromConnectedDevices(result: TuningDeviceSyncWriteError?) {
            onResetAllPresetsFromConnectedDevicesCallback.invoke(result)
        }
    }
}
