/*
 * Holds a value and a vertical position that are set from outside. Each setter invalidates, so
 * onDraw repaints the bubble at the new place with the new number. The bubble fills the width
 * inside the horizontal padding and is 32 dp tall with fully rounded ends, and its 14 dp text is
 * centred inside it.
 */
package com.galvemex.phonak.dsapp.commonui.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.utils.MetricsUtils;

/**
 * Bubble beside a slider that shows the slider's value, rounded to a whole number, with its top
 * at currentY.
 */
public class SliderValueIndicator extends View {

    private float currentValue;
    private float currentY;
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    /**
     * The corner radius in onDraw is half of this, which gives the bubble semicircular ends.
     */
    private final float bubbleHeight = MetricsUtils.dpToPx(32);

    public SliderValueIndicator(Context context) {
        this(context, null);
    }

    public SliderValueIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderValueIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bubblePaint.setColor(ContextCompat.getColor(context, R.color.commonui_indicator_background));
        textPaint.setColor(ContextCompat.getColor(context, R.color.commonui_indicator_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MetricsUtils.dpToPx(14));
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    public float getCurrentY() {
        return currentY;
    }

    public void setCurrentY(float currentY) {
        this.currentY = currentY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // currentY is used as given, in the view's own coordinates; the bubble extends downward
        // from it.
        bubble.set(getPaddingLeft(), currentY, getWidth() - getPaddingRight(), currentY + bubbleHeight);
        canvas.drawRoundRect(bubble, bubbleHeight / 2, bubbleHeight / 2, bubblePaint);
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // and centres the glyphs on the bubble's middle. For example, ascent -13 and descent 3 put
        // the baseline at centerY + 5.
        float baseline = bubble.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        // Math.round on a float rounds half up to an int, so 2.5 shows as 3 and -2.5 shows as -2.
        canvas.drawText(String.valueOf(Math.round(currentValue)), bubble.centerX(), baseline, textPaint);
    }
}
