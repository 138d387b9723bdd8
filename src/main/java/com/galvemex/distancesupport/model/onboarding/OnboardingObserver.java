/*
 * Receives Onboarding's state and the results of its three requests. Each result comes with an
 * error; when the STARTED check fails, the other argument is null.
 */
package com.galvemex.distancesupport.model.onboarding;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

public interface OnboardingObserver {

    boolean initializeOnboardingState(GeneralStatus.GeneralState state);

    void didChangeOnboardingState(GeneralStatus.GeneralState state, MyPhonakError error);

    void didCreateAndActivateUserProfile(String profileId, MyPhonakError error);

    void didCreateUserProfile(MyPhonakError error);

    void didAcceptSubscription(SubscriptionAccountInfo subscriptionAccountInfo, MyPhonakError error);
}
