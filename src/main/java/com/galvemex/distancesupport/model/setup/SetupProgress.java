/*
 * Answers setup questions, each from a different source. Sign-in comes from the credential
 * parameters checked by AuthenticationHelper, and pairing from the pairing device count in
 * remotesupport. The accepted invite is the static field here, the rendezvous id comes from
 * Factory.instance, and the remaining steps come from preference classes. Only
 * subscriptionAccountInfo is held in this class. It is kept in memory, so it is null again after
 * the process restarts.
 */
package com.galvemex.distancesupport.model.setup;

import android.content.Context;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.distancesupport.common.preferences.BluetoothClassicPreference;
import com.galvemex.distancesupport.common.preferences.IntroductionPreferences;
import com.galvemex.distancesupport.common.preferences.PrivacyPolicyPreferences;
import com.galvemex.distancesupport.model.factory.Factory;

/**
 * How far the setup of the app has come.
 */
public final class SetupProgress {

    /**
     * The invite accepted before sign-in; kept until the sign-in has used it or the user signs out.
     */
    private static SubscriptionAccountInfo subscriptionAccountInfo;

    private SetupProgress() {
    }

    public static SubscriptionAccountInfo getSubscriptionAccountInfo() {
        return subscriptionAccountInfo;
    }

    public static void setSubscriptionAccountInfo(SubscriptionAccountInfo info) {
        subscriptionAccountInfo = info;
    }

    /**
     * context is unused. The answer comes from the configuration, so it becomes true after
     * setCredentials or applySavedCredentials sets both values.
     */
    public static boolean isLoggedIn(Context context) {
        return AuthenticationHelper.areCredentialsSet();
    }

    public static boolean isPaired() {
        // This is the static Factory of the remotesupport package, not the Factory.instance used
        // elsewhere in this class. Paired means at least one device.
        return com.galvemex.remotesupport.model.factory.Factory.getPairing().devicesSize() > 0;
    }

    public static boolean isInviteAccepted() {
        return subscriptionAccountInfo != null;
    }

    public static boolean isIntroductionAlreadyShown(Context context) {
        return IntroductionPreferences.isIntroductionAlreadyShown(context);
    }

    public static boolean isPrivacyNeedToBeAccepted(Context context) {
        return PrivacyPolicyPreferences.isPrivacyAcceptanceNeedsToBeAccepted(context);
    }

    public static boolean isAnalyticsDecisionNeedsToBeDone(Context context) {
        return AnalyticsPreferences.isAnalyticsDecisionNeedsToBeDone(context);
    }

    public static boolean isClassicBluetoothAccepted(Context context) {
        // Returns whether the classic Bluetooth screen has already been shown.
        return BluetoothClassicPreference.isBluetoothClassicAlreadyShown(context);
    }

    public static boolean hasRendezvousId() {
        return Factory.instance.getRendezvous().hasRendezvousId();
    }
}
