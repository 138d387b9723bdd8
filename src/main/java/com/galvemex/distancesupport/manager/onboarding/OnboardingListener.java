/*
 * Listener for onboarding events: state changes and the outcome of each of the three onboarding
 * requests.
 */
package com.galvemex.distancesupport.manager.onboarding;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

public interface OnboardingListener {

    void didChangeState(GeneralStatus onboardingStatus);

    void didCreateUserProfile(MyPhonakError error);

    /**
     * OnboardingManagerDS passes a null profileId when the response body is null or has no
     * profileId key.
     */
    void didCreateAndActivateUserProfile(String profileId, MyPhonakError error);

    void didAcceptSubscription(SubscriptionAccountInfo subscriptionAccountInfo, MyPhonakError error);
}
