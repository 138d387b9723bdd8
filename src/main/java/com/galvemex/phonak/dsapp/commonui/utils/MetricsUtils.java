package com.galvemex.phonak.dsapp.commonui.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions with the display metrics of the system, so callers need no context.
 */
public final class MetricsUtils {

    private MetricsUtils() {
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
