/*
 * Drives a volume control made of one combined slider, a left and right pair of sliders, and a
 * switch button, all handed in through init. Setting mode shows either the combined slider or the
 * two side sliders, swaps the button image and reports the new mode to modeChangeListener. Values,
 * ranges and mute states from callers are pushed onto the sliders, and user moves come back
 * through the value-change listeners. Optional value indicators are wired to each slider's user
 * actions and hidden whenever that slider is disabled. init must run before any other call, and
 * initIndicators after init, because both read the lateinit views.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.buttons.ActionImage
import com.galvemex.phonak.dsapp.commonui.slider.SliderValueIndicator
import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.phonak.dsapp.commonui.slider.base.VolumeSlider
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnControlValueChangedListener
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.UserActionListener
import com.galvemex.phonak.dsapp.commonui.utils.MetricsUtils

class SlidersViewControl : SliderViewDelegate {

    private lateinit var button: ActionImage
    private lateinit var combinedSlider: VolumeSlider
    private lateinit var leftSlider: VolumeSlider
    private lateinit var rightSlider: VolumeSlider

    // Optional value indicators, shown while the respective slider is being moved.
    private var combinedSliderIndicator: SliderValueIndicator? = null
    private var leftSliderIndicator: SliderValueIndicator? = null
    private var rightSliderIndicator: SliderValueIndicator? = null

    /**
     * Assigning mode reapplies the view visibility and button image at once and notifies
     * modeChangeListener; because updateMode reads the lateinit views, setting it before init
     * throws UninitializedPropertyAccessException.
     */
    override var mode: SliderViewMode = SliderViewMode.COMBINED
        set(value) {
            field = value
            updateMode()
        }

    /**
     * These colors stay 0 until init resolves them from resources.
     */
    private var thumbColor: Int = 0
    private var minTrackColor: Int = 0
    private var maxTrackColor: Int = 0

    private var mutedThumbColor: Int = 0
    private var mutedMinTrackColor: Int = 0
    private var mutedMaxTrackColor: Int = 0


    /**
     * Invoked at the end of every updateMode, including the one inside init, so a listener set
     * before init receives the initial mode.
     */
    var modeChangeListener: ((mode: SliderViewMode) -> Unit)? = null

    fun init(
        button: ActionImage,
        combinedSlider: VolumeSlider,
        leftSlider: VolumeSlider,
        rightSlider: VolumeSlider
    ) {
        this.button = button
        this.combinedSlider = combinedSlider
        this.leftSlider = leftSlider
        this.rightSlider = rightSlider

        val context = combinedSlider.context

        initColors(context)

        // Every control starts disabled at 0.3 alpha, and callers must enable each one explicitly;
        // no indicators are connected yet, so only the views change here.
        disableAllControls()
        updateMode()
    }

    private fun initColors(context: Context) {
        // Thumb and minimum track share the primary color, and the maximum track uses the lines
        // color in both states, so muting only turns the thumb and minimum track graphite.
        thumbColor = ContextCompat.getColor(context, R.color.phPrimaryColor)
        minTrackColor = ContextCompat.getColor(context, R.color.phPrimaryColor)
        maxTrackColor = ContextCompat.getColor(context, R.color.phLinesColor)
        mutedThumbColor = ContextCompat.getColor(context, R.color.phGraphiteLightColor)
        mutedMinTrackColor = ContextCompat.getColor(context, R.color.phGraphiteLightColor)
        mutedMaxTrackColor = ContextCompat.getColor(context, R.color.phLinesColor)
    }

    /**
     * Must follow init since it reads the slider fields; each indicator is stored and then hooked
     * to its slider's user actions.
     */
    fun initIndicators(
        combinedSliderIndicator: SliderValueIndicator,
        leftSliderIndicator: SliderValueIndicator,
        rightSliderIndicator: SliderValueIndicator,
    ) {
        this.combinedSliderIndicator = combinedSliderIndicator
        connectSliderToIndicator(combinedSlider, this.combinedSliderIndicator)

        this.leftSliderIndicator = leftSliderIndicator
        connectSliderToIndicator(leftSlider, this.leftSliderIndicator)

        this.rightSliderIndicator = rightSliderIndicator
        connectSliderToIndicator(rightSlider, this.rightSliderIndicator)
    }

    override fun setDiscreteRange(discreteRange: DiscreteRange) {
        // The three ranges are applied in a later message on the combined slider's UI queue, not
        // during this call, whereas the side-specific setters below apply immediately.
        combinedSlider.post {
            setCombinedDiscreteRange(discreteRange)
            setLeftDiscreteRange(discreteRange)
            setRightDiscreteRange(discreteRange)
        }
    }

    override fun setCombinedDiscreteRange(discreteRange: DiscreteRange) {
        combinedSlider.setDiscreteRange(discreteRange)
    }

    override fun setLeftDiscreteRange(discreteRange: DiscreteRange) {
        leftSlider.setDiscreteRange(discreteRange)
    }

    override fun setRightDiscreteRange(discreteRange: DiscreteRange) {
        rightSlider.setDiscreteRange(discreteRange)
    }

    override fun setCombinedValue(value: Float) {
        combinedSlider.setCurrentValue(value, false)
    }

    override fun setLeftValue(value: Float) {
        leftSlider.setCurrentValue(value, false)
    }

    override fun setRightValue(value: Float) {
        rightSlider.setCurrentValue(value, false)
    }

    /**
     * Muting all also recolors the hidden sliders, so switching mode afterwards shows a consistent
     * state.
     */
    fun setCombinedMuteState(muted: Boolean) {
        setMuteState(combinedSlider, muted)
        setMuteState(leftSlider, muted)
        setMuteState(rightSlider, muted)
    }

    /**
     * A side mute also recolors the combined slider, so the last side call decides its look:
     * setLeftMuteState(true) then setRightMuteState(false) leaves the combined slider unmuted
     * while the left one stays muted.
     */
    fun setLeftMuteState(muted: Boolean) {
        setMuteState(combinedSlider, muted)
        setMuteState(leftSlider, muted)
    }

    fun setRightMuteState(muted: Boolean) {
        setMuteState(combinedSlider, muted)
        setMuteState(rightSlider, muted)
    }

    /**
     * Wraps the lambda in an OnControlValueChangedListener; left and right below follow the same
     * pattern.
     */
    fun setCombinedValueChangeListener(listener: (value: Float) -> Unit) {
        combinedSlider.setValueChangedListener(object : OnControlValueChangedListener {
            override fun onValueChanged(value: Float) {
                listener(value)
            }
        })
    }

    fun setLeftValueChangeListener(listener: (value: Float) -> Unit) {
        leftSlider.setValueChangedListener(object :
            OnControlValueChangedListener {
            override fun onValueChanged(value: Float) {
                listener(value)
            }
        })
    }

    fun setRightValueChangeListener(listener: (value: Float) -> Unit) {
        rightSlider.setValueChangedListener(object :
            OnControlValueChangedListener {
            override fun onValueChanged(value: Float) {
                listener(value)
            }
        })
    }

    private fun disableAllControls() {
        setEnableCombined(false)
        setEnableLeft(false)
        setEnableRight(false)
        setEnableSwitchButton(false)
    }

    fun setEnableSwitchButton(enable: Boolean) {
        enabledAndAlpha(button, enable)
    }

    /**
     * Takes a View visibility constant such as View.GONE and leaves the enabled state and alpha
     * unchanged.
     */
    fun setSwitchButtonVisibility(visibility: Int) {
        button.visibility = visibility
    }

    fun setEnableLeft(enable: Boolean) {
        enabledAndAlpha(leftSlider, enable)
        hideSliderIndicatorIfSliderIsDisabled(leftSliderIndicator, enable)
    }

    fun setEnableRight(enable: Boolean) {
        enabledAndAlpha(rightSlider, enable)
        hideSliderIndicatorIfSliderIsDisabled(rightSliderIndicator, enable)
    }

    /**
     * Only hides: re-enabling a slider leaves its indicator hidden until a later user action 0 or
     * 2 shows it again. A null indicator, as before initIndicators, makes this a no-op.
     */
    fun hideSliderIndicatorIfSliderIsDisabled(
        indicator: SliderValueIndicator?,
        isSliderEnabled: Boolean
    ) {
        indicator?.apply {
            if (!isSliderEnabled) {
                visibility = View.GONE
            }
        }
    }

    fun setEnableCombined(enable: Boolean) {
        enabledAndAlpha(combinedSlider, enable)
        hideSliderIndicatorIfSliderIsDisabled(combinedSliderIndicator, enable)
    }

    private fun updateMode() {
        when (mode) {
            SliderViewMode.COMBINED -> updateToCombined()
            SliderViewMode.INDIVIDUAL -> updateToIndividual()
            else -> {
                // ignore
            }
        }

        // Called even for modes not handled above, and only after the views have been updated.
        modeChangeListener?.invoke(mode)
    }

    private fun updateToCombined() {
        combinedSlider.visibility = View.VISIBLE
        leftSlider.visibility = View.GONE
        rightSlider.visibility = View.GONE
        button.setImageResource(R.drawable.rc_join)
    }

    private fun updateToIndividual() {
        combinedSlider.visibility = View.GONE
        leftSlider.visibility = View.VISIBLE
        rightSlider.visibility = View.VISIBLE
        button.setImageResource(R.drawable.rc_split)
    }

    private fun enabledAndAlpha(view: View, isEnabled: Boolean) {
        view.isEnabled = isEnabled
        // Disabled views stay visible at 0.3 opacity rather than being hidden.
        view.alpha = if (isEnabled) enabledAlpha else grayedOutAlpha
    }

    /**
     * Also toggles the attenuation icon. updateColors takes thumb, max track and min track in that
     * order, so the muted call passes graphite, lines, graphite.
     */
    fun setMuteState(slider: VolumeSlider, isMuted: Boolean) {
        slider.setIsMicAttenuationIconShown(isMuted)
        if (isMuted) {
            slider.updateColors(
                mutedThumbColor,
                mutedMaxTrackColor,
                mutedMinTrackColor
            )
        } else {
            slider.updateColors(
                thumbColor,
                maxTrackColor,
                minTrackColor
            )
        }
    }

    companion object {
        private const val grayedOutAlpha = 0.3f
        private const val enabledAlpha = 1f

        /**
         * Computed once, when the companion is first used: 8 dp converted to pixels and added to
         * the thumb position in moveIndicator.
         */
        private val shadowOffset = MetricsUtils.dpToPx(8f)

        private fun connectSliderToIndicator(
            slider: VolumeSlider,
            indicator: SliderValueIndicator?
        ) {
            // With a null indicator the slider's existing userActionListener is left as it is;
            // otherwise it is replaced, and every branch returns false.
            indicator?.let {
                slider.userActionListener = object : UserActionListener {
                    // Actions 0 and 2 show the indicator at the thumb, action 1 hides it.
                    override fun onUserAction(action: Int) = when (action) {
                        0, 2 -> {
                            moveIndicator(it, slider.currentValue, slider.thumbStartPosition)
                            false
                        }
                        1 -> {
                            it.visibility = View.GONE
                            false
                        }
                        else -> false
                    }
                }
            }
        }

        /**
         * Sets the value and vertical position before making the indicator visible; for example,
         * if dpToPx(8f) gives 24, a thumbStartPosition of 100 puts currentY at 124.
         */
        internal fun moveIndicator(indicator: SliderValueIndicator, value: Float, position: Float) {
            indicator.currentValue = value
            indicator.currentY = position + shadowOffset
            indicator.visibility = View.VISIBLE
        }
    }

}
