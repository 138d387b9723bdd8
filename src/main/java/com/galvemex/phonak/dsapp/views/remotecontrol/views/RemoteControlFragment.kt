/*
 * Runs a remote-control screen for left and right hearing instruments. onAttach builds a view
 * model over the shared RemoteControl and connection manager, and onActivityCreated wires the
 * sliders, mute, program drop-down and adjustment entry, then disconnects and reconnects both
 * sides. Changes come back through onViewModelChanged, which the view model's recurring handler
 * calls with the list of changed properties; it sends each property to an update method on the UI
 * thread. Connection callbacks initialize or tear down RemoteControl for the sides that are still
 * connected, and onResume starts a chain of safety, coach-mark and touch-sound popups, each gated
 * by stored preferences. onDestroyView removes the handler token, stops the view model and tears
 * RemoteControl down.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.galvemex.audiologicalcore.Side
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.buttons.ActionImage
import com.galvemex.phonak.dsapp.commonui.coachmarks.coachMarkDataFromArrayResource
import com.galvemex.phonak.dsapp.commonui.coachmarks.CoachMarkPopup
import com.galvemex.phonak.dsapp.commonui.dialog.createCheckBoxPopup
import com.galvemex.phonak.dsapp.commonui.dialog.CheckBoxPopupListener
import com.galvemex.phonak.dsapp.commonui.dialog.Popup
import com.galvemex.phonak.dsapp.commonui.dropdown.DropDown
import com.galvemex.phonak.dsapp.commonui.modeselection.ModifierTemplateSelection
import com.galvemex.phonak.dsapp.commonui.slider.SliderValueIndicator
import com.galvemex.phonak.dsapp.commonui.slider.base.VolumeSlider
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlInitializer
import com.galvemex.phonak.dsapp.views.remotecontrol.common.isOneOf
import com.galvemex.phonak.dsapp.views.remotecontrol.common.SystemSettings
import com.galvemex.phonak.dsapp.views.remotecontrol.common.connection.ConnectionState
import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.FindViewByIdDelegate
import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.QueueableLateinit
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.isWarningRiskOfNoiseDecreasingAccepted
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.setWarningRiskOfNoiseDecreasingAccepted
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.isCoachmarkShown
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.setCoachmarkShown
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.isTouchSoundsMessageShown
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.setTouchSoundsMessageShown
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.RemoteControlViewModel
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.RemoteControlViewModelTrackableProperty
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.ViewModelConnectionListener
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.InlineError
import com.galvemex.phonak.dsapp.views.remotecontrol.views.adjustment.AdjustmentFragment
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.DropDownControl
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.DropDownControlImpl
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.Program
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.RemoteControlConnectionStatus
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.SliderDataControl
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.SliderViewMode
import com.galvemex.phonak.dsapp.views.remotecontrol.views.controls.SlidersViewControl
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.SnackBarHandler
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.TextSizeHelper
import com.galvemex.remotecontrol.interfacemodel.ConnectionMode
import com.galvemex.remotecontrol.interfacemodel.RemoteControl
import com.galvemex.remotecontrol.interfacemodel.common.EventHandlerToken
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated
import com.galvemex.remotesupport.manager.mobilecore.MobileCoreAnalyticsLoggerListener

import java.lang.ref.WeakReference

import kotlin.reflect.jvm.isAccessible

class RemoteControlFragment : Fragment(),
    BaseView<RemoteControlViewModelTrackableProperty>,
    MobileCoreAnalyticsLoggerListener,
    ViewModelConnectionListener,
    CheckBoxPopupListener {

    companion object {
        val TAG = RemoteControlFragment::class.simpleName

        /**
         * Fades disabled views to 30% opacity but keeps them visible; used for the mute button,
         * program drop-down, modifier selection and settings icon.
         */
        private fun enabledAndAlpha(view: View, enabled: Boolean) {
            view.isEnabled = enabled
            view.alpha = if (enabled) 1.0f else 0.3f
        }
    }

    /**
     * Taken from the manager singleton in onAttach; the !! there throws if no manager exists
     * before the fragment attaches.
     */
    private lateinit var cm: RemoteControlConnectionManager
    private lateinit var remoteControl: RemoteControl
    private lateinit var navigator: RemoteControlNavigator
    private lateinit var snackBarHandler: SnackBarHandler
    private lateinit var sliderDataControl: SliderDataControl
    private lateinit var currentProgramControl: DropDownControl
    /**
     * Non-null from setupEventHandlerToken until onDestroyView; onViewModelChanged ignores every
     * batch while it is null, so notifications arriving after teardown never touch destroyed
     * views.
     */
    internal var eventHandlerToken: EventHandlerToken? = null
    /**
     * Rebuilt by setupErrorPopup whenever the view model holds a popup error message; stays null
     * until one appears.
     */
    private var errorPopup: AlertDialog? = null
    private var touchSoundsPopup: AlertDialog? = null

    /**
     * Assigned on every onResume; stopActivityReadout checks the delegate's initialization first,
     * because the view can be destroyed before the first assignment.
     */
    internal var connectionStatus: RemoteControlConnectionStatus by QueueableLateinit()

    /**
     * Created fresh on each attach; internal so helper objects in the same module that receive
     * this fragment can use it.
     */
    internal lateinit var vm: RemoteControlViewModel

    /**
     * View lookups resolved through the delegate; these fields are first read in
     * onActivityCreated, after onCreateView has inflated the layout.
     */
    private val vscCenterSlider: VolumeSlider by FindViewByIdDelegate()
    private val vicCenterSliderIndicator: SliderValueIndicator by FindViewByIdDelegate()

    private val vscLeftSlider: VolumeSlider by FindViewByIdDelegate()
    private val vicLeftSliderIndicator: SliderValueIndicator by FindViewByIdDelegate()

    private val vscRightSlider: VolumeSlider by FindViewByIdDelegate()
    private val vicRightSliderIndicator: SliderValueIndicator by FindViewByIdDelegate()

    private val msv: ModifierTemplateSelection by FindViewByIdDelegate()
    private val ddvPrograms: DropDown by FindViewByIdDelegate()

    private val btnSplit: ActionImage by FindViewByIdDelegate()
    private val btnMute: ActionImage by FindViewByIdDelegate()
    private val imvSettings: ActionImage by FindViewByIdDelegate()

    private val ivBatteryStateLeft: ImageView by FindViewByIdDelegate()
    private val ivBatteryStateRight: ImageView by FindViewByIdDelegate()
    private val tvBatteryStateLeft: TextView by FindViewByIdDelegate()
    private val tvBatteryStateRight: TextView by FindViewByIdDelegate()

    /**
     * The view model is created here, before any view exists, and start() runs with this fragment
     * already set as connection listener so no early callback is lost; the navigator cast throws
     * if the host activity is not a RemoteControlNavigator.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        remoteControl = RemoteControlInitializer.remoteControlInstance
        cm = RemoteControlConnectionManager.manager!!

        vm = RemoteControlViewModel(
            EventNotifierToken(),
            remoteControl,
            cm,
            context
        )
        vm.connectionListener = this
        vm.start()
        navigator = activity as RemoteControlNavigator
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView() this: $this")
        return inflater.inflate(R.layout.fragment_remote_control, container, false)
    }

    /**
     * The snackbar handler must exist before onActivityCreated, which immediately shows the
     * initialization bar through it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSnackbarHandler()
    }

    /**
     * The drop-down control and sliders are created before updateViewsValues because it reads the
     * lateinit sliderDataControl and currentProgramControl, which would throw if still unassigned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        subscribeToNavigator()

        setupDropDownControl()
        setupSliders()
        setupMuteButton()
        setupAdjustmentFragment()

        updateViewsValues()
        TextSizeHelper.updateModifierTemplateSelection(msv, R.dimen.text_size_small_fixed)

        // Registered only after the initial fill; onViewModelChanged drops every batch until this
        // token exists, so only changes from here on are applied.
        setupEventHandlerToken()

        vm.stopAdjustmentSession()
        setupErrorPopup()
        // Disconnecting both sides before reconnecting makes each screen start from a fresh
        // connection attempt, whatever state a previous instance left.
        vm.disconnectBoth()
        vm.establishConnectionBoth()
        showInitializationMessageBar()
    }

    private fun initSnackbarHandler() {
        // view!! throws without a view; safe only because the call comes from onViewCreated.
        snackBarHandler = SnackBarHandler(view!!)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause() this: $this")
    }

    /**
     * The connection status helper is rebuilt on every resume around the current view, then
     * connection state is refreshed and the safety warning chain starts.
     */
    override fun onResume() {
        Log.d(TAG, "onResume() this: $this")

        super.onResume()

        setupConnectionStatus()
        updateConnectionState()
        showWarningRiskOfNoiseDecreasing()

        // On the main screen the menu and the info icon (which opens coach marks) are active;
        // otherwise back is enabled and the icon is made INVISIBLE, keeping its layout space,
        // unlike hideInfoIcon which uses GONE.
        when (navigator.currentFragment) {
            RemoteControlNavigator.AvailableFragments.REMOTE_CONTROL -> {
                navigator.setMenuEnabled(true)
                navigator.setBackEnabled(false)
                navigator.setTitle(R.string.rc_remotecontrol_title)
                navigator.getInfoIcon()?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { showCoachMarks() }
                }
            }
            else -> {
                navigator.setMenuEnabled(false)
                navigator.setBackEnabled(true)
                navigator.setTitle(R.string.rc_remotecontrol_title)
                navigator.getInfoIcon()?.visibility = View.INVISIBLE
            }
        }
    }

    private fun hideInfoIcon() {
        navigator.getInfoIcon()?.visibility = View.GONE
    }

    private fun setupConnectionStatus() {
        // Both clickable parts of the status view share this listener: retry both connections,
        // show the initialization bar and drop pending callbacks on the status view.
        val listener = View.OnClickListener {
            vm.establishConnectionBoth()
            showInitializationMessageBar()
            connectionStatus.removeCallbacks()
        }

        connectionStatus = RemoteControlConnectionStatus(listener, listener).apply {
            init(WeakReference(activity!!), view!!)
        }
    }

    private fun setupMuteButton() {
        btnMute.setOnCheckedChangeListener {
            vm.setMuteFromView(it)
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the program list so an open drop-down does not outlive the visible screen.
        ddvPrograms.hide()
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView() this: $this")
        super.onDestroyView()

        // The token is removed before the view model stops, so property changes still in flight
        // during shutdown are ignored; connection state is then reset to NONE on both sides before
        // RemoteControl is torn down.
        hideInfoIcon()
        eventHandlerToken?.remove()
        eventHandlerToken = null
        stopActivityReadout()
        vm.stop()
        vm.connectionListener = null
        vm.hiConnectionState = SideRelated.Individual(ConnectionState.NONE, ConnectionState.NONE)

        remoteControl.tearDown()
    }

    override fun onViewModelChanged(properties: List<RemoteControlViewModelTrackableProperty>) {
        // Callers may be on any thread; the work is posted to the UI thread, and if the activity
        // is already gone the whole batch is dropped.
        activity?.runOnUiThread {
            eventHandlerToken ?: return@runOnUiThread

            // Properties are handled in list order; any property not listed here is ignored.
            properties.forEach { property ->
                when (property) {
                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_INDEX -> updateActivePreset()

                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_VOLUME -> propagateVolumeUp()

                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_MODE -> propagateModeUp()

                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_MUTE -> propagateMuteUp()

                    RemoteControlViewModelTrackableProperty.PRESET_ACTIVATION_ENABLED -> updatePresetEnabled()

                    RemoteControlViewModelTrackableProperty.PRESETS -> updatePresets()

                    RemoteControlViewModelTrackableProperty.HI_BATTERY_STATE -> updateBatteryViews()

                    RemoteControlViewModelTrackableProperty.HI_CONNECTION_STATE -> updateConnectionState()

                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_VOLUME_CONTROL_ENABLED -> updateConnectionState()

                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_ADJUSTMENT_ENABLED -> updateAdjustmentEnabled()

                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_MODIFIER_TEMPLATES,
                    RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_SELECTED_MODIFIER_TEMPLATE -> propagateModifierTemplatesDown()

                    // Passing false keeps HI_ADJUSTED_MANUALLY errors pending instead of showing
                    // them on this screen.
                    RemoteControlViewModelTrackableProperty.INLINE_ERROR_MESSAGE -> updateErrorStatus(
                        false
                    )

                    // disconnectBoth acts only while a popup message exists, and the
                    // initialization bar closes only when there is no inline error.
                    RemoteControlViewModelTrackableProperty.POPUP_ERROR_MESSAGE -> {
                        showErrorPopup()
                        disconnectBoth()
                        dismissInitializationMessageBar()
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * A side's percentage is passed only when that side is RC_CONNECTED; otherwise null hides its
     * icon and text, e.g. left RC_CONNECTED at 57 shows "57%" while a BT_CONNECTED right side
     * stays hidden.
     */
    internal fun updateBatteryViews() {
        vm.hiBatteryState.let { hiBatteryState ->
            Log.i(
                TAG,
                "Battery state changed: left: ${hiBatteryState?.defactoLValue} right: ${hiBatteryState?.defactoRValue}"
            )
            updateBatteryPercent(
                vm.hiConnectionState.defactoLValue.takeIf { it == ConnectionState.RC_CONNECTED }
                    ?.run { hiBatteryState?.defactoLValue?.percent },
                ivBatteryStateLeft,
                tvBatteryStateLeft
            )
            updateBatteryPercent(
                vm.hiConnectionState.defactoRValue.takeIf { it == ConnectionState.RC_CONNECTED }
                    ?.run { hiBatteryState?.defactoRValue?.percent },
                ivBatteryStateRight,
                tvBatteryStateRight
            )
        }
    }

    private fun updateBatteryPercent(
        percent: Byte?,
        imageView: ImageView,
        textView: TextView
    ) {
        // Null means unknown or not connected, so both views are removed from layout rather than
        // showing a stale value.
        if (null != percent) {
            imageView.setImageDrawable(getBatteryImageId(percent))
            textView.text = getBatteryStateInPercent(percent)
            imageView.visibility = View.VISIBLE
            textView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
            textView.visibility = View.GONE
        }
    }

    private fun getBatteryStateInPercent(percent: Byte): String {
        return "$percent%"
    }

    /**
     * Returns null when the fragment has no context; Byte is signed, so negative readings clamp to
     * 0 and get the lowest icon.
     */
    private fun getBatteryImageId(batteryValue: Byte): Drawable? {
        return context?.run {
            val level = batteryValue.coerceIn(0, 100)
            // Buckets by the clamped value, e.g. 35 falls in 21..40 and gets ha_battery_35, 95
            // gets ha_battery_100.
            val icon = when {
                0 <= level && 10 >= level -> R.drawable.ha_battery_10
                11 <= level && 20 >= level -> R.drawable.ha_battery_20
                21 <= level && 40 >= level -> R.drawable.ha_battery_35
                41 <= level && 60 >= level -> R.drawable.ha_battery_50
                61 <= level && 90 >= level -> R.drawable.ha_battery_75
                91 <= level && 100 >= level -> R.drawable.ha_battery_100
                else -> 0
            }
            getDrawable(icon)
        }
    }

    /**
     * The selection is applied after the list is replaced so the index refers to the new programs.
     */
    private fun updatePresets() {
        currentProgramControl.setPrograms(convertPresetsToPrograms())
        updateActivePreset()

        currentProgramControl.setSelectedProgram(vm.activePresetIndex)
    }

    private fun updateAdjustmentEnabled() {
        // The two-way selector is shown only for exactly two modifier templates; its enablement is
        // applied only when shown, while the settings icon follows the adjustment flag in every
        // case.
        msv.visibility = if (vm.activePresetModifierTemplates.size == 2) {
            enabledAndAlpha(msv, vm.activePresetAdjustmentEnabled)
            View.VISIBLE
        } else {
            View.GONE
        }

        enabledAndAlpha(imvSettings, vm.activePresetAdjustmentEnabled)
    }

    /**
     * A side's slider is enabled only when volume control is allowed and that side is
     * RC_CONNECTED, and everything also needs preset activation; e.g. left RC_CONNECTED, right
     * BT_CONNECTED gives split switch off, combined on, left on, right off.
     */
    internal fun updateSliderEnablement() {
        val leftEnabled =
            (vm.activePresetVolumeControlEnabled &&
                    vm.hiConnectionState.defactoLValue == ConnectionState.RC_CONNECTED)
        val rightEnabled =
            (vm.activePresetVolumeControlEnabled &&
                    vm.hiConnectionState.defactoRValue == ConnectionState.RC_CONNECTED)
        val enabled = vm.presetActivationEnabled
        with(sliderDataControl.slidersViewControl) {
            setEnableSwitchButton(enabled && leftEnabled && rightEnabled)
            setEnableCombined(enabled && (rightEnabled || leftEnabled))
            setEnableLeft(enabled && leftEnabled)
            setEnableRight(enabled && rightEnabled)
        }
    }

    private fun updatePresetEnabled() {
        // Mute and program selection both follow whether presets may be activated.
        val enablement = vm.presetActivationEnabled

        enabledAndAlpha(btnMute, enablement)
        enabledAndAlpha(ddvPrograms, enablement)
    }

    private fun updateConnectionState() {
        Log.d(TAG, "updateConnectionState() this: $this")
        // Always posts rather than running inline, so the runnable runs on the main thread after
        // the current callback returns, whatever thread calls it.
        Handler(Looper.getMainLooper()).post(
            UpdateConnectionStateRunnable(
                this
            )
        )
    }

    private fun stopActivityReadout() {
        Log.d(TAG, "stopActivityReadout()")
        // Only stop the readout once the connection status delegate has been assigned
        val property = this::connectionStatus.apply { isAccessible = true }
        if ((property.getDelegate() as QueueableLateinit<*>).isInitialized()) {
            connectionStatus.stopActivityReadout()
        }
    }

    private fun propagateModifierTemplatesDown() {
        // With any count other than two the selector is left untouched; updateAdjustmentEnabled
        // hides it in that case.
        if (vm.activePresetModifierTemplates.size == 2) {
            msv.setSideTitles(
                handleTemplateName(vm.activePresetModifierTemplates[0].name),
                handleTemplateName(vm.activePresetModifierTemplates[1].name)
            )

            msv.selection = vm.activePresetSelectedModifierTemplate
            msv.setMode(ModifierTemplateSelection.MODE_DESELECTABLE)

            // The listener is replaced on each update, so only one handler forwards the user's
            // template choice to the view model.
            msv.setSelectionChangeListener { selection: Int ->
                vm.setSelectedModifierTemplateFromView(selection)
            }
        }
    }

    override fun onRcConnect() {
        Log.i(TAG, "onRcConnect()")
        // Replays ACTIVE_PRESET_INDEX through the normal path, so the refresh still passes the
        // token check and runs on the UI thread.
        onViewModelChanged(
            arrayListOf(
                RemoteControlViewModelTrackableProperty.ACTIVE_PRESET_INDEX
            )
        )
        updateConnectionState()
        dismissInitializationMessageBar()
    }

    override fun onBtConnect(connectionMode: ConnectionMode) {
        Log.i(TAG, "onBtConnect() - ConnectionMode: $connectionMode")
        // Once Bluetooth is up, RemoteControl is initialized for every side that is BT or RC
        // connected.
        initializeRCWithActiveSides()
        updateConnectionState()
    }

    override fun onPartiallyConnect(connectedSide: Side) {
        Log.i(TAG, "onPartiallyConnect()")
        // Initializes RemoteControl for the one connected side only; the !! throws if the manager
        // has no client handle for it.
        remoteControl.initialize(listOf(connectedSide), mutableListOf(cm.getClientHandle(connectedSide)!!))
        updateConnectionState()
    }

    override fun onDisconnect() {
        Log.i(TAG, "onDisconnect()")
        updateConnectionState()
        updateAdjustmentEnabled()
        // With no side connected, RemoteControl is torn down and the initialization bar closed
        // unless an inline error is showing.
        remoteControl.tearDown()
        dismissInitializationMessageBar()
    }

    override fun onPartiallyDisconnect(connectionMode: ConnectionMode) {
        Log.i(TAG, "onPartiallyDisconnect() - ConnectionMode: $connectionMode")
        updateConnectionState()
        // Re-initializes with the remaining sides; initializeRCWithActiveSides tears down instead
        // if none is left.
        initializeRCWithActiveSides()
        updateAdjustmentEnabled()
    }

    override fun onFailure() {
        Log.i(TAG, "onFailure()")
        updateConnectionState()
        remoteControl.tearDown()
        dismissInitializationMessageBar()
    }

    override fun onBtConnecting() {
        Log.i(TAG, "onBtConnecting()")
        showInitializationMessageBar()
    }

    /**
     * If the risk was accepted or another screen is in front, the chain goes straight to coach
     * marks and the touch-sound notice; otherwise a non-cancelable checkbox dialog is shown, and
     * its close callback continues the chain. With no context nothing is shown.
     */
    private fun showWarningRiskOfNoiseDecreasing() {

        val isRiskAccepted = context?.run {
            isWarningRiskOfNoiseDecreasingAccepted(this)
        } ?: false

        if (isRiskAccepted || navigator.currentFragment != RemoteControlNavigator.AvailableFragments.REMOTE_CONTROL) {
            showCoachMarksIfNecessary()
            showTouchSoundsPopup()
        } else {
            context?.let {
                createCheckBoxPopup(
                    it,
                    R.string.rc_safety_dialog_title,
                    R.string.rc_safety_dialog_body,
                    R.string.rc_safety_dialog_button,
                    R.string.rc_safety_dialog_checkbox,
                    R.drawable.icon_info,
                    R.color.phPrimaryColor,
                    this
                ).apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }.show()
            }
        }
    }

    override fun onCheckBoxPopupClose(checkBoxChecked: Boolean) {
        // Stores the checkbox state, so an unchecked close brings the safety dialog back on the
        // next resume.
        context?.run { setWarningRiskOfNoiseDecreasingAccepted(this, checkBoxChecked) }
        showCoachMarksIfNecessary()
        showTouchSoundsPopup()
    }

    /**
     * Shows coach marks once; the flag is set right after showing, so later views skip them unless
     * the info icon is tapped.
     */
    private fun showCoachMarksIfNecessary() {
        context?.let {
            if (!isCoachmarkShown(it)) {
                showCoachMarks()
                setCoachmarkShown(it)
            }
        }
    }

    private fun showCoachMarks() {
        context?.let {
            // Titles, texts and images come from three array resources read together into the
            // popup's pages.
            val coachMarkPopups = coachMarkDataFromArrayResource(
                it,
                R.array.popup_coach_mark_titles,
                R.array.popup_coach_mark_texts,
                R.array.popup_coach_mark_images
            )

            CoachMarkPopup.newInstance(coachMarkPopups)
                .show(childFragmentManager, CoachMarkPopup::class.java.name)
        }
    }

    private fun showTouchSoundsPopup() {
        context?.let {
            // Shown only if not yet shown and either system touch or screen-lock sounds are on;
            // when both are off the flag is set anyway, so the notice never appears later even if
            // sounds are turned on.
            if (!isTouchSoundsMessageShown(it) &&
                (SystemSettings.areTouchSoundsEnabled(it) || SystemSettings.areScreenLockSoundsEnabled(it))
            ) {
                setupTouchSoundsPopup()
                touchSoundsPopup?.show()
            } else {
                setTouchSoundsMessageShown(it)
            }
        }
    }

    private fun setupTouchSoundsPopup() {
        // The message text comes from the view model; the flag is set only from this button
        // callback, after dismissing the dialog.
        touchSoundsPopup = navigator.setupTouchSoundInfoDialog(vm.touchSoundsMessage) {
            touchSoundsPopup?.dismiss()
            context?.let { setTouchSoundsMessageShown(it) }
        }
    }

    /**
     * Builds parallel side and handle lists in left-then-right order, e.g. left RC_CONNECTED and
     * right NONE gives initialize([LEFT], [left handle]); no usable side means tearDown.
     */
    private fun initializeRCWithActiveSides() {
        val sides = ArrayList<Side>()
        val handles = ArrayList<Int>()

        vm.hiConnectionState.defactoLValue.takeIf {
            it?.isOneOf(ConnectionState.RC_CONNECTED, ConnectionState.BT_CONNECTED) == true
        }?.run {
            sides.add(Side.LEFT)
            // !! throws if a connected side has no client handle in the manager.
            handles.add(cm.getClientHandle(Side.LEFT)!!)
        }

        vm.hiConnectionState.defactoRValue.takeIf {
            it?.isOneOf(ConnectionState.RC_CONNECTED, ConnectionState.BT_CONNECTED) == true
        }?.run {
            sides.add(Side.RIGHT)
            handles.add(cm.getClientHandle(Side.RIGHT)!!)
        }

        if (sides.size > 0) {
            remoteControl.initialize(sides, handles)
        } else {
            remoteControl.tearDown()
        }
    }

    private fun subscribeToNavigator() {
        // Replaces any earlier callback, so only this fragment receives fragment-change events.
        navigator.onCurrentFragmentChanged =
            SubscribeToNavigatorAction(
                navigator,
                this
            )
    }

    private fun setupAdjustmentFragment() {
        // One AdjustmentFragment is created per onActivityCreated and reused on every click,
        // always holding the same RemoteControl.
        val adjustmentFragment = AdjustmentFragment()
        adjustmentFragment.remoteControl = remoteControl

        updateAdjustmentEnabled()

        // Before navigating, modifiers are logged, the inline error cleared and the activity
        // readout stopped; navigation happens only while an activity and fragment manager exist.
        imvSettings.setOnClickListener {
            vm.loggerSetModifiers()
            vm.clearInlineErrorMessage()
            stopActivityReadout()

            activity?.run {
                supportFragmentManager?.let {
                    hideInfoIcon()
                    navigator.navigateToFragment(adjustmentFragment, TAG!!)
                }
            }
        }
    }

    private fun setupEventHandlerToken() {
        // Removing the old token first keeps repeated calls from registering duplicate handlers.
        eventHandlerToken?.remove()
        eventHandlerToken = vm.propertyChanged.addRecurringHandler {
            onViewModelChanged(it)
        }
    }

    private fun setupSliders() {
        // The split button and the three sliders with their value indicators are combined into one
        // control before listeners are attached.
        sliderDataControl = SliderDataControl().apply {
            init(
                SlidersViewControl().apply {
                    init(btnSplit, vscCenterSlider, vscLeftSlider, vscRightSlider)
                    initIndicators(
                        vicCenterSliderIndicator,
                        vicLeftSliderIndicator,
                        vicRightSliderIndicator
                    )
                }
            )
        }
        setSlidersListeners(sliderDataControl.slidersViewControl)

        // A checked split button means per-side sliders; unchecked returns to one combined slider.
        btnSplit.setOnCheckedChangeListener { selection: Boolean ->
            vm.setVolumeSliderModeFromView(
                if (selection) SliderViewMode.INDIVIDUAL
                else SliderViewMode.COMBINED
            )
        }
    }

    private fun setupDropDownControl() {
        currentProgramControl = DropDownControlImpl(ddvPrograms)
        // The index picked in the drop-down is sent to the view model as the new active preset.
        currentProgramControl.setProgramSelectListener { index: Int ->
            vm.setActivePresetFromView(index)
        }
    }

    private fun updateActivePreset() {
        // Any active preset change refreshes volume, mute and the whole program list.
        updateViewsValues()
    }

    private fun convertPresetsToPrograms(): List<Program> {
        // A negative active index means no preset is active, so the drop-down gets an empty list.
        return if (vm.activePresetIndex < 0) {
            listOf()
        } else {
            vm.presets.map {
                // Takes the first, fourth and ninth components of each preset as id, name and
                // program id; the id becomes a Float for Program.
                val (id, _, _, name, _, _, _, _, programId) = it
                Program(name, id.toFloat(), programId)
            }
        }
    }

    private fun propagateVolumeUp() {
        sliderDataControl.updateVolume(vm.activePresetVolume)
    }

    internal fun updateErrorStatus(afterFragmentChange: Boolean) {
        // A message id of 0 means no inline error. CONNECTION_FAILED stays up indefinitely with a
        // dismiss button and is not cleared from the view model; other errors show briefly and are
        // cleared.
        if (vm.inlineErrorMessageId != 0) {
            if (vm.inlineError == InlineError.CONNECTION_FAILED) {
                snackBarHandler.showErrorSnackbar(
                    handleInlineMessage(vm.inlineErrorMessageId), Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.rc_errorstatus_dismiss_button)
                ) {
                    snackBarHandler.closeSnackbar()
                }
            } else if (afterFragmentChange || vm.inlineError != InlineError.HI_ADJUSTED_MANUALLY
            ) {
                snackBarHandler.showErrorSnackbar(
                    handleInlineMessage(vm.inlineErrorMessageId), Snackbar.LENGTH_LONG,
                    null
                ) {}
                vm.clearInlineErrorMessage()
            }
        }
    }

    private fun handleInlineMessage(inlineMessageId: Int): String {
        return if (inlineMessageId != 0) {
            getString(inlineMessageId)
        } else {
            "Error"
        }
    }

    private fun showInitializationMessageBar() {
        val string = getString(R.string.rc_infostatus_component_initialisation)
        snackBarHandler.showInfoSnackbar(
            string,
            Snackbar.LENGTH_INDEFINITE
        ) {}
    }

    private fun dismissInitializationMessageBar() {
        // Closes only when the view model reports NO_ERROR, so an error snackbar that replaced the
        // initialization bar stays visible.
        if (vm.inlineError == InlineError.NO_ERROR) {
            snackBarHandler.closeSnackbar()
        }
    }

    private fun propagateModeUp() = sliderDataControl.propagateModeUp(vm.activePresetMode)

    private fun propagateMuteUp() {
        val activePresetMute = vm.activePresetMute
        // Combined mute checks the button when the value is true; individual mute checks it when
        // any RC_CONNECTED side is muted, e.g. left muted but only BT_CONNECTED and right
        // RC_CONNECTED unmuted leaves it unchecked; any other variant keeps the current state.
        btnMute.isChecked = when (activePresetMute) {
            is SideRelated.Combined -> {
                activePresetMute.value == true
            }
            is SideRelated.Individual -> {
                activePresetMute.run {
                    checksIfConnectedAndMuted(
                        vm.hiConnectionState.defactoLValue,
                        lvalue
                    )
                            || checksIfConnectedAndMuted(
                        vm.hiConnectionState.defactoRValue,
                        rvalue
                    )
                }
            }
            else -> btnMute.isChecked
        }

        // The sliders receive the raw mute value, not the connection-filtered result used for the
        // button.
        sliderDataControl.updateMute(vm.activePresetMute)
    }

    private fun checksIfConnectedAndMuted(
        defactoValue: ConnectionState?,
        muteValue: Boolean?
    ): Boolean {
        return defactoValue == ConnectionState.RC_CONNECTED && muteValue == true
    }

    private fun setSlidersListeners(slidersViewControl: SlidersViewControl) {
        // Each listener holds the view model and forwards its slider's changes or mode switches to
        // it.
        slidersViewControl.setCombinedValueChangeListener(CombinedVcVolumeListener(vm))
        slidersViewControl.setLeftValueChangeListener(LeftVcVolumeListener(vm))
        slidersViewControl.setRightValueChangeListener(RightVcVolumeListener(vm))
        slidersViewControl.modeChangeListener = VolumeSliderModeListener(vm)
    }

    /**
     * Fills volume, mute and the program list from current view model values; used for the first
     * fill and for every active preset change.
     */
    private fun updateViewsValues() {
        sliderDataControl.updateVolume(vm.activePresetVolume)
        propagateVolumeUp()
        propagateMuteUp()

        currentProgramControl.setPrograms(convertPresetsToPrograms())
        currentProgramControl.setSelectedProgram(vm.activePresetIndex)
    }

    private fun handleTemplateName(name: String): String {
        // Template names map to string resources found at runtime, e.g. a name X looks up "rc_X";
        // a missing resource logs an error and yields an empty title.
        val resName = "rc_$name"

        val resId = resources.getIdentifier(resName, "string", activity?.packageName)

        return if (resId != 0) {
            getString(resId)
        } else {
            Log.e(TAG, "ResourceLookup: no string resource with id \"$resName\" found!")
            ""
        }
    }

    private fun showErrorPopup() {
        // The dialog is rebuilt each time so it shows the current message; its button clears the
        // message in the view model and dismisses it.
        if (vm.popupErrorMessage != null) {
            setupErrorPopup()
            errorPopup?.show()
        }
    }

    private fun disconnectBoth() {
        if (vm.popupErrorMessage != null) vm.disconnectBoth()
    }

    private fun setupErrorPopup() {
        // Does nothing without a popup message, leaving any earlier dialog reference in place.
        vm.popupErrorMessage?.let {
            errorPopup = navigator.setupErrorPopupDialog(
                it,
                Popup.DialogPositiveClickListener {
                    vm.clearPopUpErrorMessage()
                    errorPopup?.dismiss()
                }
            )
        }
    }

    /**
     * Analytics events are only written to the log here.
     */
    override fun onAnalyticsLogger(event: String?, params: Bundle?) {
        Log.i(TAG, "onAnalyticsLogger() event: $event params: $params")
    }
}
