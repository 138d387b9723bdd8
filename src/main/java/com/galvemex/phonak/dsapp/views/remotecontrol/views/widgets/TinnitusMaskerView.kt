/*
 * Wraps a single slider with a title and min/max labels for the tinnitus masker. setData assigns
 * the slider's range, setLabels fills the three label views, and setListener connects a Float
 * callback directly to the slider.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.phonak.dsapp.commonui.slider.base.HorizontalSlider
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnControlValueChangedListener
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.AdjustmentItemLabeledViewHolder
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.AdjustmentTitledItem
import com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common.SliderItem

class TinnitusMaskerView : BaseAdjustmentCard, SliderItem, AdjustmentTitledItem {

    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    private val slider: HorizontalSlider
    private val labeledViewHolder: AdjustmentItemLabeledViewHolder

    /**
     * Inflation must happen before the lookups so the slider and the three label views exist as
     * children of this card.
     */
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.view_tinitus_masker, this)
        slider = findViewById(R.id.slider)
        labeledViewHolder = AdjustmentItemLabeledViewHolder(
                findViewById(R.id.tv_title), findViewById(R.id.tv_min), findViewById(R.id.tv_max)
        )
    }


    override fun setData(ds: DiscreteRange) {
        slider.setDiscreteRange(ds)
    }

    /**
     * A non-null callback is wrapped in OnControlValueChangedListener, while null is passed
     * through unchanged, which detaches any previous slider listener. There is no percent
     * indicator here, unlike VolumeView.
     */
    override fun setListener(listener: ((Float) -> Unit)?) {
        val badSliderListener = listener?.let { OnControlValueChangedListener(listener) }
        slider.setValueChangedListener(badSliderListener)
    }

    /**
     * The title and the min and max end labels are set together through one holder.
     */
    override fun setLabels(title: String, minLabel: String, maxLabel: String) {
        labeledViewHolder.setLabels(title, minLabel, maxLabel)
    }


}
