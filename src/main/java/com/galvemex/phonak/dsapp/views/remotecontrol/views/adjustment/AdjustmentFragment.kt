/*
 * Shows the hearing-instrument adjustment screen and keeps its controls in step with an
 * AdjustmentViewModel. Each control is found lazily through FindViewByIdDelegate, whose block
 * labels the found view. initViewModel creates or reuses the view model, registers an observer,
 * and starts it. Change events come back through onViewModelChanged on the UI thread, which
 * refreshes only the affected controls, or all of them for some properties. The view model can
 * also ask the fragment to open the preset-name screen or to leave. Leaving is deferred while the
 * fragment is paused and is replayed in onResume, with the fragmentPopped and pendingPopBackStack
 * flags making sure it runs once.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.adjustment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.dialog.Popup
import com.galvemex.phonak.dsapp.commonui.modeselection.ModifierTemplateSelection
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.common.containsAny
import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.FindViewByIdDelegate
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.isEnhancedSpeechFocusShown
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.setEnhancedSpeechFocusShown
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.AdjustmentViewModel
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.CustomPresetEditViewModel
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.PresetAdjustmentViewModelTrackableProperty
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.ViewModelState
import com.galvemex.phonak.dsapp.views.remotecontrol.views.CustomPresetEditFragment
import com.galvemex.phonak.dsapp.views.remotecontrol.views.IToolbarDelegate
import com.galvemex.phonak.dsapp.views.remotecontrol.views.RemoteControlFragment
import com.galvemex.phonak.dsapp.views.remotecontrol.views.RemoteControlNavigator
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.BalanceView
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.DynamicView
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.FrequenciesView
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.NoiseReductionView
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.TinnitusMaskerView
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.VolumeView
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.TextSizeHelper
import com.galvemex.remotecontrol.interfacemodel.BaseCascade
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.StreamingSourceType
import com.galvemex.remotecontrol.interfacemodel.registrationCascade
import com.galvemex.remotesupport.manager.mobilecore.MobileCoreAnalyticsLoggerListener
import com.galvemex.remotesupport.model.factory.Factory
import java.lang.ref.WeakReference

/**
 * The analytics listener callback only writes the event and its params to the log.
 */
class AdjustmentFragment : Fragment(), MobileCoreAnalyticsLoggerListener {

    companion object {
        val TAG = AdjustmentFragment::class.simpleName

        /**
         * GONE rather than INVISIBLE, so a hidden control also gives up its layout space.
         */
        private fun View.setVisible(visible: Boolean) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * A disabled view is dimmed to 30% opacity; an enabled one is drawn fully opaque.
         */
        private fun View.enabledAndAlpha(enabled: Boolean) {
            isEnabled = enabled
            alpha = if (enabled) 1.0f else 0.3f
        }
    }

    /**
     * Read by initViewModel only when a new view model is built; a kept view model goes on using
     * the controller it was created with.
     */
    lateinit var remoteControl: RemoteControl
    /**
     * Held in a field so the popup's button callbacks and onDestroyView can dismiss the same
     * dialog.
     */
    var dialogAlert: AlertDialog? = null

    /**
     * Each delegate block gets the found view as its receiver, so the label setters inside act on
     * that view while getString resolves against the fragment.
     */
    private val msvTemplate by FindViewByIdDelegate<ModifierTemplateSelection>(R.id.msv_adjustment) {
        TextSizeHelper.updateModifierTemplateSelection(this, R.dimen.text_size_small_fixed)
    }

    private val vFrequencies by FindViewByIdDelegate<FrequenciesView>(R.id.v_frequencies) {
        val frequencies = getString(R.string.rc_tuning_frequencies)
        val bass = getString(R.string.rc_tuning_bass)
        val middle = getString(R.string.rc_tuning_middle)
        val treble = getString(R.string.rc_tuning_treble)
        setLabels(frequencies, bass, middle, treble)
    }

    private val vVolume by FindViewByIdDelegate<VolumeView>(R.id.v_volume) {
        val volume = getString(R.string.rc_tuning_volume)
        setTitle(volume)
    }

