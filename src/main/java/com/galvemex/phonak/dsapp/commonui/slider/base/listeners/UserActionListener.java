package com.galvemex.phonak.dsapp.commonui.slider.base.listeners;

/**
 * Told of the user's touch on a slider, after the slider has taken the touched value. The action
 * is the MotionEvent action: 0 down, 1 up, 2 move, 3 cancel. Returning true ends the slider's
 * own handling of that touch.
 */
public interface UserActionListener {
    boolean onUserAction(int action);
}
