/*
 * Switches the base Spinner between a spinning progress image and a static success image, failure
 * image or no image. start is only a shortcut for setMode(MODE_PROGRESS).
 */
package com.galvemex.phonak.dsapp.commonui.spinner;

import android.content.Context;
import android.util.AttributeSet;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.spinners.Spinner;

/**
 * The app's spinner with a state: it spins while something is in progress, then shows whether
 * it succeeded or failed, or nothing.
 */
public class DefaultSpinner extends Spinner {

    /**
     * No mode has the value 3, and any value other than 0, 1 or 2 falls to the default branch,
     * which clears the image.
     */
    public static final int MODE_PROGRESS = 0;
    public static final int MODE_SUCCESS = 1;
    public static final int MODE_FAILED = 2;
    public static final int MODE_NONE = 4;

    public DefaultSpinner(Context context) {
        super(context);
    }

    public DefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Spins the progress image. */
    public void start() {
        setMode(MODE_PROGRESS);
    }

    public void setMode(int mode) {
        // Progress returns early, so the stopAnimation below cannot cancel the spin it has just
        // started.
        if (mode == MODE_PROGRESS) {
            setImageResource(R.drawable.spinner_big_progress);
            startAnimation();
            return;
        }
        // Every other mode stops the spinning before its static image is set.
        stopAnimation();
        switch (mode) {
            case MODE_SUCCESS:
                setImageResource(R.drawable.commonui_spinner_success);
                break;
            case MODE_FAILED:
                setImageResource(R.drawable.commonui_spinner_failed);
                break;
            default:
                // MODE_NONE and any unknown mode remove the image entirely.
                setImageDrawable(null);
                break;
        }
    }
}
