/*
 * The constructor builds three VolumeSlider bands in a horizontal row. Each band starts invisible
 * and becomes visible only once it gets a non-null range. The range and listener setters each
 * route to one band. The balancer keeps no values of its own, so callers learn the band values
 * only through their listeners.
 */
package com.galvemex.phonak.dsapp.commonui.tuning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange;
import com.galvemex.phonak.dsapp.commonui.slider.base.VolumeSlider;
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnControlValueChangedListener;

/**
 * Three upright sliders side by side for the bass, middle and treble bands, each with its own
 * range and listener. A band without a range is hidden but keeps its place, so the bands stay
 * under their labels.
 */
public class BassTrebleBalancer extends LinearLayout {

    private final VolumeSlider bass;
    private final VolumeSlider middle;
    private final VolumeSlider treble;

    public BassTrebleBalancer(Context context) {
        this(context, null);
    }

    public BassTrebleBalancer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BassTrebleBalancer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // The order of these calls fixes the order on screen: bass on the left, then middle, then
        // treble.
        bass = addBand(context);
        middle = addBand(context);
        treble = addBand(context);
    }

    private VolumeSlider addBand(Context context) {
        VolumeSlider band = new VolumeSlider(context);
        // INVISIBLE rather than GONE keeps the band's slot in the row.
        band.setVisibility(INVISIBLE);
        // A width of 0 with a weight of 1 gives each band an equal third of the width and the full
        // height.
        addView(band, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return band;
    }

    public void setBassDiscreteRange(DiscreteRange range) {
        setRange(bass, range);
    }

    public void setMiddleDiscreteRange(DiscreteRange range) {
        setRange(middle, range);
    }

    public void setTrebleDiscreteRange(DiscreteRange range) {
        setRange(treble, range);
    }

    /**
     * The listener is handed straight to the band, so the values it receives are in the units of
     * that band's own range.
     */
    public void setBassValueChangeListener(OnControlValueChangedListener listener) {
        bass.setValueChangedListener(listener);
    }

    public void setMiddleValueChangeListener(OnControlValueChangedListener listener) {
        middle.setValueChangedListener(listener);
    }

    public void setTrebleValueChangeListener(OnControlValueChangedListener listener) {
        treble.setValueChangedListener(listener);
    }

    /**
     * A null range only hides the band, and the range and listener it had before stay on it. The
     * new range is set before the band is made visible, so it never shows with the old range.
     */
    private static void setRange(VolumeSlider band, DiscreteRange range) {
        if (range == null) {
            band.setVisibility(View.INVISIBLE);
        } else {
            band.setDiscreteRange(range);
            band.setVisibility(View.VISIBLE);
        }
    }
}
