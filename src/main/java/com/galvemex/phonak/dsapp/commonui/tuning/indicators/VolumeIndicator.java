/*
 * Draws a volume gauge: a dot at the left middle of the view, then five arcs that open to the
 * right, each reaching further across and sweeping a wider angle than the one before. Unlike the
 * other indicators, it reads colors and line width from XML itself in handleAttributes and
 * computes its own square drawing bounds. The dot turns selected for any positive percent, and
 * each arc turns selected once percent reaches its step of 20. setPercent schedules the redraw
 * that updates the coloring.
 */
package com.galvemex.phonak.dsapp.commonui.tuning.indicators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvemex.phonak.dsapp.R;

public class VolumeIndicator extends View implements ValueIndicator {

    private Paint fillPaint;
    private RectF drawingBoundsF;
    private RectF arcDrawingBoundsF;
    private int percent;

    //region drawing properties
    private final int maxAnge = 90;
    /**
     * Sweep of the first arc in degrees; the last arc sweeps 90, and the arcs in between step
     * evenly.
     */
    private final int minAnge = 30;
    /**
     * Zero degrees points to 3 o'clock, so every arc is centered on the horizontal line through
     * its oval's middle.
     */
    private final int startCenterAnge = 0;
    /**
     * Number of steps between the smallest and largest arc; the loop runs 0 through 4 and draws
     * five arcs.
     */
    private final int numberOfArcBetween = 4;
    /**
     * Defaults used when no attributes are given or an attribute is absent.
     */
    private int baseColor = Color.BLACK;
    private int selectedColor = Color.RED;
    private float lineWidth = 8;

    public VolumeIndicator(final Context context) {
        this(context, null);
    }

    public VolumeIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    void init(final AttributeSet attrs, final int defStyleAttr) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Attributes are read before the color is set, so a base color from XML replaces the
        // default.
        handleAttributes(attrs);
        fillPaint.setColor(baseColor);
        drawingBoundsF = new RectF();
        arcDrawingBoundsF = new RectF();
    }

    private void handleAttributes(final AttributeSet attrs) {
        // A view built in code passes null attributes and keeps the defaults.
        if (attrs == null) {
            return;
        }

        final TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.ValueIndicatorView, 0, 0);

        try {
            baseColor = typedArray.getColor(R.styleable.ValueIndicatorView_baseColor, baseColor);
            selectedColor = typedArray
                    .getColor(R.styleable.ValueIndicatorView_selectedColor, selectedColor);
            // Rounded to whole pixels; the float default is truncated to int for the fallback.
            lineWidth = typedArray.getDimensionPixelSize(R.styleable.ValueIndicatorView_lineWidth,
                    (int) lineWidth);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading a value throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        calculateBounds();
        // The dot sits half a line width inside the left edge, vertically centered.
        final float xPos = drawingBoundsF.left + (lineWidth / 2);
        final float yPos = drawingBoundsF.centerY();

        fillPaint.setStyle(Paint.Style.FILL);
        final int color = percent > 0 ? selectedColor : baseColor;
        fillPaint.setColor(color);
        // Dot radius is two thirds of the line width, e.g. 6 px for 9 px lines.
        canvas.drawCircle(xPos, yPos, (lineWidth / 3) * 2, fillPaint);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(lineWidth);

        // Splits the width into five equal steps; 250 px gives 50 px.
        float sectionWidth = (drawingBoundsF.width() / (numberOfArcBetween + 1));
        arcDrawingBoundsF.left = drawingBoundsF.left;
        arcDrawingBoundsF.top = drawingBoundsF.top;
        arcDrawingBoundsF.bottom = drawingBoundsF.bottom;

        for (float index = 0; index <= numberOfArcBetween; index++) {
            // Arc thresholds are 20, 40, 60, 80 and 100; at percent 50 only the first two arcs are
            // selected.
            fillPaint.setColor(percent >= (20F * (index + 1)) ? selectedColor : baseColor);

            // Both edges move left by the same amount, so every oval keeps the full width and only
            // its rightmost point shifts. With 50 px steps on a 250 px width, the arcs' tips land
            // 50, 100, 150, 200 and 250 px from the left edge.
            arcDrawingBoundsF.right = drawingBoundsF.right - (sectionWidth * (numberOfArcBetween - index));
            arcDrawingBoundsF.left = drawingBoundsF.left - (sectionWidth * (numberOfArcBetween - index));
            // Sweeps grow by 15 degrees: 30, 45, 60, 75 and 90 for index 0 to 4.
            final int alphaAngle = (int) (((float) index * (maxAnge - minAnge) / numberOfArcBetween) + minAnge);
            // Starting at minus half the sweep centers the arc on 0 degrees; a 60-degree sweep
            // runs from -30 to 30.
            canvas.drawArc(arcDrawingBoundsF, startCenterAnge - alphaAngle / 2F,
                    alphaAngle, false, fillPaint);
        }
    }

    private void calculateBounds() {
        // Bounds are the largest centered square, inset by padding on each side: a 300 by 200 view
        // without padding gives x 50 to 250 and y 0 to 200.
        float radius = Math.min(getWidth(), getHeight()) / 2F;

        drawingBoundsF
                .set(getWidth() / 2F - radius + getPaddingStart(),
                        getHeight() / 2F - radius + getPaddingTop(),
                        getWidth() / 2F + radius - getPaddingEnd(),
                        getHeight() / 2F + radius - getPaddingBottom());
    }

    @Override
    public void setPercent(final int percent) {
        this.percent = percent;
        // Only schedules a redraw; the new coloring appears in the next onDraw.
        invalidate();
    }
}
