/*
 * Draws a focus gauge from the percent given to setPercent. The parts are a small filled center
 * dot, two base-colored rings at a quarter and at half the drawing width, and two selected-color
 * arcs on those rings whose sweep grows with the percent. Colors and line width come from an
 * IndicatorViewHelper that init fills from XML attributes. The same helper supplies the drawing
 * rectangle, recomputed on every draw. One Paint is shared by all shapes, so each step sets its
 * own style and color before drawing.
 */
package com.galvemex.phonak.dsapp.commonui.tuning.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FocusIndicator extends View implements ValueIndicator {

    private IndicatorViewHelper indicatorViewHelper;
    /**
     * Not clamped; it stays 0 until setPercent is called, which draws the minimum 30-degree sweep.
     */
    private int percent;
    private Paint fillPaint;
    /**
     * Sweep limits in degrees read by interpolate; they bound the arcs only while percent stays
     * within 0 to 100.
     */
    private int MIN_FOCUS_ANGLE = 30;
    private int MAX_FOCUS_ANGLE = 210;

    public FocusIndicator(final Context context) {
        this(context, null);
    }

    public FocusIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    void init(final AttributeSet attrs, final int defStyleAttr) {
        indicatorViewHelper = new IndicatorViewHelper();
        indicatorViewHelper.handleAttributes(getContext(), attrs);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke width is set once here and used by the rings and arcs; the center dot is filled,
        // so the width does not affect it.
        fillPaint.setStrokeWidth(indicatorViewHelper.lineWidth);
        fillPaint.setColor(indicatorViewHelper.baseColor);
    }

    private void calculateBounds() {
        indicatorViewHelper.calculateBounds(this);
    }

    @Override
    public void setPercent(final int percent) {
        this.percent = percent;
        // Only schedules a redraw; the new value takes effect in the next onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are taken again on each draw so size or padding changes since the last frame are
        // reflected.
        calculateBounds();

        final int baseColor = indicatorViewHelper.baseColor;
        final int selectedColor = indicatorViewHelper.selectedColor;
        final float lineWidth = indicatorViewHelper.lineWidth;
        final RectF drawingRect = indicatorViewHelper.drawingBoundsF;
        // Equivalent to the rectangle's horizontal center.
        final float centerX = drawingRect.left + drawingRect.width() / 2;
        final float centerY = drawingRect.centerY();
        final float arcPositionFrom0To100 = interpolate(percent);
        // Subtracting half the sweep from -90 (12 o'clock on the canvas) keeps the arc symmetric
        // about the top. At 50 percent the sweep is 120, so the arc runs from -150 to -30.
        final float startDegree = -90 - arcPositionFrom0To100 / 2;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(selectedColor);
        // Filled dot whose radius equals the line width, so 6 px lines give a 12 px wide dot.
        canvas.drawCircle(centerX, centerY, lineWidth, fillPaint);

        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(baseColor);
        // A quarter of the width is both the inner ring's radius and the inset for the inner arc.
        // A 200 px wide rectangle gives rings of radius 50 and 100, and insetting each side by 50
        // leaves a 100 px box whose arc lies on the inner ring.
        float externalRadius = drawingRect.width() / 4;

        canvas.drawCircle(centerX, centerY, externalRadius, fillPaint);
        canvas.drawCircle(centerX, centerY, drawingRect.width() / 2, fillPaint);

        // Both arcs use the same start angle and sweep, so they stay aligned with each other at
        // every percent.
        fillPaint.setColor(selectedColor);
        canvas.drawArc(drawingRect.left + externalRadius, drawingRect.top + externalRadius,
                drawingRect.right - externalRadius, drawingRect.bottom - externalRadius,
                startDegree, arcPositionFrom0To100, false, fillPaint);

        // Outer arc follows the outer ring drawn from the full rectangle.
        canvas.drawArc(drawingRect, startDegree, arcPositionFrom0To100, false, fillPaint);
    }

    /**
     * Maps percent linearly to a sweep in degrees at 1.8 per percent: 0 gives 30, 50 gives 120 and
     * 100 gives 210. The input is not clamped.
     */
    public float interpolate(final int percent) {
        final float scale = (MAX_FOCUS_ANGLE - MIN_FOCUS_ANGLE) / 100F;
        return (scale * percent) + MIN_FOCUS_ANGLE;
    }
}
