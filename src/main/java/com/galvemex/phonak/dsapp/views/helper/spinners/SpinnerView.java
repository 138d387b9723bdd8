/*
 * Spinner image whose animation and drawable state follow a SpinnerTextView state: ON starts the
 * animation, and any other value stops it.
 */
package com.galvemex.phonak.dsapp.views.helper.spinners;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The spinner image of SpinnerTextView: spins while ON and adds the state's attribute to its
 * drawable state.
 */
public class SpinnerView extends Spinner {
    private SpinnerTextView.SpinnerState state;

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(SpinnerTextView.SpinnerState state) {
        this.state = state;
        // Refreshed before the animation changes, so onCreateDrawableState merges in the new
        // state's attribute.
        refreshDrawableState();
        if (state == SpinnerTextView.SpinnerState.ON) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot to hold the state attribute merged below; while no state is set,
        // the base states are returned unchanged.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        return state == null ? drawableState : mergeDrawableStates(drawableState, state.getAttr());
    }
}
