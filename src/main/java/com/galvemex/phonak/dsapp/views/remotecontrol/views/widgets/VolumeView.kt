/*
 * Presents a titled volume slider whose percent indicator is redrawn through a
 * ValueIndicatorListener bound to the slider. The caller's Float callback is stored on that same
 * listener rather than set on the slider, so one object both drives the indicator and notifies the
 * caller.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.phonak.dsapp.commonui.slider.base.HorizontalSlider
import com.galvemex.phonak.dsapp.commonui.tuning.indicators.VolumeIndicator
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.SliderItem
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.Titled
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.TitledViewHolder

class VolumeView : BaseAdjustmentCard, Titled, SliderItem {

    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    private val slider: HorizontalSlider
    private val titledViewHolder: TitledViewHolder
    private val vValueIndicator: VolumeIndicator
    private val valueIndicatorListener: ValueIndicatorListener

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.view_volume, this)
        slider = findViewById(R.id.slider)
        titledViewHolder = TitledViewHolder(findViewById(R.id.tv_title))
        vValueIndicator = findViewById(R.id.v_value_indicator)
        // The slider is bound without the extra flag that NoiseReductionView passes.
        valueIndicatorListener = ValueIndicatorListener()
                .withSlider(slider)
        // Each percent reported by the listener is pushed straight to the volume indicator.
        valueIndicatorListener.onPercentChanged = { percent: Int ->
            vValueIndicator.setPercent(percent)
        }
    }


    override fun setData(ds: DiscreteRange) = slider.setDiscreteRange(ds)
    /**
     * Passing null clears the caller's callback on the listener. The indicator hook set in init is
     * a separate property and is not changed by this call.
     */
    override fun setListener(listener: ((Float) -> Unit)?) { valueIndicatorListener.listener = listener }
    override fun setTitle(title: String) = titledViewHolder.setTitle(title)


}
