package com.galvemex.phonak.dsapp.views.helper.navigator;

import android.content.Context;

/**
 * Stands in for the app's navigator (AppActivityNavigator, not yet in the build) in screen tests:
 * keeps the last destination asked for.
 */
public final class RecordingNavigator extends ActivityNavigator {

    public ActivityNavigatorName last;

    public static RecordingNavigator install() {
        RecordingNavigator navigator = new RecordingNavigator();
        sharedInstance = navigator;
        return navigator;
    }

    @Override
    public void forceNavigateTo(ActivityNavigatorName activity, Context activityContext, int requestCode) {
        last = activity;
    }

    @Override
    public void navigateTo(ActivityNavigatorName activity, Context activityContext, int requestCode) {
        last = activity;
    }

    @Override
    public void navigateFrom(ActivityNavigatorName activity, Context activityContext, int requestCode) {
        last = activity;
    }

    @Override
    public void startInviteActivityWith(String invitee, Context activityContext, int requestCode) {
    }
}