    private val vNoiseReduction by FindViewByIdDelegate<NoiseReductionView>(R.id.v_noise_reduction) {
        val noiseCanceler = getString(R.string.rc_tuning_noisecanceler)
        val beamFormer = getString(R.string.rc_tuning_beamformer)
        setTitles(noiseCanceler, beamFormer)
    }

    private val vDynamic by FindViewByIdDelegate<DynamicView>(R.id.v_dynamic) {
        val dynamic = getString(R.string.rc_tuning_loud_sounds)
        val soft = getString(R.string.rc_tuning_loud_sounds_left)
        val loud = getString(R.string.rc_tuning_loud_sounds_right)
        setLabels(dynamic, soft, loud)
    }

    /**
     * At this point no streaming type is known, so the labels start with the microphone text from
     * the else branch of updateAmbientBalanceViewLabels.
     */
    private val vBalance by FindViewByIdDelegate<BalanceView>(R.id.v_balance) {
        updateAmbientBalanceViewLabels(this, null)
    }

    private val vTinnitusMasker by FindViewByIdDelegate<TinnitusMaskerView>(R.id.v_tinnitus_masker) {
        val masker = getString(R.string.rc_tuning_tinitus_masker)
        val soft = getString(R.string.rc_tuning_tinitus_minus)
        val loud = getString(R.string.rc_tuning_tinitus_plus)
        setLabels(masker, soft, loud)
    }

    /**
     * A click only forwards to the view model; the new enabled state reaches the button later as a
     * PRESET_UPDATE_ENABLED event.
     */
    private val btnUpdate by FindViewByIdDelegate<View>(R.id.btn_update) {
        setOnClickListener { vm.updateCustomPreset() }
    }

    /**
     * Same pattern as btnUpdate; the result arrives as a PRESET_ADD_ENABLED event.
     */
    private val btnSave by FindViewByIdDelegate<View>(R.id.btn_save) {
        setOnClickListener { vm.createCustomPreset() }
    }

    /**
     * Holds both buttons and is shown only while vm.isPersistableAdjustment() is true; both button
     * updates set it.
     */
    private val bottomContainer: View by FindViewByIdDelegate(R.id.bottom_container)
    private lateinit var vm: AdjustmentViewModel

    /**
     * True once a pop has been posted. popBackStack ignores further requests until reset() or
     * onResume clears it.
     */
    private var fragmentPopped = false
    /**
     * Set when a pop is requested while paused, so onResume can carry it out.
     */
    private var pendingPopBackStack = false
    /**
     * Starts true, so a pop requested before the first onResume is deferred rather than posted.
     */
    private var paused = true

    /**
     * Filled in through the property reference given to registrationCascade and unregistered in
     * onDestroyView.
     */
    internal var cascade: BaseCascade<AdjustmentFragment>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_adjustment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the popup check, which reads vm.shouldDisplayEnhancedSpeechFocus from
        // the lateinit vm.
        initViewModel()

