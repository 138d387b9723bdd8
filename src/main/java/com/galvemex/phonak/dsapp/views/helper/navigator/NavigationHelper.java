package com.galvemex.phonak.dsapp.views.helper.navigator;

import android.app.Activity;
import android.content.Context;

import com.galvemex.phonak.dsapp.R;

/**
 * Starts a screen on a cleared task (the navigator starts every screen so).
 */
public class NavigationHelper {

    /**
     * Clears the task down to Home.
     */
    public static void clearStack(Activity activity) {
        clearStack(activity, ActivityNavigatorName.Home);
    }

    /**
     * Clears the task and opens the named screen, even if it is the current one.
     */
    public static void clearStack(Context context, ActivityNavigatorName activityNavigatorName) {
        ActivityNavigator.sharedInstance.forceNavigateTo(activityNavigatorName, context, R.anim.slide_in_up);
    }
}
