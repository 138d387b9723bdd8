package com.galvemex.phonak.dsapp.commonui.slider.base.listeners;

import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange;

/**
 * Told when a slider is given a new range.
 */
public interface OnDiscreteRangeChangedListener {
    void onDiscreteRangeChanged(DiscreteRange range);
}
