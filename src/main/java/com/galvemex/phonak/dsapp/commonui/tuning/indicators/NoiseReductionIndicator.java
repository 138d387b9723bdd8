/*
 * Draws a row of vertical bars whose heights follow the fixed ratios array. Each bar is drawn
 * first in the base color at full height, then overdrawn in the selected color scaled by the
 * percent set through setPercent. An IndicatorViewHelper supplies colors and line width from XML
 * attributes in init, and the drawing rectangle on every draw. Bars are centered on the
 * rectangle's vertical middle and spread evenly from its left edge to its right edge.
 */
package com.galvemex.phonak.dsapp.commonui.tuning.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class NoiseReductionIndicator extends View implements ValueIndicator {

    private IndicatorViewHelper indicatorViewHelper;
    /**
     * Bar heights as fractions of the drawing height, left to right; five entries give five bars
     * and four gaps.
     */
    private final float[] ratios = new float[]{0.5f, 1f, 0.4f, 0.8f, 0.6f};
    private int percent;
    private Paint fillPaint;

    public NoiseReductionIndicator(final Context context) {
        this(context, null);
    }

    public NoiseReductionIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoiseReductionIndicator(final Context context, final AttributeSet attrs,
                                   final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    void init(final AttributeSet attrs, final int defStyleAttr) {
        indicatorViewHelper = new IndicatorViewHelper();
        indicatorViewHelper.handleAttributes(getContext(), attrs);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(indicatorViewHelper.lineWidth);
        fillPaint.setStyle(Paint.Style.STROKE);
        // Round caps extend each bar past its end points by half the line width.
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(indicatorViewHelper.baseColor);
    }

    private void calculateBounds() {
        indicatorViewHelper.calculateBounds(this);
    }

    @Override
    public void setPercent(final int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        calculateBounds();

        final int baseColor = indicatorViewHelper.baseColor;
        final int selectedColor = indicatorViewHelper.selectedColor;
        final RectF bounds = indicatorViewHelper.drawingBoundsF;
        final float heightLimit = bounds.height();
        final float centerY = bounds.centerY();

        // Stroke width is read from the helper again before each draw.
        fillPaint.setStrokeWidth(indicatorViewHelper.lineWidth);

        // Dividing by the gap count puts the first bar on the left edge and the last on the right.
        // A 200 px width gives 50 px steps at offsets 0, 50, 100, 150 and 200; at least two ratios
        // are needed for a finite step.
        final float widthSection = bounds.width() / (ratios.length - 1);

        for (int index = 0; index < ratios.length; index++) {
            final float widthPosition = bounds.left + widthSection * index;
            // Halved because each bar extends the same distance above and below center: ratio 0.8
            // at 100 px height reaches 40 px either way.
            final float ratiosRestraint = ratios[index] / 2;

            fillPaint.setColor(baseColor);
            canvas.drawLine(widthPosition, centerY - (heightLimit * ratiosRestraint),
                    widthPosition, centerY + (heightLimit * ratiosRestraint), fillPaint);

            fillPaint.setColor(selectedColor);
            // Float arithmetic keeps fractions: ratio 0.8 at 50 percent gives 0.4 × 50 / 100 =
            // 0.2, or ±20 px at 100 px height. Percent is not clamped, so values above 100 reach
            // past the base bar.
            canvas.drawLine(widthPosition, centerY - (heightLimit * (ratiosRestraint * percent / 100)),
                    widthPosition, centerY + (heightLimit * (ratiosRestraint * percent / 100)), fillPaint);
        }
    }
}
