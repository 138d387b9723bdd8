package com.galvemex.phonak.dsapp.commonui.slider.base.listeners;

/**
 * Told of each value a slider takes through the user's touch.
 */
public interface OnControlValueChangedListener {
    void onValueChanged(float value);
}
