/*
 * Shows one labeled horizontal slider inside the shared adjustment card. The constructor inflates
 * the balance layout into the card and binds its title, min and max text views to a label holder.
 * Callers then pass in a discrete range, an optional float listener and three label strings, and
 * each goes straight to the slider or the holder.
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

class BalanceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseAdjustmentCard(context, attrs, defStyleAttr), SliderItem, AdjustmentTitledItem
{
    /*
        Properties
     */
    private val slider: HorizontalSlider by lazy { findViewById<HorizontalSlider>(R.id.slider) }
    private val labeledViewHolder: AdjustmentItemLabeledViewHolder

    /*
        Initialization
     */
    init
    {
        // Inflation must come before any findViewById call here and before the lazy slider is
        // first read, because the views only exist once this layout is added to the card.
        LayoutInflater.from(context).inflate(R.layout.view_balance, this)
        labeledViewHolder = AdjustmentItemLabeledViewHolder(findViewById(R.id.tv_title), findViewById(R.id.tv_min), findViewById(R.id.tv_max))
    }

    /*
        Overrides
     */
    override fun setData(ds: DiscreteRange)
    {
        slider.setDiscreteRange(ds)
    }

    override fun setListener(listener: ((Float) -> Unit)?)
    {
        // A null listener is passed on as null. A non-null one is wrapped in an
        // OnControlValueChangedListener, so each slider value reaches the lambda unchanged.
        slider.setValueChangedListener(listener?.let { OnControlValueChangedListener { float -> it(float) } })
    }

    override fun setLabels(title: String, minLabel: String, maxLabel: String)
    {
        labeledViewHolder.setLabels(title, minLabel, maxLabel)
    }
} //end BalanceView
