/*
 * Draws an upright track and a round thumb, and maps touch heights to fractions of the range, with
 * the top of the track as the maximum. SliderControlBase holds currentValue, currentPosition,
 * discreteRange and the colours and sizes. This class supplies the two track ends, fractionAt to
 * turn a touch height into a fraction, and updateCurrentPosition to turn the value back into a
 * height. onDraw then paints everything around currentPosition.
 */
package com.galvemex.phonak.dsapp.commonui.slider.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Upright slider for the volume, minimum at the bottom. A touch anywhere on the view moves the
 * thumb there. While the microphones are attenuated (muted), a bar crosses the thumb.
 */
public class VolumeSlider extends SliderControlBase {

    private boolean micAttenuationIconShown;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VolumeSlider(Context context) {
        super(context);
    }

    public VolumeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each track end is inset by the thumb radius plus the shadow radius, so the thumb and its
     * shadow stay inside the padding at either extreme. The bottom end also leaves room for the
     * shadow's downward offset.
     */
    private float trackTop() {
        return getPaddingTop() + thumbRadiusPx + shadowRadius;
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - thumbRadiusPx - shadowRadius - shadowOffset;
    }

    /** The top of the thumb, in px from the top of the view. */
    public float getThumbStartPosition() {
        // currentPosition is the y of the thumb's centre, so subtracting the radius gives its top
        // edge.
        return currentPosition - thumbRadiusPx;
    }

    public void setIsMicAttenuationIconShown(boolean shown) {
        micAttenuationIconShown = shown;
        invalidate();
    }

    public void updateColors(int thumbColor, int maxTrackColor, int minTrackColor) {
        this.thumbColor = thumbColor;
        this.maxTrackColor = maxTrackColor;
        this.minTrackColor = minTrackColor;
        invalidate();
    }

    @Override
    protected boolean isInTargetZone(float x, float y) {
        return getCurrentFrame().contains(x, y);
    }

    @Override
    protected float fractionAt(float x, float y) {
        // The fraction is 1 at trackTop and 0 at trackBottom. With top 20, bottom 220 and y 70 it
        // is (220 - 70) / 200 = 0.75. A track of zero or negative length, as in a view too short
        // for the thumb, yields 0 instead of dividing by zero.
        float length = trackBottom() - trackTop();
        return length > 0 ? (trackBottom() - y) / length : 0f;
    }

    @Override
    protected void updateCurrentPosition() {
        // This is the inverse of fractionAt. On the track above, a fraction of 0.75 gives 220 -
        // 200 * 0.75 = 70.
        currentPosition = trackBottom() - (trackBottom() - trackTop()) * discreteRange.fractionOf(currentValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the horizontal centre of the area inside the padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(maxTrackThickness);
        paint.setColor(maxTrackColor);
        // The thicker max-colour stroke runs from the top to the thumb, and the min-colour stroke
        // runs from the thumb down to the bottom.
        canvas.drawLine(x, trackTop(), x, currentPosition, paint);
        paint.setStrokeWidth(minTrackThickness);
        paint.setColor(minTrackColor);
        canvas.drawLine(x, currentPosition, x, trackBottom(), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadowColor);
        // The shadow is drawn before the thumb, so the thumb covers all but its offset edge.
        canvas.drawCircle(x, currentPosition + shadowOffset, thumbRadiusPx + shadowRadius, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, currentPosition, thumbRadiusPx, paint);
        if (micAttenuationIconShown) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(minTrackThickness);
            paint.setColor(Color.WHITE);
            // With radius 20, d is 12, and the bar runs from (x-12, y+12) up to (x+12, y-12),
            // lower left to upper right.
            float d = thumbRadiusPx * 0.6f;
            canvas.drawLine(x - d, currentPosition + d, x + d, currentPosition - d, paint);
        }
    }
}
