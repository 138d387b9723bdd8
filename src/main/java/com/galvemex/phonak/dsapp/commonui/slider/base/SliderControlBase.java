/*
 * Holds the value state shared by the sliders: the DiscreteRange, the snapped currentValue and the
 * thumb's pixel position. Every path here that changes the value snaps it, calls
 * updateCurrentPosition, then invalidates. Subclasses answer three geometry questions: the hit
 * test, the fraction at a point, and the position for the value. The touch handler uses the first
 * two; resizing and value changes use the third. Attributes are read once, from the constructor,
 * through an overridable method, so that subclasses can read their own there.
 */
package com.galvemex.phonak.dsapp.commonui.slider.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnControlValueChangedListener;
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.OnDiscreteRangeChangedListener;
import com.galvemex.phonak.dsapp.commonui.slider.base.listeners.UserActionListener;
import com.galvemex.phonak.dsapp.commonui.utils.MetricsUtils;

/**
 * A slider over a {@link DiscreteRange}: the thumb only rests on the range's steps. A touch that
 * starts in the target zone drags the thumb; each new step it reaches goes to the value listener.
 * Values set from code reach no listener. Subclasses lay the track out and draw it.
 */
public abstract class SliderControlBase extends View {

    /**
     * setDiscreteRange stores the caller's object itself, so later changes to that object are read
     * here as well.
     */
    protected DiscreteRange discreteRange = new DiscreteRange();
    /**
     * Every assignment in this class goes through snap or valueAt, so it holds an allowed step of
     * the range as it stood at that moment.
     */
    protected float currentValue;
    /** Where the thumb's centre lies along the track, in px. */
    protected float currentPosition;

    /**
     * Sizes are in px, read from attributes; the dp defaults are converted by MetricsUtils.dpToPx.
     */
    protected float thumbRadiusPx;
    protected float targetRadiusPx;
    protected float shadowRadius;
    protected float shadowOffset;
    protected float tickHeightPx;
    protected float tickOffsetPx;
    protected float minTrackThickness;
    protected float maxTrackThickness;

    protected int thumbColor;
    protected int minTrackColor;
    protected int maxTrackColor;
    protected int tickColor;
    protected int shadowColor;

    private OnControlValueChangedListener valueChangedListener;
    private OnDiscreteRangeChangedListener discreteRangeChangedListener;
    private UserActionListener userActionListener;
    /**
     * Set by a DOWN inside the target zone and cleared by UP or CANCEL; the later events of a
     * gesture are handled only while it is set.
     */
    private boolean dragging;

    public SliderControlBase(Context context) {
        this(context, null);
    }

