package com.galvemex.phonak.dsapp.views.helper.navigator;

/**
 * <h1>ActivityNavigatorName.java</h1>
 * The ActivityNavigatorName enum represents all the
 * activities needed to be navigated. With a new activity added,
 * the relative code implementation will be added to the respective
 * navigating method.
 */

public enum ActivityNavigatorName {
    /**
     * Constants may be looked up by name, so renaming one breaks valueOf and name() matches.
     */
    Main,

    Introduction,

    Profile,

    RemoteSupportHome,

    Home, //Compact Home

    BluetoothClassic, // HA stuff

    DiscoverAndPair, // HA stuff

    PrivacyNotice,

    DataCollection,

    Feedback, // Compact Feedback

    HearingDiary, // Hearing Stuff

    HealthyLiving, // Hearing Stuff

    HearingAid, // Hearing Stuff

    ManageInvite, // Compact manage Invitation mgr

    Faq,

    FeedbackWeb,

    /**
     * The AboutApp view
     */
    AboutApp,

    LicenseAgreements,

    /**
     * Show the coach marks in discover view explaining the navigation structure
     */
    CoachMarksDiscover,

    /**
     * The trailing comma is legal Java, so new constants can be appended after this one.
     */
    CoachMarks,
}