        // Show enhanced speech focus information popup if required
        showEnhancedSpeechFocusPopup()
    }

    /**
     * The edit fragment is handed this screen's view model before navigation and is registered
     * under this fragment's TAG.
     */
    private fun showPresetNameFragment(cpVM: CustomPresetEditViewModel) {
        val navigator = activity as RemoteControlNavigator
        val fragment = CustomPresetEditFragment()
        fragment.vm = cpVM
        navigator.navigateToFragment(fragment, TAG!!)
    }

    private fun initViewModel() {
        // Throws if there is no connection manager, no hearing instrument info, or no attached
        // activity. remoteControl must also be assigned before the view is created.
        // A view model still started from an earlier view of this fragment, e.g. when coming back
        // from the preset name screen, is kept with its running adjustment; only a stopped one is
        // replaced, so no second view model is started beside it.
        val kept = this::vm.isInitialized && vm.state == ViewModelState.STARTED
        if (!kept) {
            val presetManager = RemoteControlConnectionManager.manager!!
            val hiInfo = Factory.hiInfo!!
            // The view model gets the activity only through a WeakReference, so holding it does
            // not keep the activity reachable.
            val weakReferenceActivity = WeakReference<Context?>(activity!!)
            vm = AdjustmentViewModel(
                remoteControl,
                presetManager,
                hiInfo,
                weakReferenceActivity
            )
        }
        // register view model change observer
        registrationCascade<AdjustmentFragment>(this::cascade) {
            // Every event batch from the view model is passed to onViewModelChanged as a list of
            // changed properties.
            recurringAny(vm) { events ->
                onViewModelChanged(events)
            }
        }

        vm.start()
        // These callbacks are assigned on every view creation, including for a kept view model, so
        // its requests reach this fragment's current view.
        vm.onViewModeShowPresetNameFragmentRequested = { this.showPresetNameFragment(it) }
        vm.popBackStack = { this.popBackStack() }
        // A kept view model reports no new title, so the subtitle cleared by the name screen is set again.
        if (kept) updateTitle()
    }

    /**
     * Clears both pop flags, so a later popBackStack request is acted on again instead of being
     * ignored.
     */
    fun reset() {
        pendingPopBackStack = false
        fragmentPopped = false
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // Cleared on every resume, so a pop requested after coming back to this screen is not
        // dropped by the fragmentPopped guard.
        fragmentPopped = false
        if (pendingPopBackStack) {
            // paused is already false here, so a deferred request now takes the posting branch
            // instead of being deferred again.
            popBackStack()
        }
        val activity = activity
        if (activity is RemoteControlNavigator) {
            val navigator = activity as RemoteControlNavigator?
            if (navigator!!.currentFragment == RemoteControlNavigator.AvailableFragments.ADJUSTMENTS) {
                navigator.setMenuEnabled(false)
                navigator.setBackEnabled(true)
            }
        }

        // Every control is redrawn from the view model's current values whenever the fragment
        // resumes.
        updateAllAdjustmentViews()
    }

    /**
     * For example, if a request arrives while paused, only pendingPopBackStack is set. onResume
     * then calls this again, it posts the pop and sets fragmentPopped, and any further call
     * returns at once.
     */
    private fun popBackStack() {
        if (fragmentPopped) return
        if (paused) {
            pendingPopBackStack = true
        }
        else
        {
            pendingPopBackStack = false
            fragmentPopped = true
            // The pop is posted to the main looper, so it runs after the current callback
            // finishes. The activity is read inside the posted block because the fragment may have
            // been detached by then.
            Handler(Looper.getMainLooper()).post {
                val hostActivity = activity
                // With POP_BACK_STACK_INCLUSIVE, the entry named RemoteControlFragment.TAG is
                // removed along with everything above it.
                hostActivity?.supportFragmentManager?.popBackStackImmediate(
                    RemoteControlFragment.TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }
    }

    private fun onViewModelChanged(properties: List<PresetAdjustmentViewModelTrackableProperty>) {
        Log.i(TAG, "onViewModelChanged $properties")
        // If the fragment has no activity, the event batch is only logged and no view is
        // refreshed.
        activity?.runOnUiThread {
            // Every property in the event list is checked, so each listed property refreshes its
            // own view.
            run {
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.TITLE_DI)) updateTitle()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.VOLUME_DI)) updateVolumeView()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.SOFT_LOUD_SOUNDS_DI)) updateSoftLoudSoundView()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.FOCUS_NOISE_REDUCTION_DI)) updateNoiseReductionView()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.FREQUENCY_DI)) updateFrequenciesView()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.MODIFIER_TEMPLATES_DI)) updateModifierTemplateSelectionView()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.PRESET_UPDATE_ENABLED)) updateUpdateButton()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.PRESET_ADD_ENABLED)) updateSaveButton()
                if (properties.contains(PresetAdjustmentViewModelTrackableProperty.LAST_ERROR)) {
                    Log.i(TAG, "onViewModelChanged(): ${PresetAdjustmentViewModelTrackableProperty.LAST_ERROR}")
                }
                // Ambient balance and tinnitus have no branch of their own, so their changes reach
                // the screen only through this full refresh, which also follows the
                // adjustment-enabled flag.
                if (properties.containsAny(
                    PresetAdjustmentViewModelTrackableProperty.AMBIENT_BALANCE_DI,
                    PresetAdjustmentViewModelTrackableProperty.TINNITUS_NOISER_DI,
                    PresetAdjustmentViewModelTrackableProperty.PRESET_ADJUSTMENT_ENABLED
                )) updateAllAdjustmentViews()
            }
        }
    }

    /**
     * Ambient balance and tinnitus are refreshed only here. Both button updates set
     * bottomContainer to the same value.
     */
    private fun updateAllAdjustmentViews() {
        updateModifierTemplateSelectionView()
        updateVolumeView()
        updateSoftLoudSoundView()
        updateNoiseReductionView()
        updateAmbientBalanceView()
        updateTinnitusNoiserView()
        updateFrequenciesView()
        updateUpdateButton()
        updateSaveButton()
    }

    /**
     * A null titleDI passes a null subtitle, which clears the toolbar subtitle. The title is left
     * alone if the activity is not an IToolbarDelegate.
     */
    private fun updateTitle() {
        val value = vm.titleDI
        val activity = activity
        if (activity is IToolbarDelegate) {
            activity.setSubtitle(value?.subtitle)
        }
    }

    private fun updateModifierTemplateSelectionView() {
        val value = vm.modifierTemplateDI
        value?.run {
            // The four parts are the two side templates, the selected index and an optional change
            // callback. A null callback passes a null listener to the view.
            val (leftTemplate, rightTemplate, index, change) = this
            msvTemplate.setSideTitles(handleTemplateName(leftTemplate.name), handleTemplateName(rightTemplate.name))
            msvTemplate.setSelection(index)
            msvTemplate.setMode(ModifierTemplateSelection.MODE_DESELECTABLE)
            msvTemplate.setSelectionChangeListener(change?.let { listener ->
                ModifierTemplateSelection.OnSelectionChangeListener { newSelection ->
                    listener(newSelection)
                }
            })
        }
        // The selector is visible exactly when the view model offers a modifier template value.
        msvTemplate.setVisible(value?.let{true} ?: false)
    }

    /**
     * Looks up a string resource named "rc_" plus the template name. getIdentifier returns 0 when
     * there is none; in that case an error is logged and an empty title is returned.
     */
    private fun handleTemplateName(originName: String): String {
        val resIdentifier =
            resources.getIdentifier("rc_$originName", "string", activity?.packageName)
        @Suppress("DEPRECATION")
        return if (resIdentifier != 0) {
            getString(resIdentifier)
        } else {
            Log.e(TAG, "UpdateModifierTemplate: No resource \"rc_$originName\" found!")
            ""
        }
    }

    private fun updateFrequenciesView() {
        val value = vm.frequencyDI
        // Each level is optional, and a missing one is passed to setData as null.
        value?.run {
            vFrequencies.setData(
                bassLevel?.toDiscreteRange(),
                middleLevel?.toDiscreteRange(),
                trebleLevel?.toDiscreteRange())
            vFrequencies.setListeners(bassChangeListener, middleChangeListener, trebleChangeListener)
        }
        // As with the other controls, a null value hides the view and leaves its previous data and
        // listeners in place.
        vFrequencies.setVisible(value?.let{ true } ?: false)
    }

    private fun updateVolumeView() {
        val vol = vm.volumeDI
        vol?.run {
            // Inside run, value and listener refer to members of vol, not to anything in the
            // fragment.
            vVolume.setData(value.toDiscreteRange())
            vVolume.setListener(listener)
        }
        vVolume.setVisible(vol?.let{true} ?: false)
    }

    private fun updateNoiseReductionView() {
        val value = vm.focusAndNoiseReductionDI
        value?.run {
            // Speech focus is optional. Its listener is set only when it is present, while noise
            // reduction always gets both data and listener.
            val (noiseReduction, speechFocus) = this
            vNoiseReduction.setData(
                noiseReduction.value.toDiscreteRange(),
                speechFocus?.value?.toDiscreteRange())
            vNoiseReduction.setNoiseReductionListener(noiseReduction.listener)
            speechFocus?.run {
                vNoiseReduction.setSpeechFocusListener(listener)
            }
        }
        vNoiseReduction.setVisible(value?.let{true} ?: false)
    }

    private fun updateSoftLoudSoundView() {
        val softLoudSound = vm.softLoudSoundDI
        softLoudSound?.run {
            vDynamic.setData(value.toDiscreteRange())
            vDynamic.setListener(listener)
        }
        vDynamic.setVisible(softLoudSound?.let{true} ?: false)
    }

    private fun updateAmbientBalanceView() {
        val value = vm.ambientBalanceDI
        value?.run {
            // Labels are rebuilt here with the actual streaming source type, replacing the
            // defaults set when the view was first found.
            val (balance, sourceType, listener) = this
            vBalance.setData(balance.toDiscreteRange())
            vBalance.setListener(listener)
            updateAmbientBalanceViewLabels(vBalance, sourceType)
        }
        vBalance.setVisible(value?.let{true} ?: false)
    }

    private fun updateAmbientBalanceViewLabels(balanceView: BalanceView, streamingType: StreamingSourceType?){
        val leftLabel = getString(R.string.rc_tuning_balance)
        val rightLabel = getString(R.string.rc_tuning_balance_surrounding)
        // TV_CONNECTOR maps to the TV text, A_2_DP to the audio text, MEDIA_STREAMER to the tcoil
        // text, and any other type or null to the microphone text.
        val thirdLabel = when(streamingType) {
            StreamingSourceType.TV_CONNECTOR -> getString(R.string.rc_tuning_balance_tv)
            StreamingSourceType.A_2_DP -> getString(R.string.rc_tuning_balance_audio)
            StreamingSourceType.MEDIA_STREAMER -> getString(R.string.rc_tuning_balance_tcoil)
            else -> getString(R.string.rc_tuning_balance_mic)
        }
        balanceView.setLabels(leftLabel, rightLabel, thirdLabel)
    }

    private fun updateTinnitusNoiserView() {
        val tinnitusNoiser = vm.tinnitusNoiserDI
        tinnitusNoiser?.run {
            vTinnitusMasker.setData(value.toDiscreteRange())
            vTinnitusMasker.setListener(listener)
        }
        vTinnitusMasker.setVisible(tinnitusNoiser?.let{true} ?: false)
    }

    private fun updateUpdateButton() {
        // A null value from the view model counts as disabled.
        val enabled = vm.presetUpdateEnabled == true
        btnUpdate.enabledAndAlpha(enabled)
        bottomContainer.setVisible(vm.isPersistableAdjustment())
    }

    private fun updateSaveButton() {
        val enabled = vm.presetAddEnabled == true
        btnSave.enabledAndAlpha(enabled)
        bottomContainer.setVisible(vm.isPersistableAdjustment())
    }

    override fun onAnalyticsLogger(event: String?, params: Bundle?) {
        Log.i(TAG, "onAnalyticsLogger() event: $event params: $params")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops view-model events from reaching views that no longer exist. The view
        // model itself keeps running until onDestroy.
        cascade?.unregister()
        dialogAlert?.dismiss()
    }

    /**
     * The view model is stopped only when the fragment itself is destroyed, not with its view.
     * That is what lets initViewModel find a started one when the view is recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::vm.isInitialized)
            vm.stop()
    }

    /**
     * Returns early when the view model does not ask for the popup, when there is no context, or
     * when the popup was already marked as shown.
     */
    private fun showEnhancedSpeechFocusPopup () {
        if (!vm.shouldDisplayEnhancedSpeechFocus) return
        val context: Context = this.context ?: return
        if (isEnhancedSpeechFocusShown(context)) return
        dialogAlert =
            Popup(activity, R.layout.dialog_alert_enhanced_speech_focus, R.drawable.icon_info,
                R.string.rc_tuning_loco2_info_title, R.string.rc_tuning_loco2_info_body,
                R.string.rc_tuning_loco2_info_ok_button,
                R.string.rc_tuning_loco2_info_show_button,
                object : Popup.DialogListener {
                    // This button only dismisses the dialog without saving, so the popup appears
                    // again the next time the view is created.
                    override fun onPositiveButtonClicked() {
                        //close alert
                        dialogAlert?.dismiss()
                    }

                    // Only this button records the popup as shown, which suppresses it on later
                    // views.
                    override fun onNegativeButtonClicked() {
                        //close alert
                        dialogAlert?.dismiss()
                        //save state
                        setEnhancedSpeechFocusShown(context, true)
                    }
                })
                .createDialog()
        // The dialog stays in dialogAlert after showing so that onDestroyView can dismiss it if it
        // is still open.
        dialogAlert?.show()
    }
}
