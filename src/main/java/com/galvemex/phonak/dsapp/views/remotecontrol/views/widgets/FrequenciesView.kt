/*
 * Shows a three-band bass, middle and treble control inside the adjustment card. It is built from
 * a single BassTrebleBalancer plus a title and three band labels. Once init has inflated the
 * layout, callers supply three optional discrete ranges, three optional float listeners and four
 * label strings. Each one is routed to the matching band of the balancer or to the matching text
 * view.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnControlValueChangedListener
import com.galvemex.phonak.dsapp.commonui.tuning.BassTrebleBalancer

class FrequenciesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseAdjustmentCard(context, attrs, defStyleAttr)
{
    /*
        Properties
     */
    private val btv: BassTrebleBalancer
    private val tvTitle: TextView
    private val tvBass: TextView
    private val tvMiddle: TextView
    private val tvTreble: TextView

    /*
        Initialization
     */
    init
    {
        LayoutInflater.from(context).inflate(R.layout.view_frequencies, this)
        btv = findViewById(R.id.btv)
        tvTitle = findViewById(R.id.tv_title)
        tvBass = findViewById(R.id.tv_bass)
        tvMiddle = findViewById(R.id.tv_middle)
        // All five views are looked up only after the inflate call above has added them to this
        // card.
        tvTreble = findViewById(R.id.tv_treble)
    }

    /*
        Public methods
     */
    fun setData(dsBass: DiscreteRange?, dsMiddle: DiscreteRange?, dsTreble: DiscreteRange?)
    {
        // Any of the three ranges may be null, and each is passed to the balancer unchanged.
        btv.setBassDiscreteRange(dsBass)
        btv.setMiddleDiscreteRange(dsMiddle)
        btv.setTrebleDiscreteRange(dsTreble)
    }

    fun setListeners(minListener: ((Float) -> Unit)?, middleListener: ((Float) -> Unit)?, maxListener: ((Float) -> Unit)?)
    {
        // minListener maps to bass, middleListener to middle and maxListener to treble. A null
        // listener is passed on as null, and a non-null one is wrapped so its values arrive
        // unchanged.
        btv.setBassValueChangeListener(minListener?.let { OnControlValueChangedListener { float -> it(float) } })
        btv.setMiddleValueChangeListener(middleListener?.let { OnControlValueChangedListener { float -> it(float) } })
        btv.setTrebleValueChangeListener(maxListener?.let { OnControlValueChangedListener { float -> it(float) } })
    }

    fun setLabels(title: String, minLabel: String, middleLabel: String, maxLabel: String)
    {
        // minLabel goes to the bass text view and maxLabel to the treble text view, matching the
        // listener order above.
        tvTitle.text = title
        tvBass.text = minLabel
        tvMiddle.text = middleLabel
        tvTreble.text = maxLabel
    }
} //end FrequenciesView
