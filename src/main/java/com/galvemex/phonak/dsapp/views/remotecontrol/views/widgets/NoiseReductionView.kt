/*
 * Builds a card with two sliders, one for noise reduction and one for speech focus, from the
 * view_noise_reduction layout. Each slider is paired with a title holder, a percent indicator and
 * a ValueIndicatorListener, which is bound to its slider and forwards percent changes to that
 * slider's indicator. Callers then call setData to supply the ranges, setTitles for the labels,
 * and the two listener setters for Float value callbacks. The speech-focus row is made visible
 * only when setData receives a range for it.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.phonak.dsapp.commonui.slider.base.HorizontalSlider
import com.galvemex.phonak.dsapp.commonui.tuning.indicators.FocusIndicator
import com.galvemex.phonak.dsapp.commonui.tuning.indicators.NoiseReductionIndicator
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.TitledViewHolder

class NoiseReductionView : BaseAdjustmentCard {

    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    private val sliderNoiseReduction: HorizontalSlider
    private val noiseReductionTitledViewHolder: TitledViewHolder
    private val vNoiseReductionIndicator: NoiseReductionIndicator
    private val noiseReductionListener: ValueIndicatorListener
    private val sliderSpeechFocus: HorizontalSlider
    private val speechTitledViewHolder: TitledViewHolder
    private val vSpeechFocusIndicator: FocusIndicator
    private val speechFocusListener: ValueIndicatorListener

    /**
     * The layout must be inflated into this view first, because every findViewById below searches
     * the children it adds.
     */
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.view_noise_reduction, this)
        sliderNoiseReduction = findViewById(R.id.slider)
        noiseReductionTitledViewHolder = TitledViewHolder(findViewById(R.id.tv_title))
        vNoiseReductionIndicator = findViewById(R.id.v_value_indicator)
        // The listener is bound to its slider with the flag set to true, unlike VolumeView, which
        // calls withSlider with the slider alone.
        noiseReductionListener = ValueIndicatorListener()
                .withSlider(sliderNoiseReduction, true)
        // Indicator redraws go through the listener's percent hook, so the indicator follows the
        // slider without any caller wiring it up.
        noiseReductionListener.onPercentChanged = { percent: Int ->
            vNoiseReductionIndicator.setPercent(percent)
        }
        sliderSpeechFocus = findViewById(R.id.slider_speech_focus)
        speechTitledViewHolder = TitledViewHolder(findViewById(R.id.tv_title_speech_focus))
        vSpeechFocusIndicator = findViewById(R.id.v_speech_focus_value_indicator)
        speechFocusListener = ValueIndicatorListener()
                .withSlider(sliderSpeechFocus, true)
        speechFocusListener.onPercentChanged = { percent: Int ->
            vSpeechFocusIndicator.setPercent(percent)
        }
    }


    /**
     * The noise-reduction range is always applied. A null speech range leaves the speech title,
     * slider and indicator at whatever visibility they already have, since nothing here hides
     * them.
     */
    fun setData(noiseReductionDS: DiscreteRange, speechFocusDS: DiscreteRange?) {
        sliderNoiseReduction.setDiscreteRange(noiseReductionDS)
        if (speechFocusDS != null) {
            speechTitledViewHolder.setVisability(View.VISIBLE)
            sliderSpeechFocus.visibility = View.VISIBLE
            vSpeechFocusIndicator.visibility = View.VISIBLE
            sliderSpeechFocus.setDiscreteRange(speechFocusDS)
        }
    }

    /**
     * The caller's Float callback is stored on the shared listener, and passing null clears it.
     */
    fun setNoiseReductionListener(listener: ((Float) -> Unit)?) {
        noiseReductionListener.listener = listener
    }

    fun setSpeechFocusListener(listener: ((Float) -> Unit)?) {
        speechFocusListener.listener = listener
    }

    /**
     * Both titles are set even when the speech-focus row has not been made visible.
     */
    fun setTitles(noiseReductionTitle: String, speechFocusTitle: String) {
        noiseReductionTitledViewHolder.setTitle(noiseReductionTitle)
        speechTitledViewHolder.setTitle(speechFocusTitle)
    }

}
