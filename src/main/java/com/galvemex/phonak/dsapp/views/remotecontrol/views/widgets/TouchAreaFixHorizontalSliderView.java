/*
 * Horizontal slider whose touch hit test follows where the rail is actually drawn. A touch counts
 * only when it falls within targetRadiusPx of the thumb horizontally and inside a band around the
 * rail centre vertically. The rail centre is measured up from the frame's bottom edge and bottom
 * padding. The showTick attribute, read together with the view's other attributes, decides whether
 * tick marks can push that centre higher.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.slider.base.HorizontalSlider;

public class TouchAreaFixHorizontalSliderView extends HorizontalSlider {

    private boolean showTick;


    public TouchAreaFixHorizontalSliderView(Context context) {
        super(context);
    }

    public TouchAreaFixHorizontalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchAreaFixHorizontalSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void getControlAttributes(Context context, AttributeSet attrs, int defStyle) {
        super.getControlAttributes(context, attrs, defStyle);

        // Load view attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSlider, 0, 0);
        // recycle runs in finally so the TypedArray is released even if reading fails; showTick is
        // false when the attribute is not set.
        try {
            showTick = a.getBoolean(R.styleable.HorizontalSlider_showTick, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected boolean isInTargetZone(float x, float y) {
        boolean isInHorizontalTargetZone = Math.abs(x - currentPosition) <= targetRadiusPx;

        float railCenterY = getRailCenterY();

        RectF frame = getCurrentFrame();
        // Because max(h/2, r) is never below h/2, this works out to half the frame height: h=40
        // and r=30 give min(30, 20)=20, while h=80 and r=30 give min(40, 40)=40.
        float verticalTargetActualRadiusPx = Math.min(Math.max(frame.height() / 2, targetRadiusPx), frame.height() / 2);
        boolean isInVerticalTargetZone = railCenterY - verticalTargetActualRadiusPx <= y && y <= railCenterY + verticalTargetActualRadiusPx;

        return isInHorizontalTargetZone && isInVerticalTargetZone;
    }

    private float getRailCenterY() {
        float railCenterY;

        RectF frame = getCurrentFrame();

        if (!showTick) {
            // Without ticks, the rail sits so that the thumb plus its shadow rests on the bottom
            // padding: height 100, padding 8, thumb 12, shadow 4 and offset 2 give 100-8-18=74.
            railCenterY = frame.height() - getPaddingBottom() - (thumbRadiusPx + shadowRadius + shadowOffset);
        } else {
            float tickRadiusPx = tickHeightPx + tickOffsetPx + (getLargestTrackThickness() / 2);
            float railTotalRadiusPx = thumbRadiusPx + shadowRadius + shadowOffset;

            // With ticks, the taller of the two extents wins: tick 10 plus offset 6 plus half of
            // an 8px track is 20, which beats 18 and moves the centre up to 100-8-20=72.
            float removedFromBottom = Math.max(railTotalRadiusPx, tickRadiusPx);
            railCenterY = frame.height() - getPaddingBottom() - removedFromBottom;
        }

        return railCenterY;
    }

}
