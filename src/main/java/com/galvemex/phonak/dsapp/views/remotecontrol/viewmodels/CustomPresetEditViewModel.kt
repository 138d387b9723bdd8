/*
 * Drives a screen for naming a custom preset: in ADD mode the active preset is cloned under a new
 * name, and in UPDATE mode the active preset is renamed. The constructor picks up the preset kit
 * feature if the connection check passes. registerEvents then subscribes in nested layers to the
 * remote control, its preset kit and the active preset, tracking the preset's name and leaving the
 * screen on preset or adjustment changes. The view assigns callbacks and calls evaluateName as the
 * user types. savePreset logs the name, unregisters and applies the change, and unregistering
 * without a save cancels the pending change.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import android.content.Context
import android.os.Bundle
import com.galvemex.distancesupport.model.factory.Factory
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionObserver
import com.galvemex.phonak.dsapp.views.remotecontrol.common.description
import com.galvemex.phonak.dsapp.views.remotecontrol.common.oneConnectedWithModelState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionStatePair
import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.WeakRefDelegate
import com.galvemex.remotecontrol.implementation.features.presetKit.CustomPresetImpl
import com.galvemex.remotecontrol.interfacemodel.BaseCascade
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.registrationCascade
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeatureTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

class CustomPresetEditViewModel(
    notifierToken: EventNotifierToken<Unit>,
    private val editMode: CustomPresetEditMode,
    private val remoteControl: RemoteControl,
    private val connectionManager: RemoteControlConnectionManager,
    contextWeakRef: WeakReference<Context?>
) : ViewModelImpl<Unit>(notifierToken), RemoteControlConnectionObserver {

    val context by WeakRefDelegate(contextWeakRef)
    var activePreset: Preset? = null
        private set
    private lateinit var presetKit: PresetKitFeature
    private var registrationCascade: BaseCascade<CustomPresetEditViewModel>? = null
    /**
     * Fires only when the string actually differs, so repeated ORIGINAL_NAME events carrying the
     * same text neither notify nor re-push the edit text; in ADD mode the pushed text is the
     * generated name, not this value.
     */
    private var presetName by Delegates.observable("") { _, oldString, newString ->
        if (oldString != newString) {
            notifierToken.notify()
            onEditNameStringPrepared(handleEditNameText())
        }
    }
    /**
     * Set by savePreset before it unregisters so the pending change is kept, and reset to false
     * whenever the active preset raises any event.
     */
    private var presetSaved = false

    // region public fields

    var onEditNameStringPrepared: (editNameString: String) -> Unit by Delegates.observable({}) { _, _, newValue ->
        newValue(handleEditNameText())
    }
    /**
     * Like the edit-name callback, assigning this invokes the new function at once with the
     * current value, so the view gets its text without waiting for an event.
     */
    var onSaveButtonTextPrepared: (saveButtonTextResId: Int) -> Unit by Delegates.observable({}) { _, _, newValue ->
        newValue(handleSaveButtonText())
    }
    var onProgramNameTextPrepared: (programNameTextResId: Int) -> Unit by Delegates.observable({}) { _, _, newValue ->
        newValue(handleProgramNameText())
    }
    var onConnectionStatusChanged: () -> Unit = {}
    var popBackStack: () -> Unit = {}
    var handleSaveButtonEnabled: (enabled: Boolean) -> Unit = {}

    // endregion

    // region init

    init {
        initializePresetKit()
    }

    // endregion

    // region methods and callbacks

    fun savePreset(newPresetName: String) {
        // Must precede unregisterEvents, which otherwise cancels the change that is about to be
        // saved.
        presetSaved = true
        loggerSetProgramNameSaved(newPresetName)
        unregisterEvents()
        // ADD clones the active preset under the new name; UPDATE renames the active preset itself
        // through its customization.
        when (editMode) {
            CustomPresetEditMode.ADD -> activePreset?.customPresetCloneable?.cloneAsCustomPreset(
                newPresetName)
            CustomPresetEditMode.UPDATE -> (activePreset as CustomPresetImpl).presetCustomization?.update(newPresetName)
        }
    }

    fun evaluateName(name: String) {
        handleSaveButtonEnabled(isNameAcceptable(name))
    }

    private fun loggerSetProgramNameSaved(newName:String) {
        val params = Bundle()
        params.putString("ProgramNameSavedProgramNameKey", newName)
        Factory.instance.logger.logEvent("ProgramNameSaved", params)
    }

    /**
     * For example, in ADD mode "my program" is rejected if a preset shows as "My Program", because
     * spaces are stripped and case is ignored. In UPDATE mode the unchanged name is accepted even
     * though it matches its own preset. A null preset list, no context or an uninitialized kit
     * gives false.
     */
    private fun isNameAcceptable(newName:String):Boolean {
        if(newName.isBlank() || context == null || !::presetKit.isInitialized) return false

        //Name did not change on edit mode
        if(editMode == CustomPresetEditMode.UPDATE && newName == presetName) return true

        //new name must not be equal to any existing preset name (spaces and case ignored)
        return !((presetKit.presets ?: return false).any { it.displayName.description(context)!!.
            replace(" ","").
            equals(newName.replace(" ",""), ignoreCase = true)
        })
    }

    private fun initializePresetKit() {
        // When the check fails, presetKit stays uninitialized, and the isInitialized guards then
        // make every name unacceptable.
        if (remoteControl.modelState.oneConnectedWithModelState()) {
            presetKit = remoteControl.presetKit!!.value!!
        }
    }

    internal fun handleEditNameText(): String = if (editMode == CustomPresetEditMode.ADD) {
        getInitialName()
    } else {
        presetName
    }

    internal fun handleSaveButtonText() = if (editMode == CustomPresetEditMode.ADD) {
        R.string.rc_save_program
    } else {
        R.string.rc_tuning_update
    }

    internal fun handleProgramNameText() = if (editMode == CustomPresetEditMode.ADD) {
        R.string.rc_save_program_presetname_add_title
    } else {
        R.string.rc_save_program_presetname_edit_title
    }

    override fun onConnectionStateChanged(oldState: ConnectionStatePair, newState: ConnectionStatePair) {
        onConnectionStatusChanged()
    }

    /**
     * Cancels the pending preset change unless a save happened, then drops the cascade and the
     * connection observer.
     */
    override fun unregisterEvents() {
        super.unregisterEvents()
        if (!presetSaved) {
            activePreset?.customPresetCloneable?.cancelCustomPresetChange()
        }
        registrationCascade?.unregister()
        connectionManager.unregisterObserver(this)
    }

    override fun registerEvents() {
        // Each recurring layer re-subscribes when its target changes, so a new preset kit or
        // active preset gets fresh handlers.
        registrationCascade(this::registrationCascade) {
            recurring(remoteControl) {
                handleAny {
                    val presetKit = target.presetKit?.value
                    recurring(presetKit) {
                        //Leave the screen when the active preset changes
                        handle(PresetKitFeatureTrackableProperty.Active, false) {
                            popBackStack()
                        }
                        handleAny {
                            // Refreshed on any preset kit event, so savePreset always acts on the
                            // latest active preset.
                            activePreset = target?.active
                            recurring(target?.active) {
                                handle(PresetTrackableProperty.ORIGINAL_NAME) {
                                    // With no context the description yields null and presetName
                                    // stays as it was.
                                    target?.originalName?.description(context)?.let { string ->
                                        presetName = string
                                    }
                                }
                                handle(PresetTrackableProperty.ADJUSTMENT_STATE) {
                                    if (target?.adjustmentState?.isStopped == true) {
                                        popBackStack()
                                    }
                                }
                                // Any event on the active preset puts it back into change mode and
                                // marks it unsaved, so a later unregister cancels it.
                                handleAny {
                                    presetSaved = false
                                    target?.customPresetCloneable?.enterCustomPresetChange()
                                }
                            }
                        }
                    }
                }
            }
        }
        // Connection changes are only forwarded to onConnectionStatusChanged; unregisterEvents
        // removes this observer.
        connectionManager.registerObserver(this)
    }

    // endregion

    // region helpers

    private fun getInitialName() : String {
        // Tries "B 1", "B 2" and so on, where B is the base text. For example, with presets "B 1"
        // and "B2", "B 1" clashes, "B 2" clashes because spaces are ignored, and "B 3" is
        // returned.
        val basePresetName = context?.getString(R.string.rc_save_program_textfield_text) ?: ""
        var suffix = 1
        var result = "$basePresetName $suffix"
        // Without a context or a preset list no name can be accepted, so the first one is kept.
        if (context == null || !::presetKit.isInitialized || presetKit.presets == null) return result
        // Ends once the suffix passes every existing name, because each preset can reject at most
        // one suffix.
        while(!isNameAcceptable(result)) {
            suffix += 1
            result = "$basePresetName $suffix"
        }
        return result
    }
    // endregion
}