    public SliderControlBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderControlBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Overridable call from the constructor: an override runs before the subclass's own field
        // initialisers.
        getControlAttributes(context, attrs, defStyle);
        // currentPosition stays 0 here until onSizeChanged places the thumb for the real width.
        currentValue = discreteRange.snap(discreteRange.getValue());
    }

    /** Reads the HorizontalSlider attributes, which every slider of this package takes. */
    protected void getControlAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSlider, defStyle, 0);
        try {
            thumbRadiusPx = a.getDimension(R.styleable.HorizontalSlider_thumbCircleRadius, MetricsUtils.dpToPx(12));
            targetRadiusPx = a.getDimension(R.styleable.HorizontalSlider_targetRadius, MetricsUtils.dpToPx(24));
            shadowRadius = a.getDimension(R.styleable.HorizontalSlider_shadowRadius, MetricsUtils.dpToPx(3));
            shadowOffset = a.getDimension(R.styleable.HorizontalSlider_shadowOffset, MetricsUtils.dpToPx(2));
            tickHeightPx = a.getDimension(R.styleable.HorizontalSlider_tickHeight, MetricsUtils.dpToPx(6));
            tickOffsetPx = a.getDimension(R.styleable.HorizontalSlider_tickOffset, MetricsUtils.dpToPx(3));
            minTrackThickness = a.getDimension(R.styleable.HorizontalSlider_minTrackThickness, MetricsUtils.dpToPx(4));
            maxTrackThickness = a.getDimension(R.styleable.HorizontalSlider_maxTrackThickness, MetricsUtils.dpToPx(2));
            thumbColor = a.getColor(R.styleable.HorizontalSlider_thumbCircleColor, ContextCompat.getColor(context, R.color.commonui_slider_thumb));
            minTrackColor = a.getColor(R.styleable.HorizontalSlider_minTrackColor, ContextCompat.getColor(context, R.color.commonui_slider_min_track));
            maxTrackColor = a.getColor(R.styleable.HorizontalSlider_maxTrackColor, ContextCompat.getColor(context, R.color.commonui_slider_max_track));
            tickColor = a.getColor(R.styleable.HorizontalSlider_tickLineColor, ContextCompat.getColor(context, R.color.commonui_slider_tick));
            shadowColor = a.getColor(R.styleable.HorizontalSlider_shadowColor, ContextCompat.getColor(context, R.color.commonui_slider_shadow));
            // The nominal value is always 0 from attributes. The defaults are 0 to 10 in 10 steps,
            // one unit per step. The value is stored unsnapped; for example 3.4 snaps to 3 in the
            // constructor.
            discreteRange.init(a.getFloat(R.styleable.HorizontalSlider_currentValue, 0f), 0f,
                    a.getFloat(R.styleable.HorizontalSlider_minValue, 0f),
                    a.getFloat(R.styleable.HorizontalSlider_maxValue, 10f),
                    a.getInt(R.styleable.HorizontalSlider_steps, 10));
        } finally {
            a.recycle();
        }
    }

    /** Takes the range and its value; only the range listener hears of it. */
    public void setDiscreteRange(DiscreteRange discreteRange) {
        this.discreteRange = discreteRange;
        // The snapped value is kept only in currentValue and not written back into the range. For
        // example, a range of 0 to 10 in 5 steps holding 3 gives 3 / 10 × 5 = 1.5, which rounds to
        // step 2, so the value is 4.
        currentValue = discreteRange.snap(discreteRange.getValue());
        updateCurrentPosition();
        invalidate();
        if (discreteRangeChangedListener != null)
            discreteRangeChangedListener.onDiscreteRangeChanged(discreteRange);
    }

    /**
     * notifyListener decides whether valueChangedListener hears the snapped value; unlike a drag,
     * it is told even when the value did not change.
     */
    public void setCurrentValue(float value, boolean notifyListener) {
        currentValue = discreteRange.snap(value);
        updateCurrentPosition();
        invalidate();
        if (notifyListener && valueChangedListener != null)
            valueChangedListener.onValueChanged(currentValue);
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public float getMinimumValue() {
        return discreteRange.getMinValue();
    }

    public float getMaximumValue() {
        return discreteRange.getMaxValue();
    }

    public void setValueChangedListener(OnControlValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setDiscreteRangeChangedListener(OnDiscreteRangeChangedListener discreteRangeChangedListener) {
        this.discreteRangeChangedListener = discreteRangeChangedListener;
    }

    public UserActionListener getUserActionListener() {
        return userActionListener;
    }

    public void setUserActionListener(UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    /** The view's own frame, in its own coordinates. */
    protected RectF getCurrentFrame() {
        // Builds a new RectF on each call, from the view's current width and height.
        return new RectF(0, 0, getWidth(), getHeight());
    }

    protected float getLargestTrackThickness() {
        return Math.max(minTrackThickness, maxTrackThickness);
    }

    /** Whether a touch starting at (x, y) grabs the thumb. */
    protected abstract boolean isInTargetZone(float x, float y);

    /** Where (x, y) lies along the track, 0 at the minimum and 1 at the maximum. */
    protected abstract float fractionAt(float x, float y);

    /** Sets currentPosition from currentValue and the view's size. */
    protected abstract void updateCurrentPosition();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The position depends on the width, so the thumb is placed again after every resize, the
        // first layout included.
        updateCurrentPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views.
        if (!isEnabled())
            return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Refusing the DOWN means the rest of that gesture is not delivered here, so a tap on
            // the bare track never moves the thumb.
            if (!isInTargetZone(event.getX(), event.getY()))
                return false;
            dragging = true;
            ViewParent parent = getParent();
            // Keeps a scrolling parent from taking over the gesture once the thumb is grabbed.
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
        } else if (!dragging) {
            // MOVE, UP and CANCEL are ignored unless a DOWN grabbed the thumb.
            return false;
        }
        // DOWN, MOVE and UP all move the value to the touch point, and CANCEL keeps the last one.
        // For example, a touch a third along a 0 to 10 range with 10 steps gives valueAt(0.33),
        // which snaps 3.3 to 3.
        if (action != MotionEvent.ACTION_CANCEL)
            takeUserValue(discreteRange.valueAt(fractionAt(event.getX(), event.getY())));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // The click is performed only for UP, after the final value is taken.
            if (action == MotionEvent.ACTION_UP)
                performClick();
        }
        // The slider does not use the listener's result.
        if (userActionListener != null)
            userActionListener.onUserAction(action);
        // Every event of a grabbed gesture is consumed, the final UP or CANCEL included.
        return true;
    }

    @Override
    public boolean performClick() {
        // Delegates to View, which calls any OnClickListener set on the slider.
        return super.performClick();
    }

    private void takeUserValue(float value) {
        // Both values come from the same snapping, so repeats of one step during a drag compare
        // equal and are dropped, and the listener hears each step once as it is reached.
        if (value == currentValue)
            return;
        currentValue = value;
        updateCurrentPosition();
        invalidate();
        if (valueChangedListener != null)
            valueChangedListener.onValueChanged(value);
    }
}
