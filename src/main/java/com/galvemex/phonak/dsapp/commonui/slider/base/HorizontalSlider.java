/*
 * Supplies the geometry that the base slider asks for. The track runs between the paddings, inset
 * by the thumb and its shadow, so the shadow stays inside the view at both ends. The rail's centre
 * line is raised from the bottom by the thumb's or the tick's extent, whichever is larger.
 * Hit-testing, the value-to-position mapping and drawing all use these same helpers, so changing
 * one moves them together.
 */
package com.galvemex.phonak.dsapp.commonui.slider.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.galvemex.phonak.dsapp.R;

/**
 * Slider with its track along the bottom of the view, minimum on the left. The thumb is grabbed
 * within targetRadiusPx of its centre. With showTick, a tick below the track marks the nominal
 * value.
 */
public class HorizontalSlider extends SliderControlBase {

    private boolean showTick;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalSlider(Context context) {
        super(context);
    }

    public HorizontalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base constructor calls this before this class's field initialisers run. showTick has no
     * initialiser, so the value read here survives; giving it one would overwrite that value.
     */
    @Override
    protected void getControlAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The base reads the shared sizes, colours and range first; this adds only showTick from
        // the same styleable.
        super.getControlAttributes(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSlider, defStyle, 0);
        try {
            showTick = a.getBoolean(R.styleable.HorizontalSlider_showTick, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * The inset is thumb radius plus shadow radius, which is the radius of the shadow circle drawn
     * in onDraw, so that circle fits inside the padding at the minimum.
     */
    private float trackStart() {
        return getPaddingLeft() + thumbRadiusPx + shadowRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadiusPx - shadowRadius;
    }

    /**
     * How far below the rail centre the shadow circle reaches: its radius plus its downward shift.
     */
    private float thumbExtent() {
        return thumbRadiusPx + shadowRadius + shadowOffset;
    }

    /**
     * Distance from the rail centre to the tick's bottom: half the thicker track, then the gap,
     * then the tick.
     */
    private float tickExtent() {
        return tickHeightPx + tickOffsetPx + getLargestTrackThickness() / 2;
    }

    private float railCenterY() {
        // Example with the dp defaults: thumbExtent is 12 + 3 + 2 = 17 and tickExtent is 6 + 3 + 4
        // / 2 = 11, so the rail sits 17 dp above the bottom padding with or without the tick.
        float removedFromBottom = showTick ? Math.max(thumbExtent(), tickExtent()) : thumbExtent();
        return getCurrentFrame().height() - getPaddingBottom() - removedFromBottom;
    }

    @Override
    protected boolean isInTargetZone(float x, float y) {
        // The grab area is a circle of targetRadius around the thumb centre; with the defaults it
        // is 24 dp against a 12 dp thumb.
        return Math.hypot(x - currentPosition, y - railCenterY()) <= targetRadiusPx;
    }

    @Override
    protected float fractionAt(float x, float y) {
        float length = trackEnd() - trackStart();
        // A zero or negative track length, in a view too narrow for the thumb, maps every touch to
        // 0. The result is not clamped here, but DiscreteRange.valueAt snaps it back into the
        // range.
        return length > 0 ? (x - trackStart()) / length : 0f;
    }

    @Override
    protected void updateCurrentPosition() {
        // fractionOf clamps to 0..1, so the thumb never leaves the track, even for a value outside
        // the range.
        currentPosition = trackStart() + (trackEnd() - trackStart()) * discreteRange.fractionOf(currentValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with the defaults and a tick: 17 + max(15, 11) = 32 dp, but 2 × 24 = 48 dp for
        // the target zone is larger, so the view asks for 48 dp plus vertical padding.
        float height = thumbExtent() + Math.max(thumbRadiusPx + shadowRadius, showTick ? tickExtent() : 0f);
        int desired = (int) Math.ceil(Math.max(height, 2 * targetRadiusPx)) + getPaddingTop() + getPaddingBottom();
        // Width takes whatever the parent's spec offers; height is the desired size, limited by
        // the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = railCenterY();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(maxTrackThickness);
        paint.setColor(maxTrackColor);
        // The right part is drawn first with the max-track thickness and colour, then the left
        // part with the min-track values. Round caps extend each line half its width past its
        // ends, which the thumb covers.
        canvas.drawLine(currentPosition, y, trackEnd(), y, paint);
        paint.setStrokeWidth(minTrackThickness);
        paint.setColor(minTrackColor);
        canvas.drawLine(trackStart(), y, currentPosition, y, paint);
        if (showTick) {
            // The tick is placed at the nominal value's fraction and does not follow the current
            // value.
            float x = trackStart() + (trackEnd() - trackStart()) * discreteRange.fractionOf(discreteRange.getNominalValue());
            float top = y + getLargestTrackThickness() / 2 + tickOffsetPx;
            paint.setStrokeWidth(maxTrackThickness);
            paint.setColor(tickColor);
            canvas.drawLine(x, top, x, top + tickHeightPx, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadowColor);
        // The shadow is drawn first as a larger circle shifted down by shadowOffset, so the thumb
        // drawn next covers all of it except its lower rim.
        canvas.drawCircle(currentPosition, y + shadowOffset, thumbRadiusPx + shadowRadius, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(currentPosition, y, thumbRadiusPx, paint);
    }
}
