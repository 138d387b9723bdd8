/*
 * Replaces the shared activity navigator in screen tests: install() creates one and assigns it to
 * ActivityNavigator.sharedInstance, so screens that navigate through that static field reach this
 * object. Each overridden call starts nothing and only appends a short text, a verb followed by
 * the target, to calls. last() then reads the newest of those texts.
 */
package com.galvemex.phonak.dsapp;

import android.content.Context;

import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the navigator's place and notes each request ("from Main", "to Home", "force AboutApp"),
 * in the screen tests that check which step a screen asks for.
 */
public final class RecordingNavigator extends ActivityNavigator {

    /**
     * Entries are kept in call order, and tests read the list directly, for example by comparing
     * its toString() with an expected sequence.
     */
    public final List<String> calls = new ArrayList<>();

    /**
     * Call this before the screen under test acts. A later install replaces the earlier navigator,
     * and nothing here puts the previous one back.
     */
    public static RecordingNavigator install() {
        RecordingNavigator navigator = new RecordingNavigator();
        ActivityNavigator.sharedInstance = navigator;
        return navigator;
    }

    public String last() {
        // Returns null instead of throwing when nothing has been recorded yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Override
    public void forceNavigateTo(ActivityNavigatorName activity, Context activityContext, int requestCode) {
        calls.add("force " + activity);
    }

    @Override
    public void navigateTo(ActivityNavigatorName activity, Context activityContext, int requestCode) {
        calls.add("to " + activity);
    }

    @Override
    public void navigateFrom(ActivityNavigatorName activity, Context activityContext, int requestCode) {
        calls.add("from " + activity);
    }

    @Override
    public void startInviteActivityWith(String invitee, Context activityContext, int requestCode) {
        calls.add("invite " + invitee);
    }
}
