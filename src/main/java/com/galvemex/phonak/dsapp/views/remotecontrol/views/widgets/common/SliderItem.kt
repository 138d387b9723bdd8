/*
 * Declares how a slider receives its discrete range and a nullable listener taking a Float.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets.common

import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange

interface SliderItem {
    fun setData(ds: DiscreteRange)
    fun setListener(listener: ((Float) -> Unit)?)
}
