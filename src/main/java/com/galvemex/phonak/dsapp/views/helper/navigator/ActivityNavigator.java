package com.galvemex.phonak.dsapp.views.helper.navigator;

import android.content.Context;

/**
 * <h1>ActivityNavigator.java</h1>
 * The ActivityNavigator class provides a navigation to a specific activity.
 */
public abstract class ActivityNavigator {
    /**
     * Shared, public and non-final, and never assigned in this class. It stays null until an
     * implementation is stored here, so every caller depends on that having happened first.
     */
    public static ActivityNavigator sharedInstance;

    /**
     * Force navigate to
     * @param activity
     * @param activityContext
     * @param requestCode
     */
    public abstract void forceNavigateTo(ActivityNavigatorName activity, Context activityContext, int requestCode);

    /**
     * Navigate to
     * @param activity
     * @param activityContext
     * @param requestCode
     */
    public abstract void navigateTo(ActivityNavigatorName activity, Context activityContext, int requestCode);

    /**
     * Navigate from
     * @param activity
     * @param activityContext
     * @param requestCode
     */
    public abstract void navigateFrom(ActivityNavigatorName activity, Context activityContext, int requestCode);

    /**
     * Starts the invite activity with the given invitee
     * @param invitee
     * @param activityContext
     * @param requestCode
     */
    public abstract void startInviteActivityWith(String invitee, Context activityContext, int requestCode);

}
