/*
 * Pairs a string resource id for a row title with the activity class to open when that row is
 * tapped.
 */
package com.galvemex.phonak.dsapp.views.hearingaids;

class NavigationLink {


    private int titleResId;
    private Class<?> activityClass;

    NavigationLink(int titleResId, Class<?> activityClass) {
        this.titleResId = titleResId;
        this.activityClass = activityClass;
    }

    int getTitleResId() {
        return this.titleResId;
    }

    Class<?> getActivityClass() {
        return this.activityClass;
    }

}
