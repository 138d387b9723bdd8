/*
 * Stands in for the remote control, preset kit and tuning core services in tests. One object
 * implements all three interfaces, so a test can pass the same instance for each. Register methods
 * keep observers in public lists, and tests call those observers directly to fake core events.
 * Request methods append a text entry to calls, while tuning writes and level combinations are
 * kept in their own lists. The companion builds sample levels, device info and presets with fixed
 * values that other tests compare against.
 */
package com.galvemex.remotecontrol

/**
 * Test double of the three native core services: keeps the observers and records the calls.
 */
class FakeCore : RemoteControlService, PresetKitService, TuningService {
    /**
     * Tests loop over these observers to push fake model-state and device-state reports.
     */
    val modelStateObservers = mutableListOf<DeviceModelStateObserver>()
    val deviceStateObservers = mutableListOf<HearingDeviceStateObserver>()
    val presetKitObservers = mutableListOf<PresetKitObserver>()
    /**
     * Entries are plain text such as "activate 2" or "stop CONNECTION_FAILURE", so assertions must
     * match the exact strings built below.
     */
    val calls = mutableListOf<String>()
    /**
     * Holds only the latest session observer; each startAdjustmentSessionAsync replaces it. Tests
     * call adjustmentSessionStarted and adjustmentSessionStopped through it.
     */
    var tuningObserver: TuningObserver? = null
    /**
     * One triple per call, in call order: device identifier, tuning values, feedback cancelling
     * values.
     */
    val sentValues = mutableListOf<Triple<Int, ModifierValues?, ModifierValues?>>()
    val combined = mutableListOf<Pair<ModifierLevels?, ModifierLevels?>>()

    override fun registerDeviceModelStateObserverAsync(observer: DeviceModelStateObserver) { modelStateObservers += observer }
    override fun unregisterDeviceModelStateObserverAsync(observer: DeviceModelStateObserver) { modelStateObservers -= observer }
    /**
     * Error observers are accepted but not kept, so this fake can never report an error.
     */
    override fun registerErrorObserverAsync(observer: ErrorObserver) {}
    override fun unregisterErrorObserverAsync(observer: ErrorObserver) {}
    override fun registerHearingDeviceStateChangedObserverAsync(observer: HearingDeviceStateObserver) { deviceStateObservers += observer }
    override fun unregisterHearingDeviceStateChangedObserverAsync(observer: HearingDeviceStateObserver) { deviceStateObservers -= observer }
    override fun getHearingDeviceStatesAsync() { calls += "getHearingDeviceStates" }
    override fun getDeviceModelStatesAsync() { calls += "getDeviceModelStates" }
    override fun initializeRemoteControlComponentAsync(sides: ArrayList<SideBox>) { calls += "initialize $sides" }
    override fun initializeRemoteControlComponentNoHdAccessAsync() { calls += "initializeNoHdAccess" }
    override fun teardownRemoteControlComponentAsync() { calls += "teardown" }
    /**
     * The observer passed here is neither stored nor added to modelStateObservers; only the call
     * is recorded.
     */
    override fun clearDeviceRelatedDataAsync(observer: DeviceModelStateObserver) { calls += "clearDeviceRelatedData" }

    override fun registerObserverAsync(remoteObserver: PresetKitObserver) { presetKitObservers += remoteObserver }
    override fun unregisterObserverAsync(remoteObserver: PresetKitObserver) { presetKitObservers -= remoteObserver }
    override fun getPresetListAsync() { calls += "getPresetList" }
    override fun getActivePresetAsync() { calls += "getActivePreset" }
    override fun getPresetAsync(behaviorId: Int) {}
    override fun enterCustomPresetChange() {}
    override fun cancelCustomPresetChange() {}
    override fun addCustomPresetBasedOnActivePresetAsync(presetTemplateId: Int, newPresetDisplayName: String, automaticallyActivateAsNew: Boolean) {}
    override fun updateActiveCustomPresetFromActiveLevelsAsync(presetId: Int, displayName: String) {}
    override fun renamePresetAsync(presetId: Int, newDisplayName: String) {}
    override fun removePresetAsync(presetId: Int) {}
    /**
     * Records the request but sends no activePresetChanged, so the test must report the switch
     * itself.
     */
    override fun activatePresetAsync(behaviorId: Int, wasAutoSwitchTriggered: Boolean) { calls += "activate $behaviorId" }
    override fun getMainAutomatProgramTypesAsync(result: GetMainAutomatPresetTypesCallback) {}

