/*
 * Gives every adjustment card the same inner padding and provides a helper that ties a slider to
 * two callbacks. ValueIndicatorListener registers itself on a slider through withSlider. On each
 * value change it calls the raw float listener first and then a percentage callback, while range
 * changes fire only the percentage callback. The percentage is recomputed on every event from the
 * slider's current minimum, maximum and value.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.phonak.dsapp.commonui.slider.base.SliderControlBase
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnControlValueChangedListener
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnDiscreteRangeChangedListener

open class BaseAdjustmentCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr)
{
    init
    {
        val padding = resources.getDimensionPixelSize(R.dimen.rc_adjustment_card_padding)
        super.setContentPadding(padding, padding, padding, padding)
    }

    class ValueIndicatorListener
    {
        var slider: SliderControlBase? = null
        var listener: ((Float) -> Unit)? = null
        var onPercentChanged: ((Int) -> Unit)? = null

        // Replaces the slider's value and range listeners and returns this for chaining. The two
        // callbacks are read when an event fires, so they can be assigned before or after this
        // call.
        fun withSlider(slider: SliderControlBase, revert: Boolean = false): ValueIndicatorListener
        {
            slider.setValueChangedListener(object : OnControlValueChangedListener
            {
                override fun onValueChanged(value: Float)
                {
                    listener?.invoke(value)
                    onPercentChanged?.invoke(getPercent(revert))
                }
            })
            slider.setDiscreteRangeChangedListener(object : OnDiscreteRangeChangedListener
            {
                override fun onDiscreteRangeChanged(range: DiscreteRange)
                {
                    onPercentChanged?.invoke(getPercent(revert))
                }
            })
            this.slider = slider
            return this
        }

        private fun getPercent(revert: Boolean): Int
        {
            // With no slider stored, the base percent is 0, so a reverted indicator reports 100.
            var percent = if (slider != null)
            {
                getPercent(slider!!.minimumValue, slider!!.maximumValue, slider!!.currentValue)
            }
            else
            {
                0
            }
            // Revert flips the scale, so a slider at 75 percent reports 25.
            percent = if (revert) 100 - percent else percent
            return percent
        }

        private fun getPercent(min: Float, max: Float, current: Float): Int
        {
            // Example: min -10, max 10 and current 5 give 15 / 20 * 100 = 75. toInt drops any
            // fractional part.
            return ((current - min) / (max - min) * 100).toInt()
        }
    }
}
