/*
 * Computes a factor once and caches it in a static field. The factor scales content to the display
 * height relative to a fixed reference height and is capped at 1.
 */
package com.galvemex.phonak.dsapp.views.helper;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * ScreenResolutionHelper The helper class to get the screen resolution scale factor
 */

public class ScreenResolutionHelper {

    private static float scaleFactor = 0;

    private static final float DEFAULT_SCREEN_HIGHT = 2750.0f;

    public static float getScaleFactor(Context context){

        // Zero marks "not yet computed", so the first caller's context fixes the value for the
        // rest of the process.
        if(scaleFactor == 0) {
            Point size = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(size);
            int screenHeight = size.y;
            // Example: a display 1920 px tall gives 1920 / 2750 ≈ 0.698, while a 3000 px display
            // gives about 1.09, which is clamped to 1 on the next line.
            scaleFactor = screenHeight / DEFAULT_SCREEN_HIGHT;
            scaleFactor = Math.min(1.0f, scaleFactor); //never enlarge more
        }

        return scaleFactor;

    }

}