    override fun startAdjustmentSessionAsync(adjustmentObserver: TuningObserver) { tuningObserver = adjustmentObserver }
    override fun stopAdjustmentSessionAsync(reason: AdjustmentStoppedReason) { calls += "stop $reason" }
    override fun registerObserverAsync(observer: PersistencyObserver) {}
    override fun unregisterObserverAsync(observer: PersistencyObserver) {}
    override fun setAndActivateModifierValuesAsync(deviceIdentifier: Int, tuningValues: ModifierValues?, feedbackCancellingValues: ModifierValues?) {
        sentValues += Triple(deviceIdentifier, tuningValues, feedbackCancellingValues)
    }
    override fun selectModifierTemplateAsync(modifierTemplateSelection: ModifierTemplateSelection) {}
    /**
     * Records the pair and returns the first argument unchanged, so a preset's combined levels
     * equal the sound receiver (left) levels. For example, left volume 4.0 leads to a preset
     * volume of 4.0. A null first argument throws at !!.
     */
    override fun combineModifierLevels(soundReceiverLevels: ModifierLevels?, combinationFrontSimulatorLevels: ModifierLevels?): ModifierLevels {
        combined += soundReceiverLevels to combinationFrontSimulatorLevels
        return soundReceiverLevels!!
    }
    override fun synchronizeToConnectedDevices() {}
    override fun synchronizeFromConnectedDevices() {}
    override fun resetAllPresetsFromConnectedDevices() {}
    override fun persistActiveModifierValuesAsync() {}
    override fun enablePersistedActiveModifierValuesAsync(enabled: Boolean) {}
    override fun enableAllPersistedModifierValuesAsync(enabled: Boolean) {}
    override fun areAllPersistedModifierValuesEnabledAsync(tuningObserver: TuningObserver) {}

    companion object {
        /**
         * Each level has the given value and step count, defaulting to 10 steps, with the other
         * arguments fixed at 0.0, 10.0 and 5.0.
         */
        fun level(value: Double, numSteps: Int = 10) = Level(value, 0.0, 10.0, numSteps, 5.0)

        /**
         * Eleven levels. The first is volume, the eighth is vcVolume with vcSteps steps, and the
         * ninth is mute with one step. The rest get fixed values 1.0 to 8.0. Defaults give volume
         * 5.0, which tests expect after a revert.
         */
        fun levels(volume: Double = 5.0, vcVolume: Double = 3.0, vcSteps: Int = 10, mute: Double = 0.0) = ModifierLevels(
            level(volume), level(1.0), level(2.0), level(3.0), level(4.0), level(5.0), level(6.0),
            level(vcVolume, vcSteps), level(mute, 1), level(7.0), level(8.0))

        /**
         * One shared instance with empty lists, used wherever a preset or kit needs device info.
         */
        val deviceInfo = DeviceInfo(FamilyInfo.MOZART_RIC, PrivateLabel.NO, arrayListOf(), arrayListOf())

        /**
         * The type alone decides the optional fields. A factory preset gets the MUSIC factory
         * type, a fitted preset gets a program instance key from programType, and a custom preset
         * sets its flag to true. Sound type is always SPNOISE and templates are "templateA" and
         * "templateB" with A selected. Each call without left or right builds new default levels.
         */
        fun preset(id: Int, type: PresetType, programType: ProgramType = ProgramType.AUTO, name: String? = null,
                   left: ModifierLevels? = levels(), right: ModifierLevels? = levels()) = Preset(
            id, type, name,
            if (type == PresetType.FACTORY_PRESET) FactoryPresetTypeBox(FactoryPresetType.MUSIC) else null,
            if (type == PresetType.FITTED_PRESET) ProgramInstanceKey(programType, 0.toShort()) else null,
            null, SoundTypeBox(SoundType.SPNOISE), left, right,
            ModifierTemplateSet("templateA", "templateB"), ModifierTemplateSelection.A,
            false, type == PresetType.CUSTOM_PRESET, PresetSaveStatus.SAVEABLE, PresetDeleteStatus.DELETABLE, arrayListOf())
    }
}
