/*
 * Holds the line width, colours and drawing rectangle that indicator views read while they draw.
 * handleAttributes fills the fields from XML attributes once. calculateBounds must be called again
 * whenever the view's size changes. Before layout, the width and height are 0, which leaves a
 * degenerate rectangle.
 */
package com.galvemex.phonak.dsapp.commonui.tuning.indicators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvemex.phonak.dsapp.R;

/**
 * The attributes and drawing bounds that the value indicators share, read the way VolumeIndicator
 * reads its own.
 */
public class IndicatorViewHelper {

    public float lineWidth = 8;
    public int baseColor = Color.BLACK;
    public int selectedColor = Color.RED;
    public final RectF drawingBoundsF = new RectF();

    /** Without attrs the defaults stay. */
    public void handleAttributes(final Context context, final AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // The TypedArray is recycled in finally, so it is returned to the system even if a lookup
        // throws.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ValueIndicatorView, 0, 0);
        try {
            baseColor = typedArray.getColor(R.styleable.ValueIndicatorView_baseColor, baseColor);
            selectedColor = typedArray.getColor(R.styleable.ValueIndicatorView_selectedColor, selectedColor);
            // The default is passed as an int, so a fractional lineWidth is truncated, and a value
            // read from XML is a whole number of pixels.
            lineWidth = typedArray.getDimensionPixelSize(R.styleable.ValueIndicatorView_lineWidth, (int) lineWidth);
        } finally {
            typedArray.recycle();
        }
    }

    /** The largest square centred in the view, less the view's padding. */
    public void calculateBounds(final View view) {
        // For a 300x200 view with 10 px of padding on every side, the radius is 100 and the bounds
        // are (60, 10, 240, 190).
        final float radius = Math.min(view.getWidth(), view.getHeight()) / 2F;
        drawingBoundsF.set(view.getWidth() / 2F - radius + view.getPaddingStart(),
                view.getHeight() / 2F - radius + view.getPaddingTop(),
                view.getWidth() / 2F + radius - view.getPaddingEnd(),
                view.getHeight() / 2F + radius - view.getPaddingBottom());
    }
}
